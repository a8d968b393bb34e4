/*
 * Opens the app database at version 1 and runs every create statement DaoFactory supplies on first
 * open. On a version change it drops DaoFactory's tables and the tag table, then rebuilds them
 * through onCreate, so stored rows are lost.
 */
package com.nc.rac.dao.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nc.rac.dao.model.UserTag;

/**
 * The app's local database: the reference cache (ref_table) and the user's tags (tags).
 */
public class NcDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "nc_rac.db";
    private static final int DB_VERSION = 1;

    public NcDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : DaoFactory.getTableCreateSql()) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : DaoFactory.getTables()) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // The tag table is dropped by name as well; IF EXISTS makes the drop harmless if the table
        // is also in DaoFactory's list.
        db.execSQL("DROP TABLE IF EXISTS " + UserTag.TABLE_NAME);
        onCreate(db);
    }
}
