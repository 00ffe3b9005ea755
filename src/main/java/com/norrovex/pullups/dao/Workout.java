/*
 * Holds one WORKOUT row as nullable boxed fields, plus lazily loaded links to a Challenge and to a
 * list of WorkoutExercise rows. WorkoutDao fills the fields from a cursor and passes in the
 * session through __setDaoSession when it attaches the entity. The relation getters and the
 * delete, update and refresh shortcuts all need that session. The single challenge is cached
 * against the challengeid it was loaded for and reloads when that id changes, while the exercise
 * list stays cached until resetWorkoutExerciseList clears it. Writes to the cached relation fields
 * happen under the entity's own lock.
 */
package com.norrovex.pullups.dao;

import java.util.List;
import java.util.Date;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "WORKOUT".
 */
public class Workout {

    private Long id;
    private String name;
    private String intensity;
    private Boolean unlocked;
    private Boolean custom;
    private Boolean fromchallenge;
    /**
     * This is the key getChallenge looks up. Changing it through setChallengeid makes the next
     * getChallenge load again.
     */
    private Long challengeid;
    private Integer challengedaynumber;
    private Long customworkoutid;
    /**
     * WorkoutDao stores this as epoch milliseconds. formateddate is kept as a separate field and
     * is not derived from it anywhere here.
     */
    private java.util.Date date;
    private String formateddate;
    private Boolean started;
    private Boolean completed;
    private Long chronotimeelapsed;
    private String duration;
    private Boolean uploaded;
    private Boolean haschanged;
    private String repeatdays;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient WorkoutDao myDao;

    /**
     * Cached result of getChallenge, valid only while challenge__resolvedKey equals challengeid.
     */
    private Challenge challenge;
    /**
     * The challengeid the cached challenge belongs to. While it is null, getChallenge treats the
     * cache as empty and loads.
     */
    private Long challenge__resolvedKey;

    /**
     * Stays null until first requested or after a reset. Once set, later calls return the same
     * list object.
     */
    private List<WorkoutExercise> workoutExerciseList;

    /**
     * Leaves every field null, id included, and sets no session.
     */
    public Workout() {
    }

    public Workout(Long id) {
        this.id = id;
    }

    /**
     * The parameter order matches the WORKOUT columns as WorkoutDao.readEntity passes them. No
     * session is set here; it arrives only through __setDaoSession.
     */
    public Workout(Long id, String name, String intensity, Boolean unlocked, Boolean custom, Boolean fromchallenge, Long challengeid, Integer challengedaynumber, Long customworkoutid, java.util.Date date, String formateddate, Boolean started, Boolean completed, Long chronotimeelapsed, String duration, Boolean uploaded, Boolean haschanged, String repeatdays) {
        this.id = id;
        this.name = name;
        this.intensity = intensity;
        this.unlocked = unlocked;
        this.custom = custom;
        this.fromchallenge = fromchallenge;
        this.challengeid = challengeid;
        this.challengedaynumber = challengedaynumber;
        this.customworkoutid = customworkoutid;
        this.date = date;
        this.formateddate = formateddate;
        this.started = started;
        this.completed = completed;
        this.chronotimeelapsed = chronotimeelapsed;
        this.duration = duration;
        this.uploaded = uploaded;
        this.haschanged = haschanged;
        this.repeatdays = repeatdays;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is derived from the session. A null session clears it, which leaves the entity
        // detached, so delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getWorkoutDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntensity() {
        return intensity;
    }

    public void setIntensity(String intensity) {
        this.intensity = intensity;
    }

    public Boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }

    public Boolean getCustom() {
        return custom;
    }

    public void setCustom(Boolean custom) {
        this.custom = custom;
    }

    public Boolean getFromchallenge() {
        return fromchallenge;
    }

    public void setFromchallenge(Boolean fromchallenge) {
        this.fromchallenge = fromchallenge;
    }

    public Long getChallengeid() {
        return challengeid;
    }

    public void setChallengeid(Long challengeid) {
        this.challengeid = challengeid;
    }

    public Integer getChallengedaynumber() {
        return challengedaynumber;
    }

    public void setChallengedaynumber(Integer challengedaynumber) {
        this.challengedaynumber = challengedaynumber;
    }

    public Long getCustomworkoutid() {
        return customworkoutid;
    }

    public void setCustomworkoutid(Long customworkoutid) {
        this.customworkoutid = customworkoutid;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public String getFormateddate() {
        return formateddate;
    }

    public void setFormateddate(String formateddate) {
        this.formateddate = formateddate;
    }

    public Boolean getStarted() {
        return started;
    }

    public void setStarted(Boolean started) {
        this.started = started;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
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

    public Boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public Boolean getHaschanged() {
        return haschanged;
    }

    public void setHaschanged(Boolean haschanged) {
        this.haschanged = haschanged;
    }

    public String getRepeatdays() {
        return repeatdays;
    }

    public void setRepeatdays(String repeatdays) {
        this.repeatdays = repeatdays;
    }

    /** To-one relationship, resolved on first access. */
    public Challenge getChallenge() {
        Long __key = this.challengeid;
        // Loads when nothing is resolved yet or when challengeid has changed since the last load.
        // For example, with challenge 5 cached, setChallengeid(7) makes this call load 7. A null
        // challengeid never produces a non-null resolved key, so every call loads again.
        if (challenge__resolvedKey == null || !challenge__resolvedKey.equals(__key)) {
            // A detached entity can still return an already cached challenge. It throws only when
            // a load is actually needed.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ChallengeDao targetDao = daoSession.getChallengeDao();
            // The load runs outside the lock. Only the two field writes below are guarded, so the
            // cache and its key always change together.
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
            // challengeid is taken from the given object so the key column and the cache agree,
            // and a null challenge clears the key. Because the resolved key is set to the same
            // value, the next getChallenge returns this object without loading. The exception is
            // an object whose id is null, which leaves the key null and so triggers a load on the
            // next call.
            challengeid = challenge == null ? null : challenge.getId();
            challenge__resolvedKey = challengeid;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<WorkoutExercise> getWorkoutExerciseList() {
        // The null check runs once without the lock and again inside it. If two threads query at
        // the same time, only the first list is stored and the other result is dropped.
        if (workoutExerciseList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WorkoutExerciseDao targetDao = daoSession.getWorkoutExerciseDao();
            // Fetches this workout's exercises through WorkoutExerciseDao, keyed by this workout's
            // id.
            List<WorkoutExercise> workoutExerciseListNew = targetDao._queryWorkout_WorkoutExerciseList(id);
            synchronized (this) {
                if(workoutExerciseList == null) {
                    workoutExerciseList = workoutExerciseListNew;
                }
            }
        }
        return workoutExerciseList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetWorkoutExerciseList() {
        // Call this after changing WorkoutExercise rows so the next get queries again instead of
        // returning the old list.
        workoutExerciseList = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity that has never been attached by a DAO
        // with a session throws here.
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
        // Writes the current field values to the row with this entity's id.
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // WorkoutDao's readEntity overwrites every field with the stored values, so unsaved
        // changes are lost. The cached exercise list is left as it was.
        myDao.refresh(this);
    }

}
