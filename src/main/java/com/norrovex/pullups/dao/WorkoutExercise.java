/*
 * Holds one row of the WORKOUT_EXERCISE table: plain fields for its columns plus three id fields
 * whose Exercise, Workout and Challenge objects are loaded lazily from the DaoSession.
 * WorkoutExerciseDao calls __setDaoSession when it attaches the entity, which also caches this
 * table's own DAO for delete, update and refresh. Until then, those three methods throw
 * DaoException, and so does any relation getter that has to load. Each relation remembers the key
 * it was resolved for. Changing an id through its plain setter therefore forces a reload on the
 * next get, while the object setters keep id and cached object in step.
 */
package com.norrovex.pullups.dao;

import java.util.Date;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "WORKOUT_EXERCISE".
 */
public class WorkoutExercise {

    /**
     * Primary key, null until the row is inserted; WorkoutExerciseDao.updateKeyAfterInsert then
     * writes the new row id here.
     */
    private Long id;
    private Long exerciseid;
    private Long workoutid;
    private Long challengeid;
    private Integer target;
    private Integer completed;
    private Long breaklength;
    private Long chronotimeelapsed;
    private String duration;
    /**
     * Persisted as epoch milliseconds in the DATE column and rebuilt with new Date(long) on read.
     */
    private java.util.Date date;
    /**
     * Persisted as 1 or 0; a null value is left unbound and stays NULL in the row.
     */
    private Boolean unlocked;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient WorkoutExerciseDao myDao;

    private Exercise exercise;
    /**
     * The exerciseid value the cached exercise was loaded for; a null here never counts as
     * resolved, so a null exerciseid makes every getExercise call go back to the DAO.
     */
    private Long exercise__resolvedKey;

    private Workout workout;
    private Long workout__resolvedKey;

    private Challenge challenge;
    private Long challenge__resolvedKey;


    /**
     * All fields null; a null id lets an insert take a fresh row id.
     */
    public WorkoutExercise() {
    }

    public WorkoutExercise(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order, and WorkoutExerciseDao.readEntity builds rows
     * through this constructor.
     */
    public WorkoutExercise(Long id, Long exerciseid, Long workoutid, Long challengeid, Integer target, Integer completed, Long breaklength, Long chronotimeelapsed, String duration, java.util.Date date, Boolean unlocked) {
        this.id = id;
        this.exerciseid = exerciseid;
        this.workoutid = workoutid;
        this.challengeid = challengeid;
        this.target = target;
        this.completed = completed;
        this.breaklength = breaklength;
        this.chronotimeelapsed = chronotimeelapsed;
        this.duration = duration;
        this.date = date;
        this.unlocked = unlocked;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, so delete, update and refresh throw until a real
        // session is set.
        myDao = daoSession != null ? daoSession.getWorkoutExerciseDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getExerciseid() {
        return exerciseid;
    }

    public void setExerciseid(Long exerciseid) {
        this.exerciseid = exerciseid;
    }

    public Long getWorkoutid() {
        return workoutid;
    }

    public void setWorkoutid(Long workoutid) {
        this.workoutid = workoutid;
    }

    public Long getChallengeid() {
        return challengeid;
    }

    public void setChallengeid(Long challengeid) {
        this.challengeid = challengeid;
    }

    public Integer getTarget() {
        return target;
    }

    public void setTarget(Integer target) {
        this.target = target;
    }

    public Integer getCompleted() {
        return completed;
    }

    public void setCompleted(Integer completed) {
        this.completed = completed;
    }

    public Long getBreaklength() {
        return breaklength;
    }

    public void setBreaklength(Long breaklength) {
        this.breaklength = breaklength;
    }

    public Long getChronotimeelapsed() {
        return chronotimeelapsed;
    }

    public void setChronotimeelapsed(Long chronotimeelapsed) {
        this.chronotimeelapsed = chronotimeelapsed;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public Boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }

    /** To-one relationship, resolved on first access. */
    public Exercise getExercise() {
        // Read the key once so that the check, the load and the recorded key all use the same
        // value even if exerciseid changes meanwhile.
        Long __key = this.exerciseid;
        // Reload when nothing was resolved yet or the id changed since; e.g. cached for 5, then
        // setExerciseid(7) makes the next call load 7.
        if (exercise__resolvedKey == null || !exercise__resolvedKey.equals(__key)) {
            // Thrown only when a load is needed; an already resolved exercise is still returned
            // from a detached entity.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ExerciseDao targetDao = daoSession.getExerciseDao();
            Exercise exerciseNew = targetDao.load(__key);
            // The load runs outside the lock; the lock only makes the object and its key be
            // written together, in step with setExercise.
            synchronized (this) {
                exercise = exerciseNew;
                exercise__resolvedKey = __key;
            }
        }
        return exercise;
    }

    public void setExercise(Exercise exercise) {
        synchronized (this) {
            this.exercise = exercise;
            // An Exercise that has no id yet gives a null key here, so the next getExercise does
            // not trust the cache and asks the DAO again.
            exerciseid = exercise == null ? null : exercise.getId();
            exercise__resolvedKey = exerciseid;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Workout getWorkout() {
        // Same lazy resolution as getExercise, keyed by workoutid.
        Long __key = this.workoutid;
        if (workout__resolvedKey == null || !workout__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WorkoutDao targetDao = daoSession.getWorkoutDao();
            Workout workoutNew = targetDao.load(__key);
            synchronized (this) {
                workout = workoutNew;
                workout__resolvedKey = __key;
            }
        }
        return workout;
    }

    public void setWorkout(Workout workout) {
        synchronized (this) {
            this.workout = workout;
            // A Workout without an id leaves workoutid and the resolved key null, so the next
            // getWorkout reloads.
            workoutid = workout == null ? null : workout.getId();
            workout__resolvedKey = workoutid;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Challenge getChallenge() {
        // Same lazy resolution as getExercise, keyed by challengeid.
        Long __key = this.challengeid;
        if (challenge__resolvedKey == null || !challenge__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ChallengeDao targetDao = daoSession.getChallengeDao();
            Challenge challengeNew = targetDao.load(__key);
            synchronized (this) {
                challenge = challengeNew;
                challenge__resolvedKey = __key;
            }
        }
        return challenge;
    }

    public void setChallenge(Challenge challenge) {
        synchronized (this) {
            this.challenge = challenge;
            // A Challenge without an id leaves challengeid and the resolved key null, so the next
            // getChallenge reloads.
            challengeid = challenge == null ? null : challenge.getId();
            challenge__resolvedKey = challengeid;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession, so a newly built entity must first be
        // inserted or loaded through the DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Writes every column from the current field values, keyed by id.
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Overwrites the fields with the stored row; cached relation objects stay until their key
        // differs.
        myDao.refresh(this);
    }

}
