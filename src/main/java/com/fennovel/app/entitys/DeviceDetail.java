/*
 * Holds a device's status and telemetry as strings and derives a speed label from status and
 * speedType. Only speedType "0" ever yields text, always in km/h; any other speedType gives an
 * empty string.
 */
package com.fennovel.app.entitys;

public class DeviceDetail {

    public String acc;
    public String status;
    /**
     * 命令标识
     */
    public String consoleFlag;
    public String accFlag;
    public String distance;
    public String surplusTime;
    public String voltage;
    public String deviceName;
    public String trackerOil;
    public String recordFlag;
    public String idelTiem;
    public String idling;
    public String imei;
    public String gPSSignal;
    public String gpsTime;
    public String hbTime;
    public String gpsNum;
    public String speed = "";

    public String isSetTime = "";
    public String tripFlag = "";

    /**
     * Defaults to "3", so getSpeed returns an empty string until this is set to "0".
     */
    public String speedType = "3";
    public String posType = "";
    public String hasCamera;
    public String activationFlag = "0";
    public String expireFlag = "0";
    public String electQuantity = "";
    public String mcType = "";

    /**
     * Status "2" with speedType "0" shows the raw speed, e.g. "45" gives "45km/h". Any other
     * status with speedType "0" gives "0km/h". status must be non-null, since equalsIgnoreCase is
     * called on it.
     */
    public String getSpeed() {
        String string = "";
        if (status.equalsIgnoreCase("2")) {
            switch (speedType) {
                case "0":
                    // An empty or negative speed falls through to "0km/h", e.g. "-3" gives
                    // "0km/h"; the inner speedType check is always true inside case "0".
                    if (!speed.isEmpty() && Double.parseDouble(speed) >= 0) {
                        string = speed + "km/h";
                    } else if (speedType.equals("0")) {
                        string = "0km/h";
                    }
                    break;
                case "1":
                case "2":
                case "3":
                default:
                    break;
            }
        } else if (status.equalsIgnoreCase("1")) {
            if (speedType.equals("0")) {
                string = "0km/h";
            }
        } else {
            if (speedType.equals("0")) {
                string = "0km/h";
            }
        }
        return string;
    }

}
