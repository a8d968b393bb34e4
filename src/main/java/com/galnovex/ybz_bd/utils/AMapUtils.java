package com.galnovex.ybz_bd.utils;

import com.amap.api.location.AMapLocation;
import com.nc.rac.R;
import com.nc.rac.application.MobileApplication;

/**
 * Text of a location fix.
 */
public class AMapUtils {
    /**
     * The fix's address (or place name); on a failed fix, exactly the text R.string.msg_location_fail.
     */
    public static String getLocationPoi(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            return MobileApplication.getIntansce().getString(R.string.msg_location_fail);
        }
        String address = location.getAddress();
        return address == null || address.isEmpty() ? location.getPoiName() : address;
    }
}
