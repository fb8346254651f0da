/*
 * Holds a device's profile, installation, SIM, driver and live-position data, converts its string
 * coordinates to doubles, and builds a speed label in the unit stored under the "unit" preference.
 * getSpeed reads that preference through SPUtil on MainActivity.instance, so that instance must be
 * set before it is called. Here status is an int, and 2 and 1 are the values it distinguishes.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.MainActivity;
import com.fennovel.app.common.SPUtil;

import java.math.BigDecimal;

public class DeviceInfoDetail {

    public String vehicleNumber;
    public String deviceName;
    public String installAddress;
    public String installPosition;
    public String installImage;
    public String installCompany;
    public String installPersonnel;
    public String driverName;
    public String vehicleBrand;
    public String vehicleModel;
    public String simStatus = "";
    public String locationTime;
    public String icon = "";
    public String allIcon = "";
    public int status = 0;
    public String accStatus;
    public String accFlag;
    public String idling;
    public String speed = "";
    public String surplusTime;
    public String expiration = "";
    public String imei = "";
    public String sim = "";
    public String driverPhone = "";
    public String locDesc = "";
    public String hbTime;

    public String lng = "";
    public String lat = "";
    public String speedType = "3";
    public String activationFlag = "0";
    public String expireFlag = "0";
    public String mcType = "";


    /**
     * 电量
     */
    public String electQuantity;
    public String vin = "";
    public String installTime = "";

    /**
     * Returns 0 when lat is null, empty or not a number, so a parse failure cannot be told apart
     * from a real zero latitude.
     */
    public double latitudeAsDouble() {
        try {
            return Double.parseDouble(lat);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uses the same fallback as latitudeAsDouble: any failure to parse lng gives 0.
     */
    public double longitudeAsDouble() {
        try {
            return Double.parseDouble(lng);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only speedType "0" produces text. Status 2 converts the reported speed; any other status
     * shows zero in the chosen unit. A unit of "mi,mph" selects miles per hour and "nmi,knot"
     * selects knots; any other or unset value means km/h.
     */
    public String getSpeed() {
        String string = "";
        if (status == 2) {
            switch (speedType) {
                case "0":
                    // With status 2, an empty or negative speed leaves the label empty rather than
                    // showing zero.
                    if (!speed.isEmpty() && Double.parseDouble(speed) >= 0) {
                        if (new SPUtil(MainActivity.instance).getString("unit", "").equals("mi,mph")) {
                            // Converts km/h to mph by multiplying by 0.621 and rounding half up to
                            // a whole number: "100" gives 62.1, shown as "62mph".
                            string = new BigDecimal(Double.parseDouble(speed) * 0.621).setScale(0, BigDecimal.ROUND_HALF_UP) + "mph";
                        } else if (new SPUtil(MainActivity.instance).getString("unit", "").equals("nmi,knot")) {
                            // Converts to knots with the factor 0.54: "100" gives 54, shown as
                            // "54knot".
                            string = new BigDecimal(Double.parseDouble(speed) * 0.54).setScale(0, BigDecimal.ROUND_HALF_UP) + "knot";
                        } else {
                            // km/h keeps the raw string without rounding, e.g. "45.5km/h".
                            string = speed + "km/h";
                        }
                    }
                    break;
                case "1":
                case "2":
                case "3":
                default:
                    break;
            }
        } else if (status == 1) {
            if (speedType.equals("0")) {
                if (new SPUtil(MainActivity.instance).getString("unit", "").equals("mi,mph")) {
                    string = "0mph";
                } else if (new SPUtil(MainActivity.instance).getString("unit", "").equals("nmi,knot")) {
                    string = "0knot";
                } else {
                    string = "0km/h";
                }

            }
        } else {
            if (speedType.equals("0")) {
                if (speedType.equals("0")) {
                    if (new SPUtil(MainActivity.instance).getString("unit", "").equals("mi,mph")) {
                        string = "0mph";
                    } else if (new SPUtil(MainActivity.instance).getString("unit", "").equals("nmi,knot")) {
                        string = "0knot";
                    } else {
                        string = "0km/h";
                    }

                }
            }
        }
        return string;
    }

}
