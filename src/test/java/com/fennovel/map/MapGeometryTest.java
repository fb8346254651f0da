package com.fennovel.map;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

/**
 * Datum conversions (device GPS to map, map bounds back to GPS) and the distance shown with alarms.
 */
public class MapGeometryTest {
    private final MyLatLng any = new MyLatLng(0, 0);

    @Test
    public void gpsToMapDatumShiftsPointsInChinaOnly() {
        // WGS-84 (39.915, 116.404) in Beijing is (39.91640428, 116.41024450) in GCJ-02
        MyLatLng map = any.gpsConversion(new MyLatLng(39.915, 116.404));
        assertEquals(39.91640428150164, map.latitude, 1e-7);
        assertEquals(116.41024449916938, map.longitude, 1e-7);
        // The wrapped LatLng must carry the same converted latitude as the fields.
        assertEquals(map.latitude, map.mLatLng.latitude, 0);
        // Berlin is outside China: no shift
        MyLatLng berlin = any.gpsConversion(new MyLatLng(52.52, 13.405));
        assertEquals(52.52, berlin.latitude, 0);
        assertEquals(13.405, berlin.longitude, 0);
    }

    @Test
    public void mapDatumBackToGpsIsTheInverse() {
        double[][] points = {{39.915, 116.404}, {22.543, 114.058}, {31.230, 121.474}, {45.8, 126.5}};
        for (double[] p : points) {
            // The conversion from map to GPS must undo the GPS-to-map shift to within 1e-8
            // degrees, about a millimetre, at points across China.
            MyLatLng back = any.convertBaiduToGPS(any.gpsConversion(new MyLatLng(p[0], p[1])));
            assertEquals(p[0], back.latitude, 1e-8);
            assertEquals(p[1], back.longitude, 1e-8);
        }
    }

    @Test
    public void distanceIsInKilometres() {
        Map map = new Map();
        // one degree along a meridian on a 6370.6935 km sphere
        assertEquals(111.189, map.getDistance(new LatLng(0, 0), new LatLng(1, 0)), 0.001);
        // Beijing to Shanghai, about 1067 km
        assertEquals(1067, map.getDistance(new LatLng(39.9042, 116.4074), new LatLng(31.2304, 121.4737)), 2);
        // The same point must give exactly 0.
        assertEquals(0, map.getDistance(new LatLng(39.9, 116.4), new LatLng(39.9, 116.4)), 0);
    }
}
