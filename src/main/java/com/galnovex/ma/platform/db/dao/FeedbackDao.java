/*
 * Reads and writes rows of the feedback table through a handle from DBOperator's shared helper,
 * with the same order of calls as FeedDataDao. A start method sets the handle, delete, insert and
 * queryList use it, and closeDatabase sets it back to null. Calling the data methods without a
 * start first fails on the null handle.
 */
package com.galnovex.ma.platform.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovex.ma.platform.db.DBOperator;
import com.galnovex.ma.platform.model.Feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback threads kept on the device. Where clauses carry their own ordering; values are
 * always passed as arguments.
 */
public class FeedbackDao {
    private final Context context;
    private SQLiteDatabase db;

    public FeedbackDao(Context context) {
        this.context = context;
    }

    public void startWritableDatabase(boolean transaction) {
        db = DBOperator.openHelper(context).getWritableDatabase();
    }

    public void startReadableDatabase(boolean transaction) {
        db = DBOperator.openHelper(context).getReadableDatabase();
    }

    public void closeDatabase(boolean transaction) {
        // The shared connection stays open; only this DAO's reference is dropped.
        db = null;
    }

    public int delete(String where, String[] args) {
        return db.delete("feedback", where, args);
    }

    public long insert(Feedback f) {
        ContentValues values = new ContentValues();
        values.put("appkey", f.appkey);
        values.put("fbid", f.fbid);
        values.put("pid", f.pid);
        values.put("userkey", f.userkey);
        values.put("systemos", f.systemos);
        values.put("feedmemo", f.feedmemo);
        values.put("content", f.content);
        values.put("contact", f.contact);
        values.put("fbtime", f.fbtime);
        // Returns the new row id, or -1 if SQLite rejected the row.
        return db.insert("feedback", null, values);
    }

    public List<Feedback> queryList(String where, String[] args) {
        List<Feedback> list = new ArrayList<Feedback>();
        // The condition goes after WHERE as given, so an empty where leaves the statement
        // incomplete. The SELECT order must stay in step with the Feedback constructor: all nine
        // values are Strings, so a swap would compile and go unnoticed.
        Cursor c = db.rawQuery("SELECT appkey, fbid, pid, userkey, systemos, feedmemo, content, contact, fbtime"
                + " FROM feedback WHERE " + where, args);
        try {
            while (c.moveToNext()) {
                list.add(new Feedback(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getString(8)));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
