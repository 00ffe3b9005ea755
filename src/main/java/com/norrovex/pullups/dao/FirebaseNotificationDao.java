/*
 * Moves FirebaseNotification objects between Java and the FIREBASE_NOTIFICATION table for
 * greenDAO's AbstractDao, which drives these hooks. bindValues serves inserts and updates,
 * readEntity and readKey serve query results, and updateKeyAfterInsert stores the new row id. Text
 * fields map to TEXT columns and timereceived to an INTEGER of epoch milliseconds. The Property
 * ordinals, the createTable column order, the 1-based bind indices and the cursor positions must
 * change together.
 */
package com.norrovex.pullups.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "FIREBASE_NOTIFICATION".
*/
public class FirebaseNotificationDao extends AbstractDao<FirebaseNotification, Long> {

    public static final String TABLENAME = "FIREBASE_NOTIFICATION";

    /**
     * Properties of entity FirebaseNotification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id has the primary-key flag set. Ordinal 6 for Timereceived means cursor column
         * offset + 6 and bind index 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Productname = new Property(2, String.class, "productname", false, "PRODUCTNAME");
        public final static Property Message = new Property(3, String.class, "message", false, "MESSAGE");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Imageurl = new Property(5, String.class, "imageurl", false, "IMAGEURL");
        public final static Property Timereceived = new Property(6, java.util.Date.class, "timereceived", false, "TIMERECEIVED");
    }

    public FirebaseNotificationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; entities read here are not given it.
     */
    public FirebaseNotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the create can run again on an existing table without execSQL
        // throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an INTEGER PRIMARY KEY, so an insert that leaves it unbound gets a fresh row id.
        // Every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"FIREBASE_NOTIFICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"PRODUCTNAME\" TEXT," + // 2: productname
                "\"MESSAGE\" TEXT," + // 3: message
                "\"URL\" TEXT," + // 4: url
                "\"IMAGEURL\" TEXT," + // 5: imageurl
                "\"TIMERECEIVED\" INTEGER);"); // 6: timereceived
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FIREBASE_NOTIFICATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FirebaseNotification entity) {
        // Resets all parameters to NULL first. Fields that are null here are then written as NULL
        // rather than keeping values from an earlier bind on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind index is ordinal plus one. A null id leaves the key for SQLite to assign.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String productname = entity.getProductname();
        if (productname != null) {
            stmt.bindString(3, productname);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(6, imageurl);
        }
 
        java.util.Date timereceived = entity.getTimereceived();
        if (timereceived != null) {
            // Stored as getTime() milliseconds. For example, 5000 binds 5000, and readEntity
            // rebuilds it as new Date(5000).
            stmt.bindLong(7, timereceived.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id. offset is the index of this table's first column in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FirebaseNotification readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order. With offset 0, title is column 1 and
        // timereceived is column 6.
        FirebaseNotification entity = new FirebaseNotification( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // productname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // message
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageurl
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // timereceived
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FirebaseNotification entity, int offset) {
        // Updates the given instance in place, using the same null checks and conversions as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProductname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageurl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimereceived(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FirebaseNotification entity, long rowId) {
        // Copies the inserted row's id into the entity so that later updates and deletes target
        // that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FirebaseNotification entity) {
        // Gives null for a null entity or for one that has not been inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because every column has a setter, which the in-place readEntity and
        // updateKeyAfterInsert use.
        return true;
    }
    
}
