/*
 * Serializable summary of one trip segment: start and end times, running seconds, distance,
 * average speed and fuel figures, counts of speeding and of rapid and stop-ACC events, plus start,
 * end and last coordinates. Coordinates are kept as strings, and start and end also as MyLatLng
 * objects, next to start and end addresses that default to empty.
 */
package com.fennovel.app.entitys;

import com.fennovel.map.MyLatLng;

import java.io.Serializable;

public class Segment implements Serializable {

    public int stopacc;
    public double distance;
    public double avgSpeed;
    public int speeding;
    public int rapida;
    public int rapidd;
    public String avgFuel;
    public String endTime;
    public String startTime;
    public int runTimeSecond;
    public double fuel;
    public String endLat;
    public String endLng;
    public String endFlag;
    public String imei;
    public MyLatLng endLatLng;
    public MyLatLng startLatLng;
    public String startLat;
    public String startLng;
    public String lastLat;
    public String lastLng;
    public String endAddr = "";
    public String startAddr = "";

}
