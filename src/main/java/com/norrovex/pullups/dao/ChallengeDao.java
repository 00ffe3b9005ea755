/*
 * Maps Challenge objects to rows of the CHALLENGE table and back. createTable and dropTable manage
 * the table. bindValues writes an entity's fields into a reused statement in column order, and the
 * two readEntity methods read a cursor row, starting at a given column offset, into a new or an
 * existing Challenge. A null field is left unbound, so it is stored as NULL, and it is read back
 * as null. Booleans are stored as 0/1 integers and dates as millisecond longs. The session passed
 * to the constructor is handed to each entity when it is attached.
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
 * DAO for table "CHALLENGE".
*/
public class ChallengeDao extends AbstractDao<Challenge, Long> {

    /**
     * Must match the quoted table name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "CHALLENGE";

    /**
     * Properties of entity Challenge.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position. readEntity reads the column at offset plus
         * this number, and bindValues binds it at this number plus one, so reordering the columns
         * means changing all three places together. Id is the only primary key and maps to the
         * column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Target = new Property(3, Integer.class, "target", false, "TARGET");
        public final static Property Length = new Property(4, Integer.class, "length", false, "LENGTH");
        public final static Property Min = new Property(5, Integer.class, "min", false, "MIN");
        public final static Property Max = new Property(6, Integer.class, "max", false, "MAX");
        public final static Property Progresstype = new Property(7, String.class, "progresstype", false, "PROGRESSTYPE");
        /**
         * Boolean properties are kept in INTEGER columns as 0 or 1, and any nonzero value reads
         * back as true.
         */
        public final static Property Started = new Property(8, Boolean.class, "started", false, "STARTED");
        public final static Property Completed = new Property(9, Boolean.class, "completed", false, "COMPLETED");
        public final static Property Dayscompleted = new Property(10, Integer.class, "dayscompleted", false, "DAYSCOMPLETED");
        /**
         * Date properties are kept in INTEGER columns as milliseconds from Date.getTime().
         */
        public final static Property Startdate = new Property(11, java.util.Date.class, "startdate", false, "STARTDATE");
        public final static Property Currentdate = new Property(12, java.util.Date.class, "currentdate", false, "CURRENTDATE");
        public final static Property Daynumber = new Property(13, Integer.class, "daynumber", false, "DAYNUMBER");
        public final static Property Intensity = new Property(14, String.class, "intensity", false, "INTENSITY");
        public final static Property Image_m = new Property(15, String.class, "image_m", false, "IMAGE_M");
        public final static Property Image_f = new Property(16, String.class, "image_f", false, "IMAGE_F");
        public final static Property Unlocked = new Property(17, Boolean.class, "unlocked", false, "UNLOCKED");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity then passes null to the entity.
     */
    private DaoSession daoSession;


    public ChallengeDao(DaoConfig config) {
        super(config);
    }
    
