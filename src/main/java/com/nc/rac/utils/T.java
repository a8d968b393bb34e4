/*
 * Static helpers that build a toast and show it at once, short or long, from either text or a
 * string resource id; nothing is kept, so a toast shown here can't be cancelled later through this
 * class.
 */
package com.nc.rac.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts.
 */
public class T {
    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
