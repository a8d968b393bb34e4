/*
 * Helpers for screen layout sizes and date text. dp2px turns density-independent pixels into
 * pixels, and calculateAbsListViewHeight uses it to give a list a fixed height that fits every
 * row, so the list can sit inside a scrolling parent.
 */
package com.galnovex.ybz_bd.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sizes and dates for the screens.
 */
public class CalculateUtils {
    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 3 dp at density 2.75 gives
        // 8.25 + 0.5 = 8.75, which becomes 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Sets the list's height so that all its rows show, numColumns cells to a row, spacingDp
     * between rows.
     */
    public static void calculateAbsListViewHeight(AbsListView listView, int numColumns, Context context, int spacingDp) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        int rows = 0;
        // Only the first cell of each row is measured, e.g. 5 items in 2 columns gives i = 0, 2,
        // 4, which is 3 rows.
        for (int i = 0; i < adapter.getCount(); i += numColumns) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both sides, so each cell reports its natural
            // height.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
            rows++;
        }
        // Spacing goes only between rows, and an empty adapter gives rows = 0, which adds nothing.
        height += Math.max(0, rows - 1) * dp2px(context, spacingDp);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    public static String formatDate(Date date) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // callers.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