    public ChallengeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "CHALLENGE" (...), so
        // running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals and the bind and read indexes.
        // Since _id is INTEGER PRIMARY KEY, SQLite fills it with the rowid when an insert leaves
        // it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CHALLENGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"TARGET\" INTEGER," + // 3: target
                "\"LENGTH\" INTEGER," + // 4: length
                "\"MIN\" INTEGER," + // 5: min
                "\"MAX\" INTEGER," + // 6: max
                "\"PROGRESSTYPE\" TEXT," + // 7: progresstype
                "\"STARTED\" INTEGER," + // 8: started
                "\"COMPLETED\" INTEGER," + // 9: completed
                "\"DAYSCOMPLETED\" INTEGER," + // 10: dayscompleted
                "\"STARTDATE\" INTEGER," + // 11: startdate
                "\"CURRENTDATE\" INTEGER," + // 12: currentdate
                "\"DAYNUMBER\" INTEGER," + // 13: daynumber
                "\"INTENSITY\" TEXT," + // 14: intensity
                "\"IMAGE_M\" TEXT," + // 15: image_m
                "\"IMAGE_F\" TEXT," + // 16: image_f
                "\"UNLOCKED\" INTEGER);"); // 17: unlocked
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // For example, ifExists true yields DROP TABLE IF EXISTS "CHALLENGE". With false, execSQL
        // throws SQLException when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHALLENGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Challenge entity) {
        // The statement is reused across entities, and null fields skip their bind. Without
        // clearing, a value bound for the previous entity would stay in place. Cleared parameters
        // bind as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so column 0 (_id) binds at index 1. A null id leaves
            // it NULL, and the insert gets a new rowid.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        Integer target = entity.getTarget();
        if (target != null) {
            // The Integer is unboxed and widened to long, since SQLiteStatement only binds
            // integers as long.
            stmt.bindLong(4, target);
        }
 
        Integer length = entity.getLength();
        if (length != null) {
            stmt.bindLong(5, length);
        }
 
        Integer min = entity.getMin();
        if (min != null) {
            stmt.bindLong(6, min);
        }
 
        Integer max = entity.getMax();
        if (max != null) {
            stmt.bindLong(7, max);
        }
 
        String progresstype = entity.getProgresstype();
        if (progresstype != null) {
            stmt.bindString(8, progresstype);
        }
 
        Boolean started = entity.getStarted();
        if (started != null) {
            // true binds 1 and false binds 0. readEntity turns any nonzero value back into true.
            stmt.bindLong(9, started ? 1L: 0L);
        }
 
        Boolean completed = entity.getCompleted();
        if (completed != null) {
            stmt.bindLong(10, completed ? 1L: 0L);
        }
 
        Integer dayscompleted = entity.getDayscompleted();
        if (dayscompleted != null) {
            stmt.bindLong(11, dayscompleted);
        }
 
        java.util.Date startdate = entity.getStartdate();
        if (startdate != null) {
            // Stores the Date as milliseconds since the epoch. For example, new Date(1500L) binds
            // 1500, and readEntity rebuilds it with new Date(1500L).
            stmt.bindLong(12, startdate.getTime());
        }
 
        java.util.Date currentdate = entity.getCurrentdate();
        if (currentdate != null) {
            stmt.bindLong(13, currentdate.getTime());
        }
 
        Integer daynumber = entity.getDaynumber();
        if (daynumber != null) {
            stmt.bindLong(14, daynumber);
        }
 
        String intensity = entity.getIntensity();
        if (intensity != null) {
            stmt.bindString(15, intensity);
        }
 
        String image_m = entity.getImage_m();
        if (image_m != null) {
            stmt.bindString(16, image_m);
        }
 
        String image_f = entity.getImage_f();
        if (image_f != null) {
            stmt.bindString(17, image_f);
        }
 
        Boolean unlocked = entity.getUnlocked();
        if (unlocked != null) {
            stmt.bindLong(18, unlocked ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(Challenge entity) {
        // Runs the base attach first, then gives the entity this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. For example, with offset 5, _id is read from cursor column 5,
        // so a joined row can hold this table's columns after another table's.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Challenge readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the column order, from 0 to 17. Each NULL column
        // becomes null rather than 0 or false.
        Challenge entity = new Challenge( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // target
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // length
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // min
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // max
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // progresstype
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // started
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // completed
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // dayscompleted
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // startdate
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // currentdate
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // daynumber
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // intensity
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // image_m
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // image_f
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0 // unlocked
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Challenge entity, int offset) {
        // Refreshes an existing instance in place. Every field is overwritten, and a NULL column
        // sets that field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTarget(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLength(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMin(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMax(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setProgresstype(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStarted(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setCompleted(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setDayscompleted(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setStartdate(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setCurrentdate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setDaynumber(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setIntensity(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setImage_m(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setImage_f(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUnlocked(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Challenge entity, long rowId) {
        // Writes the row id assigned by the insert back into the entity, so later updates and
        // deletes find its row. The same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Challenge entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows existing CHALLENGE rows to be updated through this DAO.
        return true;
    }
    
}
