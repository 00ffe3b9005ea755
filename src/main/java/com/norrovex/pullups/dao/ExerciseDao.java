/*
 * Maps Exercise objects to rows of the EXERCISE table for greenDAO's AbstractDao, which calls the
 * hooks defined here. bindValues writes an entity's fields into a prepared statement. The two
 * readEntity methods build a new entity from a cursor or refill an existing one. readKey, getKey
 * and updateKeyAfterInsert handle the Long primary key. The Properties ordinals, the column order
 * in createTable, the bind indices (ordinal plus one) and the cursor positions (offset plus
 * ordinal) must stay in step, so adding or moving a column means changing all four together.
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
 * DAO for table "EXERCISE".
*/
public class ExerciseDao extends AbstractDao<Exercise, Long> {

    /**
     * Must match the name spelled out inside the quoted SQL of createTable and dropTable, which do
     * not read this constant.
     */
    public static final String TABLENAME = "EXERCISE";

    /**
     * Properties of entity Exercise.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name, and only Id has the key flag set. Ordinal 0 here means cursor column offset + 0
         * and bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Exerciseid = new Property(1, Integer.class, "exerciseid", false, "EXERCISEID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Targetmuscle = new Property(3, String.class, "targetmuscle", false, "TARGETMUSCLE");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        /**
         * Stored as INTEGER 1 or 0. The same mapping applies to Builtin and Unlocked.
         */
        public final static Property Favorite = new Property(5, Boolean.class, "favorite", false, "FAVORITE");
        public final static Property Currentbest = new Property(6, Integer.class, "currentbest", false, "CURRENTBEST");
        public final static Property Builtin = new Property(7, Boolean.class, "builtin", false, "BUILTIN");
        /**
         * Stored as an INTEGER of epoch milliseconds taken from Date.getTime().
         */
        public final static Property Date = new Property(8, java.util.Date.class, "date", false, "DATE");
        /**
         * Stored in a REAL column. It is bound as a double and read back with getFloat.
         */
        public final static Property Speed = new Property(9, Float.class, "speed", false, "SPEED");
        public final static Property Video_m = new Property(10, String.class, "video_m", false, "VIDEO_M");
        public final static Property Video_f = new Property(11, String.class, "video_f", false, "VIDEO_F");
        public final static Property Image_m = new Property(12, String.class, "image_m", false, "IMAGE_M");
        public final static Property Image_f = new Property(13, String.class, "image_f", false, "IMAGE_F");
        public final static Property Tempo = new Property(14, Integer.class, "tempo", false, "TEMPO");
        public final static Property Intensity = new Property(15, Integer.class, "intensity", false, "INTENSITY");
        public final static Property Startingposition = new Property(16, Integer.class, "startingposition", false, "STARTINGPOSITION");
        public final static Property Unlocked = new Property(17, Boolean.class, "unlocked", false, "UNLOCKED");
    }

    /**
     * Neither constructor keeps the session, and attachEntity is not overridden. Exercise objects
     * loaded here therefore receive no session from this class.
     */
    public ExerciseDao(DaoConfig config) {
        super(config);
    }
    
    public ExerciseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement starts "CREATE TABLE IF NOT EXISTS", so running it
        // against an existing table is not an error. With false, execSQL throws if the table is
        // already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Apart from the key, no column has NOT NULL, so any field may be stored as NULL, matching
        // the boxed types of the entity. _id is an INTEGER PRIMARY KEY, which SQLite treats as the
        // rowid. An insert with it left NULL therefore gets a new id, which updateKeyAfterInsert
        // copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"EXERCISE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EXERCISEID\" INTEGER," + // 1: exerciseid
                "\"NAME\" TEXT," + // 2: name
                "\"TARGETMUSCLE\" TEXT," + // 3: targetmuscle
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"FAVORITE\" INTEGER," + // 5: favorite
                "\"CURRENTBEST\" INTEGER," + // 6: currentbest
                "\"BUILTIN\" INTEGER," + // 7: builtin
                "\"DATE\" INTEGER," + // 8: date
                "\"SPEED\" REAL," + // 9: speed
                "\"VIDEO_M\" TEXT," + // 10: video_m
                "\"VIDEO_F\" TEXT," + // 11: video_f
                "\"IMAGE_M\" TEXT," + // 12: image_m
                "\"IMAGE_F\" TEXT," + // 13: image_f
                "\"TEMPO\" INTEGER," + // 14: tempo
                "\"INTENSITY\" INTEGER," + // 15: intensity
                "\"STARTINGPOSITION\" INTEGER," + // 16: startingposition
                "\"UNLOCKED\" INTEGER);"); // 17: unlocked
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXERCISE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Exercise entity) {
        // Resets every parameter to NULL first. A field that is null on this entity is then
        // written as NULL rather than keeping a value bound for an earlier entity on the same
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one more than the Property ordinal. A null id leaves
            // parameter 1 NULL, so SQLite assigns the row id on insert.
            stmt.bindLong(1, id);
        }
 
        Integer exerciseid = entity.getExerciseid();
        if (exerciseid != null) {
            stmt.bindLong(2, exerciseid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String targetmuscle = entity.getTargetmuscle();
        if (targetmuscle != null) {
            stmt.bindString(4, targetmuscle);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            // true binds 1 and false binds 0. readEntity turns any nonzero stored number back into
            // true.
            stmt.bindLong(6, favorite ? 1L: 0L);
        }
 
        Integer currentbest = entity.getCurrentbest();
        if (currentbest != null) {
            stmt.bindLong(7, currentbest);
        }
 
        Boolean builtin = entity.getBuiltin();
        if (builtin != null) {
            stmt.bindLong(8, builtin ? 1L: 0L);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as milliseconds. For example, a Date whose getTime() is 1000 binds 1000, and
            // readEntity rebuilds it as new Date(1000).
            stmt.bindLong(9, date.getTime());
        }
 
        Float speed = entity.getSpeed();
        if (speed != null) {
            // The float widens to double without loss, and getFloat in readEntity narrows it back,
            // so the same float value returns.
            stmt.bindDouble(10, speed);
        }
 
        String video_m = entity.getVideo_m();
        if (video_m != null) {
            stmt.bindString(11, video_m);
        }
 
        String video_f = entity.getVideo_f();
        if (video_f != null) {
            stmt.bindString(12, video_f);
        }
 
        String image_m = entity.getImage_m();
        if (image_m != null) {
            stmt.bindString(13, image_m);
        }
 
        String image_f = entity.getImage_f();
        if (image_f != null) {
            stmt.bindString(14, image_f);
        }
 
        Integer tempo = entity.getTempo();
        if (tempo != null) {
            stmt.bindLong(15, tempo);
        }
 
        Integer intensity = entity.getIntensity();
        if (intensity != null) {
            stmt.bindLong(16, intensity);
        }
 
        Integer startingposition = entity.getStartingposition();
        if (startingposition != null) {
            stmt.bindLong(17, startingposition);
        }
 
        Boolean unlocked = entity.getUnlocked();
        if (unlocked != null) {
            // Index 18 is the last of the eighteen columns and matches ordinal 17 of Unlocked.
            stmt.bindLong(18, unlocked ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of this table's first column in the cursor. It is 0 for a plain
        // query and larger when these columns follow another table's in a joined row. The isNull
        // test turns a NULL _id into null, since getLong alone gives no way to tell NULL apart.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Exercise readEntity(Cursor cursor, int offset) {
        // Arguments follow the all-fields constructor of Exercise in column order. With offset 2,
        // for example, id comes from column 2 and unlocked from column 19.
        Exercise entity = new Exercise( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // exerciseid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // targetmuscle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // favorite
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // currentbest
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // builtin
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // date
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // speed
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // video_m
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // video_f
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // image_m
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // image_f
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // tempo
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // intensity
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // startingposition
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0 // unlocked
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Exercise entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same null and type
        // conversions as the constructor form. Holders of that instance then see the row's current
        // values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExerciseid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTargetmuscle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFavorite(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setCurrentbest(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setBuiltin(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setSpeed(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setVideo_m(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVideo_f(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setImage_m(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setImage_f(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTempo(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setIntensity(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setStartingposition(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setUnlocked(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Exercise entity, long rowId) {
        // rowId is the value SQLite gave the inserted row's _id. Writing it into the entity lets a
        // later update, refresh or delete address that same row, and the returned value serves as
        // the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Exercise entity) {
        // A null entity gives null instead of throwing. An entity that was never inserted and has
        // no id also gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true because Exercise has setters for every column, which updateKeyAfterInsert
        // and the refilling readEntity call.
        return true;
    }
    
}
