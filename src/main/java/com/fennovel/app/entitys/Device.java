package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A tracker device as GetCarList / GetDeviceInfo return it.
 */
public class Device implements Serializable {

    /**
     * The key GlobalData matches devices by. A null value never matches.
     */
    public String imei;
    public String deviceName;
    /** Picture key, shown from Constant.ICON_HOST + installImage. */
    public String installImage;
    /** SIM number of the device. */
    public String driverPhone;
    /** Battery percent as a number string; may be null or "". */
    public String electQuantity;
    /** Fallback battery field, may end with "%". */
    public String elecQuantity;
    /** "1" active, "0" not active. */
    public String activationFlag;
    /** "0" valid, "1" expired. */
    public String expirationStatus;
    /** false shows the "device expired" toast. */
    public boolean expirationStr;
    /**
     * Coordinates come as strings and must be parsed before use.
     */
    public String lat;
    public String lng;
    /** "GPS", "LBS" or "WIFI". */
    public String posType = "";
    /** "0" offline, "1" still, "2" moving. */
    public String status;
    /**
     * Serializable with no declared serialVersionUID, so changing the fields makes a device stored
     * by ObjectSaveUtil unreadable.
     */
    public String icon;
    public String vehicleIcon;
}
