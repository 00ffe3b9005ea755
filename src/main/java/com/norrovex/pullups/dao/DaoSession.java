/*
 * Builds a working set of DAOs for one session. For each of the eight registered DAO classes, it
 * copies the master's config, sets up an identity scope of the requested type, creates a DAO bound
 * to this session, and registers that DAO under its entity class. The getters return these
 * instances for the session's lifetime. clear empties all eight identity scopes.
 */
package com.norrovex.pullups.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each one is cloned from the master map before initIdentityScope runs, so the scope set up in
     * the constructor belongs to this session's config object.
     */
    private final DaoConfig exerciseDaoConfig;
    private final DaoConfig workoutExerciseDaoConfig;
    private final DaoConfig workoutDaoConfig;
    private final DaoConfig challengeDaoConfig;
    private final DaoConfig noteDaoConfig;
    private final DaoConfig settingDaoConfig;
    private final DaoConfig companyAppDaoConfig;
    private final DaoConfig firebaseNotificationDaoConfig;

    private final ExerciseDao exerciseDao;
    private final WorkoutExerciseDao workoutExerciseDao;
    private final WorkoutDao workoutDao;
    private final ChallengeDao challengeDao;
    private final NoteDao noteDao;
    private final SettingDao settingDao;
    private final CompanyAppDao companyAppDao;
    private final FirebaseNotificationDao firebaseNotificationDao;

    /**
     * Each daoConfigMap.get must find an entry. For a class that DaoMaster did not register, get
     * returns null and the clone call throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        exerciseDaoConfig = daoConfigMap.get(ExerciseDao.class).clone();
        // The same scope type is applied to all eight configs.
        exerciseDaoConfig.initIdentityScope(type);

        workoutExerciseDaoConfig = daoConfigMap.get(WorkoutExerciseDao.class).clone();
        workoutExerciseDaoConfig.initIdentityScope(type);

        workoutDaoConfig = daoConfigMap.get(WorkoutDao.class).clone();
        workoutDaoConfig.initIdentityScope(type);

        challengeDaoConfig = daoConfigMap.get(ChallengeDao.class).clone();
        challengeDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        settingDaoConfig = daoConfigMap.get(SettingDao.class).clone();
        settingDaoConfig.initIdentityScope(type);

        companyAppDaoConfig = daoConfigMap.get(CompanyAppDao.class).clone();
        companyAppDaoConfig.initIdentityScope(type);

        firebaseNotificationDaoConfig = daoConfigMap.get(FirebaseNotificationDao.class).clone();
        firebaseNotificationDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope. Passing this gives
        // each DAO the session it attaches to entities.
        exerciseDao = new ExerciseDao(exerciseDaoConfig, this);
        workoutExerciseDao = new WorkoutExerciseDao(workoutExerciseDaoConfig, this);
        workoutDao = new WorkoutDao(workoutDaoConfig, this);
        challengeDao = new ChallengeDao(challengeDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);
        settingDao = new SettingDao(settingDaoConfig, this);
        companyAppDao = new CompanyAppDao(companyAppDaoConfig, this);
        firebaseNotificationDao = new FirebaseNotificationDao(firebaseNotificationDaoConfig, this);

        // Maps each entity class to its DAO, so that session operations given an entity object
        // find the right DAO.
        registerDao(Exercise.class, exerciseDao);
        registerDao(WorkoutExercise.class, workoutExerciseDao);
        registerDao(Workout.class, workoutDao);
        registerDao(Challenge.class, challengeDao);
        registerDao(Note.class, noteDao);
        registerDao(Setting.class, settingDao);
        registerDao(CompanyApp.class, companyAppDao);
        registerDao(FirebaseNotification.class, firebaseNotificationDao);
    }
    
    /**
     * Empties the identity scope of all eight DAOs, so later loads in this session do not return
     * instances that were cached before the call.
     */
    public void clear() {
        exerciseDaoConfig.getIdentityScope().clear();
        workoutExerciseDaoConfig.getIdentityScope().clear();
        workoutDaoConfig.getIdentityScope().clear();
        challengeDaoConfig.getIdentityScope().clear();
        noteDaoConfig.getIdentityScope().clear();
        settingDaoConfig.getIdentityScope().clear();
        companyAppDaoConfig.getIdentityScope().clear();
        firebaseNotificationDaoConfig.getIdentityScope().clear();
    }

    public ExerciseDao getExerciseDao() {
        return exerciseDao;
    }

    public WorkoutExerciseDao getWorkoutExerciseDao() {
        return workoutExerciseDao;
    }

    public WorkoutDao getWorkoutDao() {
        return workoutDao;
    }

    /**
     * Returns the same ChallengeDao built in the constructor for every call.
     */
    public ChallengeDao getChallengeDao() {
        return challengeDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public SettingDao getSettingDao() {
        return settingDao;
    }

    public CompanyAppDao getCompanyAppDao() {
        return companyAppDao;
    }

    public FirebaseNotificationDao getFirebaseNotificationDao() {
        return firebaseNotificationDao;
    }

}
