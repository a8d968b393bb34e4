/*
 * Keeps one SQLiteOpenHelper for the platform's database in a static field, plus one DBOperator
 * that reads and writes the info table through it. The feedback DAOs get the same helper from
 * openHelper. getInstance always calls openHelper, so any DBOperator a caller holds already has
 * its helper, and insertInfo, queryInfoList and deleteInfoList can use it directly. Those three
 * are synchronized on the one instance, so a query, a delete and an insert never run at the same
 * time.
 */
package com.galnovex.ma.platform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovex.ma.platform.model.Info;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's local database: usage records waiting to be sent (info), and the feedback
 * threads with their messages (feedback, feeddata) that the DAOs keep.
 */
public class DBOperator {
    /**
     * Created once by getInstance and then shared. The constructor is private, so getInstance is
     * the only way to get it.
     */
    private static DBOperator instance;
    private static SQLiteOpenHelper helper;

    private DBOperator() {
    }

    public static synchronized DBOperator getInstance(Context context) {
        if (instance == null) {
            instance = new DBOperator();
        }
        openHelper(context);
        return instance;
    }

    /** The one open helper of the platform's database. */
    public static synchronized SQLiteOpenHelper openHelper(Context context) {
        if (helper == null) {
            // The application context keeps the static helper from holding on to an Activity.
            // onCreate runs only when the database file does not exist yet. Changed CREATE
            // statements therefore reach existing installs only through the version number and
            // onUpgrade, which as written leaves the tables as they are.
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "ma_platform.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE info(_id INTEGER PRIMARY KEY AUTOINCREMENT, device TEXT, net TEXT, loc TEXT,"
                            + " app TEXT, corp TEXT, viewaction TEXT)");
                    db.execSQL("CREATE TABLE feedback(_id INTEGER PRIMARY KEY AUTOINCREMENT, appkey TEXT, fbid TEXT, pid TEXT,"
                            + " userkey TEXT, systemos TEXT, feedmemo TEXT, content TEXT, contact TEXT, fbtime TEXT)");
                    db.execSQL("CREATE TABLE feeddata(_id INTEGER PRIMARY KEY AUTOINCREMENT, fbid TEXT, content TEXT,"
                            + " fbtime TEXT, filekey TEXT, filename TEXT, personsides TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper;
    }

    public synchronized long insertInfo(Info info) {
        ContentValues values = new ContentValues();
        values.put("device", info.deviceJson);
        values.put("net", info.netJson);
        values.put("loc", info.locJson);
        values.put("app", info.appJson);
        values.put("corp", info.corpJson);
        values.put("viewaction", info.viewActionJson);
        // Returns the new row id, or -1 if SQLite rejected the row. JSON fields that are null are
        // stored as NULL.
        return helper.getWritableDatabase().insert("info", null, values);
    }

    public synchronized List<Info> queryInfoList() {
        List<Info> list = new ArrayList<Info>();
        // Ascending _id makes the last element of the list carry the highest id read, which
        // matches the up-to-and-including bound of deleteInfoList.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT _id, device, net, loc, app, corp, viewaction FROM info ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                Info info = new Info();
                // Column indexes follow the SELECT list: 0 is _id and 6 is viewaction.
                info.id = cursor.getLong(0);
                info.deviceJson = cursor.getString(1);
                info.netJson = cursor.getString(2);
                info.locJson = cursor.getString(3);
                info.appJson = cursor.getString(4);
                info.corpJson = cursor.getString(5);
                info.viewActionJson = cursor.getString(6);
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Deletes the records up to and including lastId, the ones that an upload sent. */
    public synchronized void deleteInfoList(long lastId) {
        // AUTOINCREMENT never reuses an id, so rows inserted after the list was read have larger
        // ids and survive. For example, with ids 3, 4 and 7 read and 8 added since,
        // deleteInfoList(7) removes the first three and keeps 8.
        helper.getWritableDatabase().delete("info", "_id <= ?", new String[]{String.valueOf(lastId)});
    }
}
