/*
 * Plain stand-in for the Baidu location SDK (com.baidu.location): the location service is not
 * rebuilt; fixes come from Android's own location providers. Settings of a LocationClient.
 */
package com.baidu.location;

/**
 * Of these settings the stand-in uses the scan span (least milliseconds between two fixes) and
 * whether GPS is used; coordinate type, address and mode are kept but change nothing, since the
 * device's own coordinates are passed on as they are.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    boolean openGps = true;
    String coorType;
    boolean isNeedAddress;
    LocationMode locationMode = LocationMode.Hight_Accuracy;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }
}
