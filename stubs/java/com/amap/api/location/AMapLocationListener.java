/* Stand-in for the AMap location SDK (a device): the listener of AMapLocationClient. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
