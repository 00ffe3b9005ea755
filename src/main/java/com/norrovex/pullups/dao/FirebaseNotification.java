/*
 * Holds one row of the FIREBASE_NOTIFICATION table as plain mutable fields.
 * FirebaseNotificationDao fills it through the seven-argument constructor when reading and reads
 * it back through the getters when writing. Every field is a reference type, so each may be null,
 * and a null id marks an object that has not been inserted yet.
 */
package com.norrovex.pullups.dao;

import java.util.Date;

/**
 * Entity mapped to table "FIREBASE_NOTIFICATION".
 */
public class FirebaseNotification {

    private Long id;
    private String title;
    private String productname;
    private String message;
    private String url;
    private String imageurl;
    /**
     * Held and returned by reference, so changing the Date from getTimereceived changes this
     * entity too. It is saved as epoch milliseconds.
     */
    private java.util.Date timereceived;

    public FirebaseNotification() {
    }

    public FirebaseNotification(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the table's column order, which FirebaseNotificationDao.readEntity
     * relies on when passing cursor values positionally.
     */
    public FirebaseNotification(Long id, String title, String productname, String message, String url, String imageurl, java.util.Date timereceived) {
        this.id = id;
        this.title = title;
        this.productname = productname;
        this.message = message;
        this.url = url;
        this.imageurl = imageurl;
        this.timereceived = timereceived;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public java.util.Date getTimereceived() {
        return timereceived;
    }

    public void setTimereceived(java.util.Date timereceived) {
        this.timereceived = timereceived;
    }

}
