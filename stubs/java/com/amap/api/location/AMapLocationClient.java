/*
 * Stand-in for the AMap location client (com.amap.api.location). Location is a device that isn't
 * here: startLocation hands the listener, on the main thread, a fix at this machine's place, which
 * is the address set with setLastKnownAddress (by default the stand-in's "北京市海淀区中关村大街1号").
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static String address = "北京市海淀区中关村大街1号";
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    /** Where the stand-in device is; null makes the next fix fail. */
    public static void setLastKnownAddress(String where) {
        address = where;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    String where = option.isNeedAddress() ? address : "";
                    listener.onLocationChanged(where == null ? new AMapLocation(12, "", "") : new AMapLocation(0, where, where));
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
