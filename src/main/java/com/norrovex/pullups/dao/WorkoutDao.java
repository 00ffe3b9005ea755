/*
 * Maps rows of the WORKOUT table to Workout objects on top of greenDAO's AbstractDao, using each
 * column's position. The Properties ordinals fix the column positions and createTable declares the
 * columns in that order. bindValues writes at index ordinal+1, and the readers read at
 * offset+ordinal. Booleans are stored as 0/1 integers, the date as epoch milliseconds and null
 * fields as SQL NULL. The DAO also keeps its DaoSession and hands it to each entity it attaches,
 * which lets a Workout resolve its challenge and exercise list and run its own delete, update and
 * refresh.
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
 * DAO for table "WORKOUT".
*/
public class WorkoutDao extends AbstractDao<Workout, Long> {

    /**
     * The SQL strings below repeat this table name literally, so a rename has to change them as
     * well as this constant.
     */
    public static final String TABLENAME = "WORKOUT";

    /**
     * Properties of entity Workout.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 marks the key. Its "_id" column is INTEGER PRIMARY KEY, so SQLite assigns it
         * when an insert leaves it unbound.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Intensity = new Property(2, String.class, "intensity", false, "INTENSITY");
        /**
         * Each ordinal is the cursor offset the readers use and one less than the bind index. Here
         * ordinal 3 is read at offset+3 and bound at index 4.
         */
        public final static Property Unlocked = new Property(3, Boolean.class, "unlocked", false, "UNLOCKED");
        public final static Property Custom = new Property(4, Boolean.class, "custom", false, "CUSTOM");
        public final static Property Fromchallenge = new Property(5, Boolean.class, "fromchallenge", false, "FROMCHALLENGE");
        /**
         * Stored as a plain INTEGER. The DDL declares no foreign-key constraint, so the link to a
         * Challenge is followed only in Workout.getChallenge.
         */
        public final static Property Challengeid = new Property(6, Long.class, "challengeid", false, "CHALLENGEID");
        public final static Property Challengedaynumber = new Property(7, Integer.class, "challengedaynumber", false, "CHALLENGEDAYNUMBER");
        public final static Property Customworkoutid = new Property(8, Long.class, "customworkoutid", false, "CUSTOMWORKOUTID");
        public final static Property Date = new Property(9, java.util.Date.class, "date", false, "DATE");
        public final static Property Formateddate = new Property(10, String.class, "formateddate", false, "FORMATEDDATE");
        public final static Property Started = new Property(11, Boolean.class, "started", false, "STARTED");
        public final static Property Completed = new Property(12, Boolean.class, "completed", false, "COMPLETED");
        /**
         * Stored and read back as a raw long. No unit conversion happens in this DAO.
         */
        public final static Property Chronotimeelapsed = new Property(13, Long.class, "chronotimeelapsed", false, "CHRONOTIMEELAPSED");
        public final static Property Duration = new Property(14, String.class, "duration", false, "DURATION");
        public final static Property Uploaded = new Property(15, Boolean.class, "uploaded", false, "UPLOADED");
        public final static Property Haschanged = new Property(16, Boolean.class, "haschanged", false, "HASCHANGED");
        /**
         * Ordinal 17 is the last one and binds at index 18. A new property needs ordinal 18 and
         * matching additions to createTable, bindValues and both readers.
         */
        public final static Property Repeatdays = new Property(17, String.class, "repeatdays", false, "REPEATDAYS");
    }

    /**
     * Stays null when the DAO is built with the one-argument constructor. attachEntity then hands
     * entities a null session, and they remain detached.
     */
    private DaoSession daoSession;

    public WorkoutDao(DaoConfig config) {
        super(config);
    }
    
    public WorkoutDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // This stored session is the one attachEntity gives to every Workout.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS "WORKOUT"
        // (...), so a repeated call does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals, because the readers use
        // positions. Booleans and the date are declared INTEGER to hold 0/1 and milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"WORKOUT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"INTENSITY\" TEXT," + // 2: intensity
                "\"UNLOCKED\" INTEGER," + // 3: unlocked
                "\"CUSTOM\" INTEGER," + // 4: custom
                "\"FROMCHALLENGE\" INTEGER," + // 5: fromchallenge
                "\"CHALLENGEID\" INTEGER," + // 6: challengeid
                "\"CHALLENGEDAYNUMBER\" INTEGER," + // 7: challengedaynumber
                "\"CUSTOMWORKOUTID\" INTEGER," + // 8: customworkoutid
                "\"DATE\" INTEGER," + // 9: date
                "\"FORMATEDDATE\" TEXT," + // 10: formateddate
                "\"STARTED\" INTEGER," + // 11: started
                "\"COMPLETED\" INTEGER," + // 12: completed
                "\"CHRONOTIMEELAPSED\" INTEGER," + // 13: chronotimeelapsed
                "\"DURATION\" TEXT," + // 14: duration
                "\"UPLOADED\" INTEGER," + // 15: uploaded
                "\"HASCHANGED\" INTEGER," + // 16: haschanged
                "\"REPEATDAYS\" TEXT);"); // 17: repeatdays
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL fail. With true, the
        // call does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORKOUT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Workout entity) {
        // The statement is reused across entities, so clearing first makes every field skipped
        // below for being null store NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves index 1 unbound, so SQLite assigns a new row id on insert.
        // updateKeyAfterInsert copies it back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String intensity = entity.getIntensity();
        if (intensity != null) {
            stmt.bindString(3, intensity);
        }
 
        Boolean unlocked = entity.getUnlocked();
        if (unlocked != null) {
            // true is written as 1L and false as 0L. The readers map any non-zero value back to
            // true.
            stmt.bindLong(4, unlocked ? 1L: 0L);
        }
 
        Boolean custom = entity.getCustom();
        if (custom != null) {
            stmt.bindLong(5, custom ? 1L: 0L);
        }
 
        Boolean fromchallenge = entity.getFromchallenge();
        if (fromchallenge != null) {
            stmt.bindLong(6, fromchallenge ? 1L: 0L);
        }
 
        Long challengeid = entity.getChallengeid();
        if (challengeid != null) {
            // Written as a plain number. Nothing here checks that a Challenge with that id exists.
            stmt.bindLong(7, challengeid);
        }
 
        Integer challengedaynumber = entity.getChallengedaynumber();
        if (challengedaynumber != null) {
            // The Integer is unboxed and widened to long for binding, and it is read back with
            // getInt.
            stmt.bindLong(8, challengedaynumber);
        }
 
        Long customworkoutid = entity.getCustomworkoutid();
        if (customworkoutid != null) {
            stmt.bindLong(9, customworkoutid);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // getTime gives epoch milliseconds, the form readEntity turns back into a Date.
            stmt.bindLong(10, date.getTime());
        }
 
        String formateddate = entity.getFormateddate();
        if (formateddate != null) {
            stmt.bindString(11, formateddate);
        }
 
        Boolean started = entity.getStarted();
        if (started != null) {
            stmt.bindLong(12, started ? 1L: 0L);
        }
 
        Boolean completed = entity.getCompleted();
        if (completed != null) {
            stmt.bindLong(13, completed ? 1L: 0L);
        }
 
        Long chronotimeelapsed = entity.getChronotimeelapsed();
        if (chronotimeelapsed != null) {
            stmt.bindLong(14, chronotimeelapsed);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(15, duration);
        }
 
        Boolean uploaded = entity.getUploaded();
        if (uploaded != null) {
            stmt.bindLong(16, uploaded ? 1L: 0L);
        }
 
        Boolean haschanged = entity.getHaschanged();
        if (haschanged != null) {
            stmt.bindLong(17, haschanged ? 1L: 0L);
        }
 
        String repeatdays = entity.getRepeatdays();
        if (repeatdays != null) {
            // Index 18 is the last placeholder, matching REPEATDAYS as the 18th column in
            // createTable.
            stmt.bindString(18, repeatdays);
        }
    }

    @Override
    protected void attachEntity(Workout entity) {
        // The superclass step runs first, then the session is handed over. Every entity attached
        // through this DAO can therefore load its relations, unless the DAO was built without a
        // session, in which case the entity is given null and stays detached.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only column offset+0 is read, so the key can be found when the WORKOUT columns begin
        // partway into a wider cursor. A NULL id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Workout readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so an unset field comes back as null rather
        // than as a number from the getter. The arguments follow the Workout constructor's
        // parameter order.
        Workout entity = new Workout( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // intensity
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // unlocked
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // custom
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // fromchallenge
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // challengeid
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // challengedaynumber
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // customworkoutid
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // date
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // formateddate
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // started
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // completed
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // chronotimeelapsed
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // duration
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // uploaded
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // haschanged
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // repeatdays
        );
        // Returns a new, unattached instance. The session is handed over separately through
        // attachEntity.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Workout entity, int offset) {
        // Overwrites every field, id included, and writes null where the column is NULL. The
        // cached exercise list is not touched, while a changed challengeid makes getChallenge
        // reload on its next call.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIntensity(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnlocked(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setCustom(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setFromchallenge(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setChallengeid(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setChallengedaynumber(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCustomworkoutid(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        // Milliseconds become a new Date, for example 60000 becomes one minute after the epoch.
        // NULL stays null.
        entity.setDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setFormateddate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStarted(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setCompleted(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setChronotimeelapsed(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setDuration(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUploaded(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setHaschanged(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setRepeatdays(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Workout entity, long rowId) {
        // rowId is the id SQLite reports for the inserted row. Storing it in the entity lets later
        // updates, deletes and relation queries use it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Workout entity) {
        // A null entity gives null instead of throwing, as does an entity whose id is unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows the inherited update operations, which Workout.update() relies on.
        return true;
    }
    
}
