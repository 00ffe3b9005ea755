/*
 * Holds one NOTE row and, once NoteDao attaches it, a session through which it can load its
 * Exercise and run delete, update and refresh on itself. The to-one link is lazy. getExercise
 * loads the Exercise whose primary key equals exerciseid, caches it together with the key it was
 * loaded for, and reloads only when exerciseid no longer matches. setExercise sets the object and
 * exerciseid together. All the session-backed calls throw DaoException on a note without a
 * session.
 */
package com.norrovex.pullups.dao;

import java.util.Date;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "NOTE".
 */
public class Note {

    private Long id;
    /**
     * Holds an Exercise's primary key (_id), not its EXERCISEID column. getExercise passes this
     * value to ExerciseDao.load, and setExercise fills it from Exercise.getId.
     */
    private Long exerciseid;
    private String title;
    private String text;
    private java.util.Date timecreated;
    private java.util.Date timeupdated;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NoteDao myDao;

    /**
     * Cached target of the link. It is valid only while exercise__resolvedKey equals exerciseid.
     */
    private Exercise exercise;
    /**
     * Key the cached exercise was loaded for. A null value counts as nothing resolved.
     */
    private Long exercise__resolvedKey;


    public Note() {
    }

    public Note(Long id) {
        this.id = id;
    }

    public Note(Long id, Long exerciseid, String title, String text, java.util.Date timecreated, java.util.Date timeupdated) {
        this.id = id;
        this.exerciseid = exerciseid;
        this.title = title;
        this.text = text;
        this.timecreated = timecreated;
        this.timeupdated = timeupdated;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session also clears myDao, so delete, update and refresh throw until a non-null
        // session is set.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getNoteDao() : null;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public java.util.Date getTimecreated() {
        return timecreated;
    }

    public void setTimecreated(java.util.Date timecreated) {
        this.timecreated = timecreated;
    }

    public java.util.Date getTimeupdated() {
        return timeupdated;
    }

    public void setTimeupdated(java.util.Date timeupdated) {
        this.timeupdated = timeupdated;
    }

    /** To-one relationship, resolved on first access. */
    public Exercise getExercise() {
        // For example, with exerciseid 7 and a resolved key of 7, the cached Exercise comes back
        // without a query. After setExerciseid(8) the keys differ, and the next call loads _id 8.
        // While both are null, every call queries again because a null resolved key counts as
        // unresolved.
        Long __key = this.exerciseid;
        if (exercise__resolvedKey == null || !exercise__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                // Reached only when a load is needed. A note whose cache still matches returns
                // without touching the session.
                throw new DaoException("Entity is detached from DAO context");
            }
            ExerciseDao targetDao = daoSession.getExerciseDao();
            Exercise exerciseNew = targetDao.load(__key);
            // The load runs outside the lock. The object and its key are then written as a pair
            // under the same monitor that setExercise uses.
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
            // A null exercise clears exerciseid and the resolved key together, so the next
            // getExercise goes back to the DAO.
            exerciseid = exercise == null ? null : exercise.getId();
            exercise__resolvedKey = exerciseid;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is non-null only after __setDaoSession received a non-null session.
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
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
