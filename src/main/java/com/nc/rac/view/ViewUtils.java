/*
 * Passes an int dp value to CalculateUtils.dp2px and returns the pixel count it gives.
 */
package com.nc.rac.view;

import android.content.Context;

import com.galnovex.ybz_bd.utils.CalculateUtils;

/**
 * Unit conversion for views.
 */
public class ViewUtils {
    public static int dip2px(Context context, int dp) {
        return CalculateUtils.dp2px(context, dp);
    }
}
