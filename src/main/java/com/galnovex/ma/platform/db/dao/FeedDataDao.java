/*
 * Reads and writes rows of the feeddata table through a database handle taken from DBOperator's
 * shared helper. A caller opens the handle with startWritableDatabase or startReadableDatabase,
 * then calls delete, insert, insertList or queryList, then calls closeDatabase. Calling any of
 * those four before a start, or after closeDatabase, meets a null handle.
 */
package com.galnovex.ma.platform.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovex.ma.platform.db.DBOperator;
import com.galnovex.ma.platform.model.FeedData;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of feedback threads kept on the device. Where clauses carry their own ordering;
 * values are always passed as arguments.
 */
public class FeedDataDao {
    private final Context context;
    private SQLiteDatabase db;

    public FeedDataDao(Context context) {
        this.context = context;
    }

    public void startWritableDatabase(boolean transaction) {
        db = DBOperator.openHelper(context).getWritableDatabase();
    }

    public void startReadableDatabase(boolean transaction) {
        db = DBOperator.openHelper(context).getReadableDatabase();
    }

    public void closeDatabase(boolean transaction) {
        // Only drops this DAO's reference. The connection belongs to the shared helper and stays
        // open for the other DAO and for DBOperator.
        db = null;
    }

    public int delete(String where, String[] args) {
        return db.delete("feeddata", where, args);
    }

    public long insert(FeedData d) {
        ContentValues values = new ContentValues();
        values.put("fbid", d.fbid);
        values.put("content", d.content);
        values.put("fbtime", d.fbtime);
        values.put("filekey", d.filekey);
        values.put("filename", d.filename);
        values.put("personsides", d.personsides);
        return db.insert("feeddata", null, values);
    }

    /**
     * All inserts run in one transaction, which is committed only when the loop ends without an
     * exception. insert reports a rejected row as -1 instead of throwing, so such a row does not
     * undo the others. Returns the id of the last row, or -1 for an empty list.
     */
    public long insertList(List<FeedData> list) {
        long last = -1;
        db.beginTransaction();
        try {
            for (FeedData d : list) {
                last = insert(d);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return last;
    }

    public List<FeedData> queryList(String where, String[] args) {
        List<FeedData> list = new ArrayList<FeedData>();
        // where is appended after WHERE as given, so it must hold a condition, e.g. "fbid = ?"
        // with args {"42"}. The column order here must match the parameter order of the FeedData
        // constructor.
        Cursor c = db.rawQuery("SELECT fbid, content, fbtime, filekey, filename, personsides FROM feeddata WHERE " + where, args);
        try {
            while (c.moveToNext()) {
                list.add(new FeedData(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
