/*
 * Robolectric tests that run the generated DAO layer against real SQLite files and check what the
 * app relies on from it. Each test gets a writable database from DaoMaster.DevOpenHelper and a new
 * session in the @Before method, and the database is closed in the @After method. One test builds
 * an older schema by hand and reopens it to check the upgrade. The others check the order and
 * caching of a workout's set list, that to-one setters write foreign keys, and that Setting row 1
 * still exists after a delete and insert. Most checks call session.clear() first so that values
 * are read back from the database, not from cached objects.
 */
package com.norrovex.pullups.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrovex.pullups.ProvidersFirstRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(ProvidersFirstRunner.class)
public class DaoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;
    private DaoSession session;

    @Before
    public void openDatabase() {
        // Every test opens the same file name, so each test sees the database as Robolectric
        // leaves it for that test.
        db = new DaoMaster.DevOpenHelper(context, "dao-test.db", null).getWritableDatabase();
        session = new DaoMaster(db).newSession();
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /** The rows of an older database survive the upgrade, and the new tables exist. */
    @Test
    public void upgradeKeepsRowsAndCreatesNewTables() {
        // On a new file, getWritableDatabase calls onCreate and stamps the file with version 7.
        // The later DevOpenHelper therefore sees an older version and runs its upgrade path, and
        // the empty onUpgrade is never reached.
        SQLiteDatabase old = new SQLiteOpenHelper(context, "old.db", null, 7) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // An older SETTING without the ALARMS and PROFILEPICURL columns, one stored ad, no COMPANY_APP.
                db.execSQL("CREATE TABLE SETTING (_id INTEGER PRIMARY KEY, UNLOCKED INTEGER, USERNAME TEXT,"
                        + " VERSION_CODE INTEGER, LASTIMELAUNCHED INTEGER)");
                db.execSQL("CREATE TABLE WORKOUT (_id INTEGER PRIMARY KEY, NAME TEXT, CUSTOM INTEGER)");
                db.execSQL("CREATE TABLE WORKOUT_EXERCISE (_id INTEGER PRIMARY KEY, EXERCISEID INTEGER,"
                        + " WORKOUTID INTEGER, TARGET INTEGER)");
                ContentValues setting = new ContentValues();
                setting.put("_id", 1);
                setting.put("UNLOCKED", 1);
                setting.put("USERNAME", "ann");
                setting.put("VERSION_CODE", 41);
                setting.put("LASTIMELAUNCHED", 1500L);
                db.insert("SETTING", null, setting);
                ContentValues workout = new ContentValues();
                workout.put("_id", 3);
                workout.put("NAME", "Ladder");
                workout.put("CUSTOM", 1);
                db.insert("WORKOUT", null, workout);
                // Ids 7 and 8 get targets 70 and 80, so the second set in id order must have
                // target 80.
                for (int id = 7; id <= 8; id++) {
                    ContentValues set = new ContentValues();
                    set.put("_id", id);
                    set.put("EXERCISEID", 2);
                    set.put("WORKOUTID", 3);
                    set.put("TARGET", id * 10);
                    db.insert("WORKOUT_EXERCISE", null, set);
                }
                // This table lacks the TIMERECEIVED column that the entity later writes, and its
                // one row gets an id assigned by SQLite.
                db.execSQL("CREATE TABLE FIREBASE_NOTIFICATION (_id INTEGER PRIMARY KEY, PRODUCTNAME TEXT)");
                db.execSQL("INSERT INTO FIREBASE_NOTIFICATION (PRODUCTNAME) VALUES ('pullups')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        // The first helper's connection is closed before a second helper opens the same file.
        old.close();

        SQLiteDatabase upgraded = new DaoMaster.DevOpenHelper(context, "old.db", null).getWritableDatabase();
        try {
            assertEquals(DaoMaster.SCHEMA_VERSION, upgraded.getVersion());
            DaoSession upgradedSession = new DaoMaster(upgraded).newSession();

            Setting setting = upgradedSession.getSettingDao().load(1L);
            assertTrue(setting.getUnlocked());
            assertEquals("ann", setting.getUsername());
            assertEquals(41, (int) setting.getVersion_code());
            assertEquals(new Date(1500L), setting.getLastimelaunched());
            // The old table had no ALARMS column, so a null value shows the column was added
            // without data.
            assertNull(setting.getAlarms());

            Workout workout = upgradedSession.getWorkoutDao().load(3L);
            assertEquals("Ladder", workout.getName());
            assertTrue(workout.getCustom());
            List<WorkoutExercise> sets = workout.getWorkoutExerciseList();
            assertEquals(2, sets.size());
            assertEquals(80, (int) sets.get(1).getTarget());

            // COMPANY_APP did not exist before, so a count of zero shows the upgrade created it
            // empty.
            assertEquals(0, upgradedSession.getCompanyAppDao().count());
            FirebaseNotification notification = new FirebaseNotification();
            notification.setProductname("pullups");
            notification.setTimereceived(new Date());
            upgradedSession.getFirebaseNotificationDao().insert(notification);
            // Two rows means the old row survived and the new insert, with its new column,
            // succeeded.
            assertEquals(2, upgradedSession.getFirebaseNotificationDao().queryBuilder()
                    .where(FirebaseNotificationDao.Properties.Productname.eq("pullups")).list().size());
        } finally {
            // Closing in finally releases the file even when an assertion fails.
            upgraded.close();
        }
    }

    @Test
    public void workoutSetsComeInIdOrderAndAreReloadedAfterReset() {
        Workout workout = new Workout();
        long workoutId = session.getWorkoutDao().insert(workout);
        WorkoutExerciseDao setDao = session.getWorkoutExerciseDao();
        // The ids are inserted out of order (9, 4, 6), but the list comes back as 4, 6, 9, so it
        // is ordered by id and not by insertion.
        for (long id : new long[]{9, 4, 6}) {
            WorkoutExercise set = new WorkoutExercise(id);
            set.setWorkoutid(workoutId);
            set.setTarget((int) id);
            setDao.insert(set);
        }

        List<WorkoutExercise> sets = workout.getWorkoutExerciseList();
        assertEquals(3, sets.size());
        assertEquals(4L, (long) sets.get(0).getId());
        assertEquals(6L, (long) sets.get(1).getId());
        assertEquals(9L, (long) sets.get(2).getId());

        // Moving a set the way the list adapter does: swapping ids with its neighbour.
        WorkoutExercise moved = setDao.load(9L);
        // The id is the primary key, so a set moves by being deleted and reinserted under its new
        // id.
        setDao.deleteByKey(9L);
        moved.setId(2L);
        setDao.insert(moved);
        // The first call cached the list, so later database changes leave the same stale list of
        // three.
        assertSame(sets, workout.getWorkoutExerciseList());
        assertEquals(3, workout.getWorkoutExerciseList().size());

        // After the reset, the list is queried again: the set that was id 9 now comes first as id
        // 2, still with target 9.
        workout.resetWorkoutExerciseList();
        List<WorkoutExercise> fresh = workout.getWorkoutExerciseList();
        assertEquals(2L, (long) fresh.get(0).getId());
        assertEquals(9, (int) fresh.get(0).getTarget());
        assertEquals(4L, (long) fresh.get(1).getId());
    }

    @Test
    public void toOneSettersWriteTheirKeys() {
        Exercise exercise = new Exercise();
        session.getExerciseDao().insert(exercise);
        Workout workout = new Workout();
        session.getWorkoutDao().insert(workout);

        WorkoutExercise set = new WorkoutExercise();
        // The assertSame shows the getter returns the instance passed to the setter and does not
        // load a new one.
        set.setExercise(exercise);
        set.setWorkout(workout);
        assertSame(exercise, set.getExercise());
        session.getWorkoutExerciseDao().insert(set);

        // Clearing the session means the next load reads the stored row, so the keys shown come
        // from the database.
        session.clear();
        WorkoutExercise stored = session.getWorkoutExerciseDao().load(set.getId());
        assertEquals(exercise.getId(), stored.getExerciseid());
        assertEquals(workout.getId(), stored.getWorkoutid());
        // The workout's list finds the set only because its WORKOUTID key was written.
        assertEquals(1, session.getWorkoutDao().load(workout.getId()).getWorkoutExerciseList().size());
    }

    @Test
    public void workoutChallengeIsAttachedAndUpdatesAreStored() {
        Challenge challenge = new Challenge();
        challenge.setDaynumber(1);
        session.getChallengeDao().insert(challenge);
        Workout workout = new Workout();
        // The challenge is set before the insert, so the workout row is stored with the
        // challenge's key.
        workout.setChallenge(challenge);
        session.getWorkoutDao().insert(workout);

        session.clear();
        // The challenge is loaded through the workout's key and comes back attached, so update()
        // can write it without calling a DAO directly.
        Challenge loaded = session.getWorkoutDao().load(workout.getId()).getChallenge();
        loaded.setDaynumber(2);
        loaded.update();

        session.clear();
        assertEquals(2, (int) session.getChallengeDao().load(challenge.getId()).getDaynumber());
    }

    @Test
    public void settingsRowOneIsFoundAfterDeleteAndInsert() {
        SettingDao settingDao = session.getSettingDao();
        Setting setting = new Setting();
        setting.setUsername("ann");
        settingDao.insert(setting);
        // The first row in an empty table gets id 1.
        assertEquals(1L, (long) setting.getId());

        // As App.logUserOut does.
        settingDao.delete(setting);
        Setting fresh = new Setting();
        fresh.setIsloggedin(false);
        settingDao.insert(fresh);

        session.clear();
        Setting loaded = settingDao.load(1L);
        // Loading row 1 must find the new row, so the test relies on SQLite giving the freed id 1
        // to the next insert. The null username shows this is the fresh row and not the deleted
        // one.
        assertFalse(loaded.getIsloggedin());
        assertNull(loaded.getUsername());
    }
}
