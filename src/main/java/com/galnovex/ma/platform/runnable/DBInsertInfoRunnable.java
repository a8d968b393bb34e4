/*
 * Builds one Info record on whatever thread runs it and stores it with DBOperator.insertInfo. Each
 * part is assembled as a JSONObject and kept as text, which Info.setObjs can later parse back. The
 * insert comes last, so a JSONException while building drops the whole record and nothing partial
 * is stored.
 */
package com.galnovex.ma.platform.runnable;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnovex.ma.platform.db.DBOperator;
import com.galnovex.ma.platform.model.Info;
import com.galnovex.ma.platform.timer.MaTimer;

import net.deepos.android.model.App;
import net.deepos.android.model.Device;
import net.deepos.android.model.Loc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores one usage record: this device, network, location and app, the company from the
 * manifest's meta-data, and the screen's name, kind ("startup" or "view") and time.
 */
public class DBInsertInfoRunnable implements Runnable {
    private final Context context;
    private final DBOperator dbOperator;
    private final MaTimer.Time time;
    private final String view;
    private final String type;

    public DBInsertInfoRunnable(Context context, DBOperator dbOperator, MaTimer.Time time, String view, String type) {
        // The application context lets the runnable outlive the screen that created it without
        // holding that screen.
        this.context = context.getApplicationContext();
        this.dbOperator = dbOperator;
        this.time = time;
        this.view = view;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            Info info = new Info();
            info.deviceJson = new JSONObject().put("device_key", Device.getInstance(context).device_key)
                    .put("model", Device.getModel()).put("sys_name", Device.getSysName())
                    .put("sys_version", Device.getSysVersion()).toString();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service and no active network both give the type "none".
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            info.netJson = new JSONObject().put("type", network == null ? "none" : network.getTypeName()).toString();
            info.locJson = new JSONObject().put("address", Loc.getInstance(context).address).toString();
            info.appJson = new JSONObject().put("package", context.getPackageName())
                    .put("version", App.getVersion(context)).put("app_key", App.getMetaDataValue(context, "GALNOVEX_APPKEY")).toString();
            info.corpJson = new JSONObject().put("corp_key", App.getMetaDataValue(context, "GALNOVEX_CORPKEY")).toString();
            // start, end and duration are read from the MaTimer.Time given to the constructor, at
            // the moment run executes.
            info.viewActionJson = new JSONObject().put("view", view).put("type", type).put("start", time.start)
                    .put("end", time.end).put("duration", time.duration).toString();
            dbOperator.insertInfo(info);
        } catch (JSONException e) {
            // Only logs; the record is lost rather than retried.
            e.printStackTrace();
        }
    }
}
