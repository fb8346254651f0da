package com.fennovel.app;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.map.MyLatLng;

import java.util.List;

/**
 * Session state of the process: the logged-in user, the selected device, the phone's last location.
 */
public class GlobalData {
    /**
     * null means logged out; isLogin() tests exactly this.
     */
    private static UserInfo mUser;
    private static Device mDevice;
    /** (0,0) means "no fix yet"; never null. */
    private static MyLatLng mLatLng = new MyLatLng(0, 0);

    /** Set when an alarm push arrives; AlarmActivity clears it. */
    public static boolean isPush = false;
    public static int mScreenWidth;

    public static UserInfo getUser() {
        return mUser;
    }

    public static void setUser(UserInfo user) {
        mUser = user;
    }

    public static Device getDevice() {
        return mDevice;
    }

    public static void setDevice(Device device) {
        mDevice = device;
    }

    public static MyLatLng getLatLng() {
        return mLatLng;
    }

    public static void setLatLng(MyLatLng latLng) {
        mLatLng = latLng;
    }

    public static boolean isLogin() {
        return mUser != null;
    }

    /**
     * The last location and the screen width are kept across logout.
     */
    public static void logout() {
        mUser = null;
        mDevice = null;
        isPush = false;
    }

    /**
     * Selects the device with this IMEI; if none matches, the first one, which then becomes the
     * stored default IMEI.
     */
    public static void setDeviceforIMEI(List<Device> list, String imei) {
        // A null or empty list leaves the selected device and the stored default as they were.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (Device device : list) {
            // A device without an IMEI never matches, and a null imei argument matches nothing, so
            // both fall through to the first device.
            if (device.imei != null && device.imei.equals(imei)) {
                setDevice(device);
                return;
            }
        }
        // Saving the first device's IMEI makes the next call with the stored default find it.
        setDevice(list.get(0));
        SharedPre.getInstance(MainApplication.context).saveDefDeviceIMEI(list.get(0).imei);
    }

    /** Position of the device with this IMEI in the list, 0 when not found. */
    public static int getIndexforIMEI(List<Device> list, String imei) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).imei != null && list.get(i).imei.equals(imei)) {
                    return i;
                }
            }
        }
        // A null list and an unknown IMEI both give 0, the same as a match at the first position.
        return 0;
    }
}
