/*
 * Replacement for the deepos library's device facts (the library can't be had): this device's
 * model and system, and a key made once for this install and kept in its preferences.
 */
package net.deepos.android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class Device {
    private static Device instance;
    public String device_key;

    public static synchronized Device getInstance(Context context) {
        if (instance == null) {
            instance = new Device();
            instance.device_key = getDevideKey(context);
        }
        return instance;
    }

    public static String getDevideKey(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String key = sp.getString("device_key", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            sp.edit().putString("device_key", key).commit();
        }
        return key;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSysName() {
        return "Android";
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }
}
