/*
 * Holds one CHALLENGE row as boxed fields with getters and setters, plus greenDAO session hooks.
 * __setDaoSession attaches the entity. delete, update and refresh then forward to that
 * ChallengeDao and throw DaoException while it is null, so they only work on an entity that has
 * been attached.
 */
package com.norrovex.pullups.dao;

import java.util.Date;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "CHALLENGE".
 */
public class Challenge {

    /**
     * Every field is a wrapper type, so any of them can be null; a caller that unboxes getStarted,
     * getTarget and the like into primitives gets a NullPointerException for a null value.
     */
    private Long id;
    private String name;
    private String description;
    private Integer target;
    private Integer length;
    private Integer min;
    private Integer max;
    private String progresstype;
    private Boolean started;
    private Boolean completed;
    private Integer dayscompleted;
    /**
     * Dates are stored and returned by reference, so changing a returned Date changes the entity
     * without any setter call.
     */
    private java.util.Date startdate;
    private java.util.Date currentdate;
    private Integer daynumber;
    private String intensity;
    private String image_m;
    private String image_f;
    private Boolean unlocked;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ChallengeDao myDao;


    /**
     * Leaves every field null, including id.
     */
    public Challenge() {
    }

    /**
     * Only id is set; every other field stays null.
     */
    public Challenge(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow the field order above and are stored as given, with no null checks.
     */
    public Challenge(Long id, String name, String description, Integer target, Integer length, Integer min, Integer max, String progresstype, Boolean started, Boolean completed, Integer dayscompleted, java.util.Date startdate, java.util.Date currentdate, Integer daynumber, String intensity, String image_m, String image_f, Boolean unlocked) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.target = target;
        this.length = length;
        this.min = min;
        this.max = max;
        this.progresstype = progresstype;
        this.started = started;
        this.completed = completed;
        this.dayscompleted = dayscompleted;
        this.startdate = startdate;
        this.currentdate = currentdate;
        this.daynumber = daynumber;
        this.intensity = intensity;
        this.image_m = image_m;
        this.image_f = image_f;
        this.unlocked = unlocked;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null and the convenience methods below
        // throw. Both session fields are transient, so a copy made through Gson or Java
        // serialization is detached too.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getChallengeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        // Changing id on an attached entity points update, delete and refresh at a different row,
        // since the DAO finds rows by this key.
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getTarget() {
        return target;
    }

    public void setTarget(Integer target) {
        this.target = target;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public String getProgresstype() {
        return progresstype;
    }

    public void setProgresstype(String progresstype) {
        this.progresstype = progresstype;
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

    public Integer getDayscompleted() {
        return dayscompleted;
    }

    public void setDayscompleted(Integer dayscompleted) {
        this.dayscompleted = dayscompleted;
    }

    public java.util.Date getStartdate() {
        return startdate;
    }

    public void setStartdate(java.util.Date startdate) {
        this.startdate = startdate;
    }

    public java.util.Date getCurrentdate() {
        return currentdate;
    }

    public void setCurrentdate(java.util.Date currentdate) {
        this.currentdate = currentdate;
    }

    public Integer getDaynumber() {
        return daynumber;
    }

    public void setDaynumber(Integer daynumber) {
        this.daynumber = daynumber;
    }

    public String getIntensity() {
        return intensity;
    }

    public void setIntensity(String intensity) {
        this.intensity = intensity;
    }

    public String getImage_m() {
        return image_m;
    }

    public void setImage_m(String image_m) {
        this.image_m = image_m;
    }

    public String getImage_f() {
        return image_f;
    }

    public void setImage_f(String image_f) {
        this.image_f = image_f;
    }

    public Boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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
        // Reloads every field from the database into this object, replacing any unsaved changes.
        myDao.refresh(this);
    }

}
