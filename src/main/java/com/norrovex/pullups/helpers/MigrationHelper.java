/*
 * Keeps stored rows across a schema upgrade. migrate renames each listed table that exists to its
 * "_TEMP" name, drops and recreates every table of the new schema through DaoMaster, then copies
 * the columns both versions share from each temporary table into its new table and drops the
 * temporary one. The renames must come first. The drop that follows removes the schema's tables by
 * name, so renamed tables escape it while tables left in place would lose their rows.
 */
package com.norrovex.pullups.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrovex.pullups.dao.DaoMaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Carries the rows of the given DAOs' tables over a schema upgrade: each old table is set aside,
 * every table of the new schema is created, and the columns that the old and new tables share are
 * copied back. Tables of DAOs not listed start empty.
 */
public class MigrationHelper {

    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    public void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<DaoConfig> keptTables = new ArrayList<DaoConfig>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            // An older database may not have this table yet.
            if (tableExists(db, daoConfig.tablename)) {
                db.execSQL("ALTER TABLE \"" + daoConfig.tablename + "\" RENAME TO \"" + tempName(daoConfig) + "\"");
                keptTables.add(daoConfig);
            }
        }

        // ifExists is true, so tables that were just renamed away, or never existed, don't make
        // the drop fail. createAllTables then builds every table empty.
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);

        for (DaoConfig daoConfig : keptTables) {
            List<String> newColumns = Arrays.asList(daoConfig.allColumns);
            StringBuilder columns = new StringBuilder();
            // Keeps the old table's columns that the new schema still has, in the old order, and
            // uses the same list on both sides of the INSERT so the values line up. E.g. old A,B,C
            // and new A,B,D give INSERT INTO "T" ("A","B") SELECT "A","B" FROM "T_TEMP", and D is
            // left to its default.
            for (String column : getColumns(db, tempName(daoConfig))) {
                if (newColumns.contains(column)) {
                    columns.append(columns.length() == 0 ? "" : ",").append('"').append(column).append('"');
                }
            }
            // With no shared column the copy is skipped, but the temporary table is still dropped,
            // so its rows are gone.
            if (columns.length() > 0) {
                db.execSQL("INSERT INTO \"" + daoConfig.tablename + "\" (" + columns + ") SELECT " + columns
                        + " FROM \"" + tempName(daoConfig) + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempName(daoConfig) + "\"");
        }
    }

    private static String tempName(DaoConfig daoConfig) {
        return daoConfig.tablename + "_TEMP";
    }

    private static boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName});
        try {
            // COUNT(*) always yields one row, so the count decides: 0 means there is no such
            // table.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> getColumns(SQLiteDatabase db, String tableName) {
        List<String> columns = new ArrayList<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
