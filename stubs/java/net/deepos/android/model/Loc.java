/*
 * Replacement for the deepos library's location holder (the library can't be had): asks the
 * location stand-in (AMapLocationClient) for a fix and keeps the last address.
 */
package net.deepos.android.model;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

public class Loc {
    private static Loc instance;
    public String address = "";

    public static synchronized Loc getInstance(Context context) {
        if (instance == null) {
            instance = new Loc();
        }
        final AMapLocationClient client = new AMapLocationClient(context.getApplicationContext());
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location.getErrorCode() == 0) {
                    instance.address = location.getAddress();
                }
                client.onDestroy();
            }
        });
        client.startLocation();
        return instance;
    }
}
