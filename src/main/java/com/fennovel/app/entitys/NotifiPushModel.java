/*
 * Serializable payload of a pushed notification: device, type, status, sender, time, message text
 * and coordinates; every string defaults to empty except lng and lat.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class NotifiPushModel implements Serializable {

    public String imei = "";
    public String statusName = "";
    public String type = "";
    public String pusher = "";
    public String pushTime = "";
    public String message = "";
    public String devName = "";
    public String lng;

    public String lat;

}
