// Stand-in for the Baidu location SDK (a device's position service), which can't be had here.
package com.baidu.location;

/**
 * The options are kept and otherwise ignored: the stand-in always answers one fix per request.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private String coorType;
    private LocationMode locationMode;
    private boolean openGps;
    private int scanSpan;
    private boolean needAddress;
    private String prodName;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }
}
