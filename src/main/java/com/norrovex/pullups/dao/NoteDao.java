/*
 * Maps Note objects to the NOTE table for greenDAO's AbstractDao. Unlike the other DAOs here, it
 * hands its DaoSession to each note it attaches, so notes can resolve their Exercise and run
 * delete, update and refresh on themselves. bindValues writes fields into a statement, leaving
 * NULL for null fields. readEntity builds new notes or refills existing ones from a cursor, and
 * updateKeyAfterInsert stores the new row id. Both Date fields are kept as epoch milliseconds, and
 * the Property ordinals, the createTable column order, the bind indices and the cursor positions
 * must change together.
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
 * DAO for table "NOTE".
*/
public class NoteDao extends AbstractDao<Note, Long> {

    public static final String TABLENAME = "NOTE";

    /**
     * Properties of entity Note.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A Long, as in Note, holding the referenced Exercise's _id.
         */
        public final static Property Exerciseid = new Property(1, Long.class, "exerciseid", false, "EXERCISEID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property Timecreated = new Property(4, java.util.Date.class, "timecreated", false, "TIMECREATED");
        public final static Property Timeupdated = new Property(5, java.util.Date.class, "timeupdated", false, "TIMEUPDATED");
    }

    /**
     * Set only by the two-argument constructor. It stays null with the one-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Notes attached by a DAO built this way receive a null session. Their getExercise, delete,
     * update and refresh then throw DaoException.
     */
    public NoteDao(DaoConfig config) {
        super(config);
    }
    
    public NoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running the create against an existing NOTE table does not throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // EXERCISEID is a plain INTEGER with no foreign-key clause, so SQLite does not check that
        // a matching Exercise row exists.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EXERCISEID\" INTEGER," + // 1: exerciseid
                "\"TITLE\" TEXT," + // 2: title
                "\"TEXT\" TEXT," + // 3: text
                "\"TIMECREATED\" INTEGER," + // 4: timecreated
                "\"TIMEUPDATED\" INTEGER);"); // 5: timeupdated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Note entity) {
        // Resets all parameters to NULL, so a null field here is stored as NULL rather than as a
        // value left from a previous bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long exerciseid = entity.getExerciseid();
        if (exerciseid != null) {
            // Bind index 2 matches ordinal 1. The value is the Exercise row id held by the note.
            stmt.bindLong(2, exerciseid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        java.util.Date timecreated = entity.getTimecreated();
        if (timecreated != null) {
            // Stored as milliseconds. For example, a Date with getTime() 2000 binds 2000, and
            // readEntity rebuilds new Date(2000).
            stmt.bindLong(5, timecreated.getTime());
        }
 
        java.util.Date timeupdated = entity.getTimeupdated();
        if (timeupdated != null) {
            stmt.bindLong(6, timeupdated.getTime());
        }
    }

    @Override
    protected void attachEntity(Note entity) {
        // The base attach runs first. The note then receives this DAO's session, which
        // __setDaoSession also uses to choose the NoteDao behind the note's delete, update and
        // refresh.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id. offset is the index of the note's first column in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Note readEntity(Cursor cursor, int offset) {
        // The constructor leaves the cached exercise and its resolved key null, so the first
        // getExercise call loads. With offset 0, exerciseid is read from column 1.
        Note entity = new Note( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // exerciseid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // timecreated
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // timeupdated
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Note entity, int offset) {
        // Leaves exercise and exercise__resolvedKey untouched. If the refreshed exerciseid differs
        // from the resolved key, the next getExercise reloads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExerciseid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimecreated(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setTimeupdated(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Note entity, long rowId) {
        // Writes the row id that SQLite assigned into the note, so later update, refresh and
        // delete calls address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Note entity) {
        // Null for a null note or for one never inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because Note has a setter for every column, which the refilling readEntity and
        // updateKeyAfterInsert use.
        return true;
    }
    
}
