/*
 * Ties the schema together. It holds the schema version, creates and drops the eight tables in a
 * fixed order, and registers each DAO class so that sessions can be opened from the shared config
 * map. OpenHelper builds every table when the database file is new. DevOpenHelper hands the same
 * eight DAO classes to MigrationHelper when the stored version is lower than SCHEMA_VERSION.
 */
package com.norrovex.pullups.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norrovex.pullups.helpers.MigrationHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 8): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the base DAO master and to SQLiteOpenHelper. Raising it makes an existing
     * database go through onUpgrade on the next open.
     */
    public static final int SCHEMA_VERSION = 8;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The same ifNotExists flag goes to every DAO, so all tables use the same mode.
        ExerciseDao.createTable(db, ifNotExists);
        WorkoutExerciseDao.createTable(db, ifNotExists);
        WorkoutDao.createTable(db, ifNotExists);
        ChallengeDao.createTable(db, ifNotExists);
        NoteDao.createTable(db, ifNotExists);
        SettingDao.createTable(db, ifNotExists);
        CompanyAppDao.createTable(db, ifNotExists);
        FirebaseNotificationDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ExerciseDao.dropTable(db, ifExists);
        WorkoutExerciseDao.dropTable(db, ifExists);
        WorkoutDao.dropTable(db, ifExists);
        ChallengeDao.dropTable(db, ifExists);
        NoteDao.dropTable(db, ifExists);
        SettingDao.dropTable(db, ifExists);
        CompanyAppDao.dropTable(db, ifExists);
        FirebaseNotificationDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds an entry to daoConfigMap. DaoSession looks up these entries by
        // class, so every DAO it builds must be registered here.
        registerDaoClass(ExerciseDao.class);
        registerDaoClass(WorkoutExerciseDao.class);
        registerDaoClass(WorkoutDao.class);
        registerDaoClass(ChallengeDao.class);
        registerDaoClass(NoteDao.class);
        registerDaoClass(SettingDao.class);
        registerDaoClass(CompanyAppDao.class);
        registerDaoClass(FirebaseNotificationDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Uses the Session identity scope, so each session caches its loaded entities by key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope type that DaoSession applies to every DAO
        // config.
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(SQLiteDatabase, boolean)} in {@link #onCreate(SQLiteDatabase)}.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SQLiteOpenHelper compares this version with the stored one and calls onCreate for a
            // new database or onUpgrade when the stored version is lower.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because on a fresh database none of the tables exist yet.
            createAllTables(db, false);
        }
    }
    
    /** Migrates the existing tables through {@link MigrationHelper} on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion +
                    " by dropping all tables");
            // Passes the same eight DAO classes that createAllTables and the constructor use.
            MigrationHelper.getInstance().migrate(db, ExerciseDao.class, WorkoutExerciseDao.class, WorkoutDao.class, ChallengeDao.class, NoteDao.class, SettingDao.class, CompanyAppDao.class, FirebaseNotificationDao.class);
        }
    }

}
