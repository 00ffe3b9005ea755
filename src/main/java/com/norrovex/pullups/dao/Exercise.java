/*
 * Holds one exercise record as plain fields with getters and setters. Every field is a boxed type
 * or a reference, so any of them can be null, and no setter checks or converts its value. The
 * no-argument and id-only constructors leave the other fields null, while the full constructor
 * sets all eighteen in declaration order.
 */
package com.norrovex.pullups.dao;

import java.util.Date;

public class Exercise {

    /**
     * Stays null until it is set through setId or a constructor.
     */
    private Long id;
    private Integer exerciseid;
    private String name;
    private String targetmuscle;
    private String description;
    /**
     * Boolean fields hold true, false, or null, and callers that unbox them must handle null.
     */
    private Boolean favorite;
    private Integer currentbest;
    private Boolean builtin;
    /**
     * getDate returns this same object and setDate stores the reference it is given, so changing
     * that Date changes this entity's value.
     */
    private java.util.Date date;
    /**
     * Float is the only floating-point field, and it can be null like the others.
     */
    private Float speed;
    private String video_m;
    private String video_f;
    private String image_m;
    private String image_f;
    private Integer tempo;
    private Integer intensity;
    private Integer startingposition;
    private Boolean unlocked;

    public Exercise() {
    }

    /**
     * Sets only the id. Every other field stays null.
     */
    public Exercise(Long id) {
        this.id = id;
    }

    /**
     * The parameters follow the field order. Several neighbouring parameters share a type (name,
     * targetmuscle and description are all String), so swapped arguments still compile and end up
     * in the wrong fields.
     */
    public Exercise(Long id, Integer exerciseid, String name, String targetmuscle, String description, Boolean favorite, Integer currentbest, Boolean builtin, java.util.Date date, Float speed, String video_m, String video_f, String image_m, String image_f, Integer tempo, Integer intensity, Integer startingposition, Boolean unlocked) {
        this.id = id;
        this.exerciseid = exerciseid;
        this.name = name;
        this.targetmuscle = targetmuscle;
        this.description = description;
        this.favorite = favorite;
        this.currentbest = currentbest;
        this.builtin = builtin;
        this.date = date;
        this.speed = speed;
        this.video_m = video_m;
        this.video_f = video_f;
        this.image_m = image_m;
        this.image_f = image_f;
        this.tempo = tempo;
        this.intensity = intensity;
        this.startingposition = startingposition;
        this.unlocked = unlocked;
    }

    public Long getId() {
        return id;
    }

    /**
     * Takes any Long, including null, with no check.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Integer getExerciseid() {
        return exerciseid;
    }

    public void setExerciseid(Integer exerciseid) {
        this.exerciseid = exerciseid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTargetmuscle() {
        return targetmuscle;
    }

    public void setTargetmuscle(String targetmuscle) {
        this.targetmuscle = targetmuscle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public Integer getCurrentbest() {
        return currentbest;
    }

    public void setCurrentbest(Integer currentbest) {
        this.currentbest = currentbest;
    }

    public Boolean getBuiltin() {
        return builtin;
    }

    public void setBuiltin(Boolean builtin) {
        this.builtin = builtin;
    }

    public java.util.Date getDate() {
        return date;
    }

    /**
     * Stores the given reference as it is, and null clears the date.
     */
    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public String getVideo_m() {
        return video_m;
    }

    public void setVideo_m(String video_m) {
        this.video_m = video_m;
    }

    public String getVideo_f() {
        return video_f;
    }

    public void setVideo_f(String video_f) {
        this.video_f = video_f;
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

    public Integer getTempo() {
        return tempo;
    }

    public void setTempo(Integer tempo) {
        this.tempo = tempo;
    }

    public Integer getIntensity() {
        return intensity;
    }

    public void setIntensity(Integer intensity) {
        this.intensity = intensity;
    }

    public Integer getStartingposition() {
        return startingposition;
    }

    public void setStartingposition(Integer startingposition) {
        this.startingposition = startingposition;
    }

    public Boolean getUnlocked() {
        return unlocked;
    }

    /**
     * Like every setter here, it assigns the value directly, so null is accepted.
     */
    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }

}
