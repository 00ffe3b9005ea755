/*
 * Holds one COMPANY_APP row, an id plus four text fields, read and written by CompanyAppDao
 * through its constructor and setters.
 */
package com.norrovex.pullups.dao;

/**
 * Entity mapped to table "COMPANY_APP".
 */
public class CompanyApp {

    /**
     * id is null until CompanyAppDao stores the row id after an insert; an id that is already set
     * is bound as the primary key.
     */
    private Long id;
    private String status;
    private String name;
    private String image;
    private String androidurl;

    public CompanyApp() {
    }

    public CompanyApp(Long id) {
        this.id = id;
    }

    /**
     * CompanyAppDao.readEntity calls this with the columns in table order, so the parameter order
     * must match the DAO's column indices.
     */
    public CompanyApp(Long id, String status, String name, String image, String androidurl) {
        this.id = id;
        this.status = status;
        this.name = name;
        this.image = image;
        this.androidurl = androidurl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAndroidurl() {
        return androidurl;
    }

    public void setAndroidurl(String androidurl) {
        this.androidurl = androidurl;
    }

}
