/*
 * Maps WorkoutExercise to and from the WORKOUT_EXERCISE SQLite table for greenDAO's AbstractDao.
 * bindValues writes an entity into a statement by column position, and readKey and the two
 * readEntity methods read cursor columns in that same order. Properties gives the same indexes and
 * column names for query building. The session-aware constructor keeps the DaoSession so that
 * attachEntity can hand it to each entity, which enables the entity's lazy relations and its
 * delete, update and refresh. It also serves Workout's workoutExerciseList relation through one
 * cached, parameterized query.
 */
package com.norrovex.pullups.dao;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;

/** 
 * DAO for table "WORKOUT_EXERCISE".
*/
public class WorkoutExerciseDao extends AbstractDao<WorkoutExercise, Long> {

    public static final String TABLENAME = "WORKOUT_EXERCISE";

    /**
     * Properties of entity WorkoutExercise.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 10 must match the column order in createTable, the bind positions in
         * bindValues (ordinal + 1) and the cursor offsets in readEntity; Id is the primary key and
         * maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Exerciseid = new Property(1, Long.class, "exerciseid", false, "EXERCISEID");
        public final static Property Workoutid = new Property(2, Long.class, "workoutid", false, "WORKOUTID");
        public final static Property Challengeid = new Property(3, Long.class, "challengeid", false, "CHALLENGEID");
        public final static Property Target = new Property(4, Integer.class, "target", false, "TARGET");
        public final static Property Completed = new Property(5, Integer.class, "completed", false, "COMPLETED");
        public final static Property Breaklength = new Property(6, Long.class, "breaklength", false, "BREAKLENGTH");
        public final static Property Chronotimeelapsed = new Property(7, Long.class, "chronotimeelapsed", false, "CHRONOTIMEELAPSED");
        public final static Property Duration = new Property(8, String.class, "duration", false, "DURATION");
        /**
         * Stored as an INTEGER of epoch milliseconds, not as text.
         */
        public final static Property Date = new Property(9, java.util.Date.class, "date", false, "DATE");
        public final static Property Unlocked = new Property(10, Boolean.class, "unlocked", false, "UNLOCKED");
    }

    /**
     * Null when the config-only constructor was used; attachEntity then gives entities a null
     * session and they stay detached.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryWorkout_WorkoutExerciseList and reused for every workout id
     * after that.
     */
    private Query<WorkoutExercise> workout_WorkoutExerciseListQuery;

    public WorkoutExerciseDao(DaoConfig config) {
        super(config);
    }
    
    public WorkoutExerciseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement succeeds on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id INTEGER PRIMARY KEY" is SQLite's rowid alias, so an insert with a null id gets the
        // next rowid, which updateKeyAfterInsert copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"WORKOUT_EXERCISE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EXERCISEID\" INTEGER," + // 1: exerciseid
                "\"WORKOUTID\" INTEGER," + // 2: workoutid
                "\"CHALLENGEID\" INTEGER," + // 3: challengeid
                "\"TARGET\" INTEGER," + // 4: target
                "\"COMPLETED\" INTEGER," + // 5: completed
                "\"BREAKLENGTH\" INTEGER," + // 6: breaklength
                "\"CHRONOTIMEELAPSED\" INTEGER," + // 7: chronotimeelapsed
                "\"DURATION\" TEXT," + // 8: duration
                "\"DATE\" INTEGER," + // 9: date
                "\"UNLOCKED\" INTEGER);"); // 10: unlocked
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORKOUT_EXERCISE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WorkoutExercise entity) {
        // The statement is reused between entities, so old values are cleared first; a null field
        // is then simply left unbound, which SQLite treats as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one more than the Property ordinal.
            stmt.bindLong(1, id);
        }
 
        Long exerciseid = entity.getExerciseid();
        if (exerciseid != null) {
            stmt.bindLong(2, exerciseid);
        }
 
        Long workoutid = entity.getWorkoutid();
        if (workoutid != null) {
            stmt.bindLong(3, workoutid);
        }
 
        Long challengeid = entity.getChallengeid();
        if (challengeid != null) {
            stmt.bindLong(4, challengeid);
        }
 
        Integer target = entity.getTarget();
        if (target != null) {
            // Integer values are widened to long for binding; readEntity reads them back with
            // getInt.
            stmt.bindLong(5, target);
        }
 
        Integer completed = entity.getCompleted();
        if (completed != null) {
            stmt.bindLong(6, completed);
        }
 
        Long breaklength = entity.getBreaklength();
        if (breaklength != null) {
            stmt.bindLong(7, breaklength);
        }
 
        Long chronotimeelapsed = entity.getChronotimeelapsed();
        if (chronotimeelapsed != null) {
            stmt.bindLong(8, chronotimeelapsed);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(9, duration);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Only the millisecond value is stored, so the Date comes back in whatever time zone
            // the reader uses.
            stmt.bindLong(10, date.getTime());
        }
 
        Boolean unlocked = entity.getUnlocked();
        if (unlocked != null) {
            // Written as 1 or 0; readEntity maps any nonzero value back to true.
            stmt.bindLong(11, unlocked ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(WorkoutExercise entity) {
        // The superclass attaches first, then the entity gets the session so its relation getters
        // and delete, update and refresh work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row; the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WorkoutExercise readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so that a NULL stays null instead of turning
        // into a number, false or an epoch-zero Date.
        WorkoutExercise entity = new WorkoutExercise( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // exerciseid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // workoutid
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // challengeid
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // target
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // completed
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // breaklength
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // chronotimeelapsed
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // duration
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // date
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0 // unlocked
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WorkoutExercise entity, int offset) {
        // Fills an existing object in place instead of creating one, using the same offsets and
        // null handling as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExerciseid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setWorkoutid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setChallengeid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTarget(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCompleted(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setBreaklength(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setChronotimeelapsed(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setDuration(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setUnlocked(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WorkoutExercise entity, long rowId) {
        // The SQLite rowid of the new row becomes the id; e.g. the first insert into an empty
        // table with a null id gets rowId 1, and getId() then returns 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WorkoutExercise entity) {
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
        // Returning true allows AbstractDao to run updates on this table.
        return true;
    }
    
    /** Internal query to resolve the "workoutExerciseList" to-many relationship of Workout. */
    public List<WorkoutExercise> _queryWorkout_WorkoutExerciseList(Long workoutid) {
        // The lock makes only one thread build the shared query; later calls skip the block.
        synchronized (this) {
            if (workout_WorkoutExerciseListQuery == null) {
                QueryBuilder<WorkoutExercise> queryBuilder = queryBuilder();
                // eq(null) only declares parameter 0; each call fills it with setParameter.
                queryBuilder.where(Properties.Workoutid.eq(null));
                // T is the alias the builder gives this table; rows come back in ascending id
                // order.
                queryBuilder.orderRaw("T.'_id' ASC");
                workout_WorkoutExerciseListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting the parameter here does not
        // change a query running on another thread.
        Query<WorkoutExercise> query = workout_WorkoutExerciseListQuery.forCurrentThread();
        query.setParameter(0, workoutid);
        return query.list();
    }

}
