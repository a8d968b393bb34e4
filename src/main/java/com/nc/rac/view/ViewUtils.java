package com.nc.rac.view;

import android.content.Context;

/**
 * Unit conversion for views.
 */
public class ViewUtils {
    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
