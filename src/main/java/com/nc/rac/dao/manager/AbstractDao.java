package com.nc.rac.dao.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's DAOs: holds the subclass's open helper and the database it opened. DAOs are
 * shared singletons, so closeDb closes only the cursor and leaves the database open.
 */
public abstract class AbstractDao {
    private final SQLiteOpenHelper mHelper;
    protected SQLiteDatabase mDb;

    public AbstractDao(Context mContext) {
        mHelper = getDbHelper(mContext);
    }

    abstract SQLiteOpenHelper getDbHelper(Context mContext);

    public abstract String getTableName();

    protected void openWritableDB() {
        mDb = mHelper.getWritableDatabase();
    }

    protected void openReadableDB() {
        mDb = mHelper.getReadableDatabase();
    }

    protected long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    protected Cursor query(String sql) {
        return mDb.rawQuery(sql, null);
    }

    protected Cursor query(String sql, String[] args) {
        return mDb.rawQuery(sql, args);
    }

    protected boolean delete(String table, String where, String[] args) {
        mDb.delete(table, where, args);
        return true;
    }

    protected boolean checkCursorAvaible(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }

    protected void closeDb(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
