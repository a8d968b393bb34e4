/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface). Push is an outside service
 * that can't run here: init only records that it ran, and the registration id is a fixed local one
 * derived from the package name, so the app's code runs without a push server.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    private static boolean debugMode;
    private static String registrationId;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        registrationId = "local-" + context.getPackageName();
    }

    public static String getRegistrationID(Context context) {
        return registrationId == null ? "" : registrationId;
    }
}
