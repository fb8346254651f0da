package com.fennovel.map;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A point in degrees with its Maps LatLng and an optional address. Serializable because the
 * entities that carry it (Segment) are passed in intents; the Maps LatLng is not, so mLatLng is
 * rebuilt from latitude/longitude when read back.
 */
public class MyLatLng implements Serializable {
    // Krasovsky 1940 ellipsoid, on which the GCJ-02 offsets are defined
    private static final double A = 6378245.0;
    /**
     * The first eccentricity squared of the same ellipsoid.
     */
    private static final double EE = 0.00669342162296594323;

    /**
     * Transient because LatLng is not Serializable; readObject rebuilds it from latitude and
     * longitude.
     */
    public transient LatLng mLatLng;
    public double latitude;
    public double longitude;
    /**
     * Null unless a caller sets it; the constructor leaves it empty.
     */
    public String address;
    /**
     * Zero until setTrackIndex is called, so zero cannot tell "first point" from "never set".
     */
    public int trackIndex;

    public MyLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        mLatLng = new LatLng(latitude, longitude);
    }

    /** Remembers the point's index in its track list. */
    public MyLatLng setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
        return this;
    }

    /**
     * GPS (WGS-84) to the map's datum: GCJ-02, in which Google's tiles are drawn inside China.
     * Points outside China are returned unchanged.
     */
    public MyLatLng gpsConversion(MyLatLng gps) {
        // For example, (38.7369, -9.1427) lies west of 72.004 and is returned with the same
        // degrees.
        if (outOfChina(gps.latitude, gps.longitude)) {
            return new MyLatLng(gps.latitude, gps.longitude);
        }
        // The shift is taken at the GPS point, which is why the inverse has to iterate.
        double[] d = offset(gps.latitude, gps.longitude);
        return new MyLatLng(gps.latitude + d[0], gps.longitude + d[1]);
    }

    /**
     * Map coordinates back to GPS (WGS-84), the inverse of gpsConversion. The name comes from the
     * Baidu flavour of this map layer; over Google's map the datum is GCJ-02. The offset is
     * taken at the GPS point, so it is found by iteration (a few steps reach 1e-9 degrees).
     */
    public MyLatLng convertBaiduToGPS(MyLatLng map) {
        // Uses the same box test as gpsConversion, so a point outside it maps back unchanged.
        if (outOfChina(map.latitude, map.longitude)) {
            return new MyLatLng(map.latitude, map.longitude);
        }
        double lat = map.latitude, lng = map.longitude;
        // The shift changes slowly with position, so each pass shrinks the error of the guessed
        // GPS point.
        for (int i = 0; i < 5; i++) {
            double[] d = offset(lat, lng);
            // The map point minus the shift at the current guess gives the next guess.
            lat = map.latitude - d[0];
            lng = map.longitude - d[1];
        }
        return new MyLatLng(lat, lng);
    }

    private static boolean outOfChina(double lat, double lng) {
        // A plain rectangle, so points in neighbouring countries that fall inside it are shifted
        // too.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /** The GCJ-02 shift {dLat, dLng} in degrees at a WGS-84 point. */
    private static double[] offset(double lat, double lng) {
        // x and y are measured from 105°E, 35°N.
        double x = lng - 105.0, y = lat - 35.0;
        double common = 0.1 * x * y + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.2 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        // The two sums above are in metres; the following lines turn them into degrees at this
        // latitude.
        double radLat = Math.toRadians(lat);
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // A(1-EE)/magic^1.5 is the meridian radius; times π/180 it gives metres per degree of
        // latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // A/sqrtMagic·cos(lat) is the radius of the parallel, which gives metres per degree of
        // longitude.
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // After defaultReadObject the degrees are set and mLatLng is still null, so it is rebuilt
        // here.
        mLatLng = new LatLng(latitude, longitude);
    }
}
