/*
 * Carries one SETTING record as plain mutable fields. It uses boxed Boolean, Integer and Date
 * types, so every value can be unset (null) as well as set. The class only stores and returns
 * values: setters accept anything without checks, and getters hand back the stored reference. The
 * 27-argument constructor fills every field in declaration order, while the no-argument and
 * id-only constructors leave the rest null.
 */
package com.norrovex.pullups.dao;

import java.util.Date;

/**
 * Entity mapped to table "SETTING".
 */
public class Setting {

    private Long id;
    /**
     * Boolean fields have three states: null, true and false. Unboxing a null one, for example in
     * an if test on getUnlocked(), throws NullPointerException, so callers need a null check or
     * Boolean.TRUE.equals.
     */
    private Boolean unlocked;
    private Boolean isloggedin;
    private String username;
    /**
     * Kept as a String, like dob below, so no number or date parsing or validation happens here.
     * Whatever text a caller stores comes back unchanged.
     */
    private String weight;
    private String dob;
    private String gender;
    private Boolean allowgoogletracking;
    private Boolean shouldshowdemo;
    private Boolean annoucements_enabled;
    private Boolean voice_enabled;
    private Boolean beep_enabled;
    private Boolean keepscreenon;
    /**
     * Counters are held as Integer with no increment method, so a caller reads, adds and writes
     * back. Adding to a null value by unboxing throws NullPointerException.
     */
    private Integer numlaunch;
    private Integer startedworkouts;
    private Integer completedworkouts;
    private Boolean hasgonetorateapp;
    private Boolean dontaskagain;
    private Integer version_code;
    /**
     * The three Date fields are held by reference. A caller that changes a Date it passed in or
     * got from a getter changes this object's value as well.
     */
    private java.util.Date firstimelaunched;
    private java.util.Date lastimelaunched;
    private java.util.Date lastimeasked;
    private String accesstoken;
    private String userid;
    private String email;
    private String profilepicurl;
    /**
     * A single String. Any structure inside it is defined by the code that writes and reads it.
     */
    private String alarms;

    /**
     * Leaves every field null, including id.
     */
    public Setting() {
    }

    /**
     * Sets only id; every other field stays null.
     */
    public Setting(Long id) {
        this.id = id;
    }

    /**
     * Arguments are positional, and many share a type. Swapping two Booleans or two Strings still
     * compiles but stores values in the wrong fields, so call sites must follow the declared
     * order.
     */
    public Setting(Long id, Boolean unlocked, Boolean isloggedin, String username, String weight, String dob, String gender, Boolean allowgoogletracking, Boolean shouldshowdemo, Boolean annoucements_enabled, Boolean voice_enabled, Boolean beep_enabled, Boolean keepscreenon, Integer numlaunch, Integer startedworkouts, Integer completedworkouts, Boolean hasgonetorateapp, Boolean dontaskagain, Integer version_code, java.util.Date firstimelaunched, java.util.Date lastimelaunched, java.util.Date lastimeasked, String accesstoken, String userid, String email, String profilepicurl, String alarms) {
        this.id = id;
        this.unlocked = unlocked;
        this.isloggedin = isloggedin;
        this.username = username;
        this.weight = weight;
        this.dob = dob;
        this.gender = gender;
        this.allowgoogletracking = allowgoogletracking;
        this.shouldshowdemo = shouldshowdemo;
        this.annoucements_enabled = annoucements_enabled;
        this.voice_enabled = voice_enabled;
        this.beep_enabled = beep_enabled;
        this.keepscreenon = keepscreenon;
        this.numlaunch = numlaunch;
        this.startedworkouts = startedworkouts;
        this.completedworkouts = completedworkouts;
        this.hasgonetorateapp = hasgonetorateapp;
        this.dontaskagain = dontaskagain;
        this.version_code = version_code;
        this.firstimelaunched = firstimelaunched;
        this.lastimelaunched = lastimelaunched;
        this.lastimeasked = lastimeasked;
        this.accesstoken = accesstoken;
        this.userid = userid;
        this.email = email;
        this.profilepicurl = profilepicurl;
        this.alarms = alarms;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getUnlocked() {
        // Returns null when the value was never set, which differs from false.
        return unlocked;
    }

    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }

