/*
 * Stand-in for the AMap location SDK's fix (com.amap.api.location). Location is a device: this
 * plain stand-in carries the address that AMapLocationClient hands back.
 */
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final String address;
    private final String poiName;

    public AMapLocation(int errorCode, String address, String poiName) {
        this.errorCode = errorCode;
        this.address = address;
        this.poiName = poiName;
    }

    /** 0 when the fix succeeded. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }
}
