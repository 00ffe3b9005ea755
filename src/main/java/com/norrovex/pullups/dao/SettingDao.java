/*
 * Maps rows of the SETTING table to Setting objects on top of greenDAO's AbstractDao, using each
 * column's position rather than its name. The Properties ordinals fix the column positions, and
 * createTable declares the columns in that same order. bindValues writes an entity into a prepared
 * statement at index ordinal+1, and the two readEntity methods read a cursor row back at
 * offset+ordinal. Booleans are stored as 0/1 integers, dates as epoch milliseconds and null fields
 * as SQL NULL, so every field keeps its null state both ways. Inserts get the SQLite row id
 * written back into the entity. Unlike WorkoutDao, it keeps no session and attaches none to its
 * entities.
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
 * DAO for table "SETTING".
*/
public class SettingDao extends AbstractDao<Setting, Long> {

    /**
     * The SQL strings below repeat this table name literally, so a rename has to change them as
     * well as this constant.
     */
    public static final String TABLENAME = "SETTING";

    /**
     * Properties of entity Setting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true primary-key flag make this the key. Its column "_id" is declared
         * INTEGER PRIMARY KEY, so SQLite treats it as the row id and fills it in when an insert
         * leaves it unbound.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each ordinal is both the cursor offset the readers use and one less than the bind index
         * in bindValues. For example, ordinal 1 here is read at offset+1 and bound at index 2, so
         * reordering entries breaks both mappings at once.
         */
        public final static Property Unlocked = new Property(1, Boolean.class, "unlocked", false, "UNLOCKED");
        public final static Property Isloggedin = new Property(2, Boolean.class, "isloggedin", false, "ISLOGGEDIN");
        /**
         * String properties are stored as TEXT exactly as given, with no trimming or conversion in
         * this DAO.
         */
        public final static Property Username = new Property(3, String.class, "username", false, "USERNAME");
        public final static Property Weight = new Property(4, String.class, "weight", false, "WEIGHT");
        public final static Property Dob = new Property(5, String.class, "dob", false, "DOB");
        public final static Property Gender = new Property(6, String.class, "gender", false, "GENDER");
        /**
         * Like every Boolean property here, this lives in an INTEGER column as 1 or 0 and reads
         * back as true for any non-zero value.
         */
        public final static Property Allowgoogletracking = new Property(7, Boolean.class, "allowgoogletracking", false, "ALLOWGOOGLETRACKING");
        public final static Property Shouldshowdemo = new Property(8, Boolean.class, "shouldshowdemo", false, "SHOULDSHOWDEMO");
        public final static Property Annoucements_enabled = new Property(9, Boolean.class, "annoucements_enabled", false, "ANNOUCEMENTS_ENABLED");
        public final static Property Voice_enabled = new Property(10, Boolean.class, "voice_enabled", false, "VOICE_ENABLED");
        public final static Property Beep_enabled = new Property(11, Boolean.class, "beep_enabled", false, "BEEP_ENABLED");
        public final static Property Keepscreenon = new Property(12, Boolean.class, "keepscreenon", false, "KEEPSCREENON");
        /**
         * Integer properties are bound as longs but read with getInt, so a stored value only
         * round-trips unchanged while it fits in an int.
         */
        public final static Property Numlaunch = new Property(13, Integer.class, "numlaunch", false, "NUMLAUNCH");
        public final static Property Startedworkouts = new Property(14, Integer.class, "startedworkouts", false, "STARTEDWORKOUTS");
        public final static Property Completedworkouts = new Property(15, Integer.class, "completedworkouts", false, "COMPLETEDWORKOUTS");
        public final static Property Hasgonetorateapp = new Property(16, Boolean.class, "hasgonetorateapp", false, "HASGONETORATEAPP");
        public final static Property Dontaskagain = new Property(17, Boolean.class, "dontaskagain", false, "DONTASKAGAIN");
        public final static Property Version_code = new Property(18, Integer.class, "version_code", false, "VERSION_CODE");
        /**
         * Date properties are stored as the long from Date.getTime(). A date of 1500 ms is written
         * as 1500 and read back as new Date(1500).
         */
        public final static Property Firstimelaunched = new Property(19, java.util.Date.class, "firstimelaunched", false, "FIRSTIMELAUNCHED");
        public final static Property Lastimelaunched = new Property(20, java.util.Date.class, "lastimelaunched", false, "LASTIMELAUNCHED");
        public final static Property Lastimeasked = new Property(21, java.util.Date.class, "lastimeasked", false, "LASTIMEASKED");
        public final static Property Accesstoken = new Property(22, String.class, "accesstoken", false, "ACCESSTOKEN");
        public final static Property Userid = new Property(23, String.class, "userid", false, "USERID");
        public final static Property Email = new Property(24, String.class, "email", false, "EMAIL");
        public final static Property Profilepicurl = new Property(25, String.class, "profilepicurl", false, "PROFILEPICURL");
        /**
         * Ordinal 26 binds at index 27, the highest index bindValues uses. A new property has to
         * take ordinal 27 and be added in the same position to createTable, bindValues and both
         * readers.
         */
        public final static Property Alarms = new Property(26, String.class, "alarms", false, "ALARMS");
    }

    /**
     * Builds the DAO from the table configuration alone.
     */
    public SettingDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is only passed to the superclass. This class does not store it and has no
     * attachEntity override, so Setting objects are never handed a session here.
     */
    public SettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS "SETTING"
        // (...). A repeated call is then a no-op instead of an SQL error on the existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals, because readEntity reads by
        // position. Booleans and dates are declared INTEGER because that is the form bindValues
        // writes them in.
        db.execSQL("CREATE TABLE " + constraint + "\"SETTING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UNLOCKED\" INTEGER," + // 1: unlocked
                "\"ISLOGGEDIN\" INTEGER," + // 2: isloggedin
                "\"USERNAME\" TEXT," + // 3: username
                "\"WEIGHT\" TEXT," + // 4: weight
                "\"DOB\" TEXT," + // 5: dob
                "\"GENDER\" TEXT," + // 6: gender
                "\"ALLOWGOOGLETRACKING\" INTEGER," + // 7: allowgoogletracking
                "\"SHOULDSHOWDEMO\" INTEGER," + // 8: shouldshowdemo
                "\"ANNOUCEMENTS_ENABLED\" INTEGER," + // 9: annoucements_enabled
                "\"VOICE_ENABLED\" INTEGER," + // 10: voice_enabled
                "\"BEEP_ENABLED\" INTEGER," + // 11: beep_enabled
                "\"KEEPSCREENON\" INTEGER," + // 12: keepscreenon
                "\"NUMLAUNCH\" INTEGER," + // 13: numlaunch
                "\"STARTEDWORKOUTS\" INTEGER," + // 14: startedworkouts
                "\"COMPLETEDWORKOUTS\" INTEGER," + // 15: completedworkouts
                "\"HASGONETORATEAPP\" INTEGER," + // 16: hasgonetorateapp
                "\"DONTASKAGAIN\" INTEGER," + // 17: dontaskagain
                "\"VERSION_CODE\" INTEGER," + // 18: version_code
                "\"FIRSTIMELAUNCHED\" INTEGER," + // 19: firstimelaunched
                "\"LASTIMELAUNCHED\" INTEGER," + // 20: lastimelaunched
                "\"LASTIMEASKED\" INTEGER," + // 21: lastimeasked
                "\"ACCESSTOKEN\" TEXT," + // 22: accesstoken
                "\"USERID\" TEXT," + // 23: userid
                "\"EMAIL\" TEXT," + // 24: email
                "\"PROFILEPICURL\" TEXT," + // 25: profilepicurl
                "\"ALARMS\" TEXT);"); // 26: alarms
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL fail. With true, the
        // call is a no-op in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SETTING\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Setting entity) {
        // Clearing first matters because the same statement is reused from one entity to the next.
        // Any field skipped below for being null then stores NULL rather than a value left over
        // from the previous entity.
        stmt.clearBindings();
 
        // A null id leaves index 1 unbound, so NULL goes into the INTEGER PRIMARY KEY and SQLite
        // picks a fresh row id. updateKeyAfterInsert then copies that id into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Boolean unlocked = entity.getUnlocked();
        if (unlocked != null) {
            // true is written as 1L and false as 0L. The readers treat any non-zero value as true,
            // so only 0 means false.
            stmt.bindLong(2, unlocked ? 1L: 0L);
        }
 
        Boolean isloggedin = entity.getIsloggedin();
        if (isloggedin != null) {
            stmt.bindLong(3, isloggedin ? 1L: 0L);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }
 
        String weight = entity.getWeight();
        if (weight != null) {
            stmt.bindString(5, weight);
        }
 
        String dob = entity.getDob();
        if (dob != null) {
            stmt.bindString(6, dob);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(7, gender);
        }
 
        Boolean allowgoogletracking = entity.getAllowgoogletracking();
        if (allowgoogletracking != null) {
            stmt.bindLong(8, allowgoogletracking ? 1L: 0L);
        }
 
        Boolean shouldshowdemo = entity.getShouldshowdemo();
        if (shouldshowdemo != null) {
            stmt.bindLong(9, shouldshowdemo ? 1L: 0L);
        }
 
        Boolean annoucements_enabled = entity.getAnnoucements_enabled();
        if (annoucements_enabled != null) {
            stmt.bindLong(10, annoucements_enabled ? 1L: 0L);
        }
 
        Boolean voice_enabled = entity.getVoice_enabled();
        if (voice_enabled != null) {
            stmt.bindLong(11, voice_enabled ? 1L: 0L);
        }
 
        Boolean beep_enabled = entity.getBeep_enabled();
        if (beep_enabled != null) {
            stmt.bindLong(12, beep_enabled ? 1L: 0L);
        }
 
        Boolean keepscreenon = entity.getKeepscreenon();
        if (keepscreenon != null) {
            stmt.bindLong(13, keepscreenon ? 1L: 0L);
        }
 
        Integer numlaunch = entity.getNumlaunch();
        if (numlaunch != null) {
            // The Integer is unboxed and widened to long for bindLong, and it comes back through
            // getInt.
            stmt.bindLong(14, numlaunch);
        }
 
        Integer startedworkouts = entity.getStartedworkouts();
        if (startedworkouts != null) {
            stmt.bindLong(15, startedworkouts);
        }
 
        Integer completedworkouts = entity.getCompletedworkouts();
        if (completedworkouts != null) {
            stmt.bindLong(16, completedworkouts);
        }
 
        Boolean hasgonetorateapp = entity.getHasgonetorateapp();
        if (hasgonetorateapp != null) {
            stmt.bindLong(17, hasgonetorateapp ? 1L: 0L);
        }
 
        Boolean dontaskagain = entity.getDontaskagain();
        if (dontaskagain != null) {
            stmt.bindLong(18, dontaskagain ? 1L: 0L);
        }
 
        Integer version_code = entity.getVersion_code();
        if (version_code != null) {
            stmt.bindLong(19, version_code);
        }
 
        java.util.Date firstimelaunched = entity.getFirstimelaunched();
        if (firstimelaunched != null) {
            // getTime yields milliseconds since the epoch, which is the only form the INTEGER
            // column holds. readEntity rebuilds the Date from that same number.
            stmt.bindLong(20, firstimelaunched.getTime());
        }
 
        java.util.Date lastimelaunched = entity.getLastimelaunched();
        if (lastimelaunched != null) {
            stmt.bindLong(21, lastimelaunched.getTime());
        }
 
        java.util.Date lastimeasked = entity.getLastimeasked();
        if (lastimeasked != null) {
            stmt.bindLong(22, lastimeasked.getTime());
        }
 
        String accesstoken = entity.getAccesstoken();
        if (accesstoken != null) {
            stmt.bindString(23, accesstoken);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(24, userid);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(25, email);
        }
 
        String profilepicurl = entity.getProfilepicurl();
        if (profilepicurl != null) {
            stmt.bindString(26, profilepicurl);
        }
 
        String alarms = entity.getAlarms();
        if (alarms != null) {
            // Index 27 is the last placeholder, which lines up ALARMS as the 27th column declared
            // in createTable.
            stmt.bindString(27, alarms);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only column offset+0 is read, so the key can be found even when the SETTING columns
        // start partway through a wider cursor. A NULL id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Setting readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull before its getter, so an unset field comes back as
        // null rather than as whatever a numeric getter returns for NULL. The arguments follow the
        // Setting constructor's parameter order, which must match the column order.
        Setting entity = new Setting( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // unlocked
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isloggedin
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // username
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // weight
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dob
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // gender
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // allowgoogletracking
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // shouldshowdemo
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // annoucements_enabled
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // voice_enabled
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // beep_enabled
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // keepscreenon
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // numlaunch
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // startedworkouts
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // completedworkouts
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // hasgonetorateapp
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // dontaskagain
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // version_code
            cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)), // firstimelaunched
            cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)), // lastimelaunched
            cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)), // lastimeasked
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // accesstoken
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // userid
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // email
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // profilepicurl
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // alarms
        );
        // Each call returns a new instance. The overload below refills an existing one instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Setting entity, int offset) {
        // Overwrites every field, the id included, and writes null wherever the column is NULL, so
        // no earlier value in the entity survives the call.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // The column is read as a short and compared with zero: a stored 1 gives true, a 0 gives
        // false, and any other non-zero value also gives true.
        entity.setUnlocked(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setIsloggedin(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setUsername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWeight(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDob(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGender(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAllowgoogletracking(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setShouldshowdemo(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setAnnoucements_enabled(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setVoice_enabled(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setBeep_enabled(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setKeepscreenon(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        // Read as an int to match the Integer field. Values were bound as longs, so only values
        // within int range come back unchanged.
        entity.setNumlaunch(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setStartedworkouts(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setCompletedworkouts(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setHasgonetorateapp(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setDontaskagain(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setVersion_code(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        // The stored milliseconds become a new Date, for example 86400000 becomes one day after
        // the epoch. NULL stays null rather than becoming the epoch.
        entity.setFirstimelaunched(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
        entity.setLastimelaunched(cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)));
        entity.setLastimeasked(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        entity.setAccesstoken(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setUserid(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setEmail(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setProfilepicurl(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // ALARMS sits at offset+26, the last column, matching bind index 27.
        entity.setAlarms(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Setting entity, long rowId) {
        // rowId is the row id SQLite reports for the insert, which is the new key when the id was
        // left unbound. Storing it in the entity lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Setting entity) {
        // A null entity gives null instead of throwing, and an entity whose id is unset also gives
        // null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows the inherited update operations to be used on Setting objects.
        return true;
    }
    
}
