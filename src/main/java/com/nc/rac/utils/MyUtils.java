/*
 * Static helpers: blank-text checks, dp to pixels, hiding the keyboard, date and money text, and
 * an input filter for decimal numbers.
 */
package com.nc.rac.utils;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galnovex.ybz_bd.utils.CalculateUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers for text, money and the soft keyboard.
 */
public class MyUtils {
    public static boolean isNullOrEmpty(CharSequence text) {
        // Whitespace-only text counts as empty, so "  " gives true.
        return text == null || text.toString().trim().length() == 0;
    }

    public static int dp2px(Context context, int dp) {
        return CalculateUtils.dp2px(context, dp);
    }

    public static void closeSoftInput(Context context) {
        // Needs an activity to find the focused view; any other context does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide against, so nothing happens.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Epoch milliseconds as "yyyy-MM-dd".
     */
    public static String getFormatData(long time) {
        // Formats in the device's default time zone, so the same instant can show a different day
        // on devices in other zones.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * Money with thousands separators and two decimals, e.g. 1,234.50.
     */
    public static String separatorMoney(double money) {
        // Grouping and decimal symbols follow the device's default locale; a negative amount keeps
        // its sign, so -3 gives "-3.00".
        return new DecimalFormat("#,##0.00").format(money);
    }

    /**
     * Lets through only a number with at most the given count of decimals.
     */
    public static InputFilter getNumberFilter(final int decimals) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Builds the whole text as it would be after the edit, so the check sees the
                // result, not just the typed piece.
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                // With decimals 2, "12.3", "12." and "" pass while "12.345", "-1" and "1.2.3"
                // fail; a lone "." also passes.
                if (result.matches("\\d*(\\.\\d{0," + decimals + "})?")) {
                    // Null accepts the edit unchanged; the empty string below drops it.
                    return null;
                }
                return "";
            }
        };
    }
}
