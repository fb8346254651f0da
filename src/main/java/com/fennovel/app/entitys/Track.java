/*
 * One track point with position, speed, heading and time. It can return its position as a MyLatLng
 * and build a speed label in the unit stored under the "unit" preference, read through SPUtil on
 * MainActivity.instance.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.MainActivity;
import com.fennovel.app.common.SPUtil;
import com.fennovel.map.MyLatLng;

import java.math.BigDecimal;

public class Track {

    public String startTime;
    public String endTime;
    public String durSecond;
    public double lng;
    public double lat;
    /**
     * -1 marks an unknown speed; getSpeed shows nothing for any negative value.
     */
    public double gpsSpeed = -1;
    public int direction;
    public String gpsTime = "";
    public String posType = "";
    /**
     * Defaults to "0", so getSpeed converts speeds unless another type is set.
     */
    public String speedType = "0";

    public int enabledFlag;
    public String addr = "";



    /**
     * Returns null when either coordinate is exactly 0, so points on the equator or the prime
     * meridian also count as missing.
     */
    public MyLatLng myLatLng() {
        if (lat == 0 || lng == 0) {
            return null;
        }
        return new MyLatLng(lat, lng);
    }

    public String getSpeed() {
        String string = "";
        switch (speedType) {
            case "0":
                // km/h gives no text; only mph and knot units are shown
                if (!(gpsSpeed < 0)) {
                    if (new SPUtil(MainActivity.instance).getString("unit", "").equals("mi,mph")) {
                        // Example: gpsSpeed 80 gives 49.68, rounded half up to "50mph"; in knots
                        // 80 gives 43.2, shown as "43knot".
                        string = new BigDecimal(gpsSpeed * 0.621).setScale(0, BigDecimal.ROUND_HALF_UP) + "mph";
                    } else if (new SPUtil(MainActivity.instance).getString("unit", "").equals("nmi,knot")) {
                        string = new BigDecimal(gpsSpeed * 0.54).setScale(0, BigDecimal.ROUND_HALF_UP) + "knot";
                    }
                }
                break;
            case "1":
            case "2":
            case "3":
            default:
                break;
        }
        return string;
    }
}
