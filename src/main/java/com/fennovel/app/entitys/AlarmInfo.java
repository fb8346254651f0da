/*
 * Serializable holder for one alarm message about a device: its identity, alarm type and status,
 * push time, coordinates, address and a selection flag.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

//消息

public class AlarmInfo implements Serializable {

    public String id;
    public String imei = "";
    public String devName;
    public String mcType;
    public String alarmType;
    public String status;
    public String statusName = "";
    public String typeName;
    public String pushTime;
    public String lng;
    public String lat;
    public String addr;
    public boolean isSelect;

}