    public Boolean getIsloggedin() {
        return isloggedin;
    }

    public void setIsloggedin(Boolean isloggedin) {
        this.isloggedin = isloggedin;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Boolean getAllowgoogletracking() {
        return allowgoogletracking;
    }

    public void setAllowgoogletracking(Boolean allowgoogletracking) {
        this.allowgoogletracking = allowgoogletracking;
    }

    public Boolean getShouldshowdemo() {
        return shouldshowdemo;
    }

    public void setShouldshowdemo(Boolean shouldshowdemo) {
        this.shouldshowdemo = shouldshowdemo;
    }

    public Boolean getAnnoucements_enabled() {
        return annoucements_enabled;
    }

    public void setAnnoucements_enabled(Boolean annoucements_enabled) {
        this.annoucements_enabled = annoucements_enabled;
    }

    public Boolean getVoice_enabled() {
        return voice_enabled;
    }

    public void setVoice_enabled(Boolean voice_enabled) {
        this.voice_enabled = voice_enabled;
    }

    public Boolean getBeep_enabled() {
        return beep_enabled;
    }

    public void setBeep_enabled(Boolean beep_enabled) {
        this.beep_enabled = beep_enabled;
    }

    public Boolean getKeepscreenon() {
        return keepscreenon;
    }

    public void setKeepscreenon(Boolean keepscreenon) {
        this.keepscreenon = keepscreenon;
    }

    public Integer getNumlaunch() {
        return numlaunch;
    }

    public void setNumlaunch(Integer numlaunch) {
        // No range check: zero or negative counts are stored as given.
        this.numlaunch = numlaunch;
    }

    public Integer getStartedworkouts() {
        return startedworkouts;
    }

    public void setStartedworkouts(Integer startedworkouts) {
        this.startedworkouts = startedworkouts;
    }

    public Integer getCompletedworkouts() {
        return completedworkouts;
    }

    public void setCompletedworkouts(Integer completedworkouts) {
        this.completedworkouts = completedworkouts;
    }

    public Boolean getHasgonetorateapp() {
        return hasgonetorateapp;
    }

    public void setHasgonetorateapp(Boolean hasgonetorateapp) {
        this.hasgonetorateapp = hasgonetorateapp;
    }

    public Boolean getDontaskagain() {
        return dontaskagain;
    }

    public void setDontaskagain(Boolean dontaskagain) {
        this.dontaskagain = dontaskagain;
    }

    public Integer getVersion_code() {
        return version_code;
    }

    public void setVersion_code(Integer version_code) {
        this.version_code = version_code;
    }

    public java.util.Date getFirstimelaunched() {
        // Returns the same Date instance held in the field, not a new one.
        return firstimelaunched;
    }

    public void setFirstimelaunched(java.util.Date firstimelaunched) {
        // Stores the caller's Date instance itself, so later changes the caller makes to it show
        // through here.
        this.firstimelaunched = firstimelaunched;
    }

    public java.util.Date getLastimelaunched() {
        return lastimelaunched;
    }

    public void setLastimelaunched(java.util.Date lastimelaunched) {
        this.lastimelaunched = lastimelaunched;
    }

    public java.util.Date getLastimeasked() {
        return lastimeasked;
    }

    public void setLastimeasked(java.util.Date lastimeasked) {
        this.lastimeasked = lastimeasked;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfilepicurl() {
        return profilepicurl;
    }

    public void setProfilepicurl(String profilepicurl) {
        this.profilepicurl = profilepicurl;
    }

    public String getAlarms() {
        return alarms;
    }

    public void setAlarms(String alarms) {
        this.alarms = alarms;
    }

}
