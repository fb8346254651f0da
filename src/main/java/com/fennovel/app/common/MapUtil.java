package com.fennovel.app.common;

import android.content.res.Resources;
import android.graphics.Point;

import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyProjection;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Camera helpers over com.fennovel.map.Map.
 */
public class MapUtil {
    /** Space kept between the points and the map's edges: 40 dp. */
    private static final int BOUNDS_PADDING = (int) (40 * Resources.getSystem().getDisplayMetrics().density);
    /**
     * The WGS-84 equatorial radius in meters.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Moves the camera so that every point is in view (animated or at once); nothing happens
     * before the map is ready or without points.
     */
    public static void setLatLngBounds(List<MyLatLng> points, Map map, boolean animate) {
        // A null points list throws here rather than returning.
        if (map.isNull() || points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (MyLatLng point : points) {
            builder.include(point.mLatLng);
        }
        // This form of newLatLngBounds needs the map view to have been laid out already.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), BOUNDS_PADDING);
        if (animate) {
            map.getMainMap().animateCamera(update);
        } else {
            map.getMainMap().moveCamera(update);
        }
    }

    /**
     * The length in screen pixels of meters on the ground at center, at the current zoom; 0 when
     * it cannot be worked out (map not ready, no center).
     */
    public static int metersToEquatorPixels(Map map, MyLatLng center, int meters) {
        MyProjection projection = map.getProjection();
        if (projection.mProjection == null || center == null) {
            return 0;
        }
        // a point meters east of center, on the same latitude
        double dLng = Math.toDegrees(meters / (EARTH_RADIUS * Math.cos(Math.toRadians(center.latitude))));
        Point from = projection.toScreenLocation(center);
        Point to = projection.toScreenLocation(new MyLatLng(center.latitude, center.longitude + dLng));
        // Only the east-west screen distance counts; abs keeps the result positive in either
        // hemisphere.
        return Math.abs(to.x - from.x);
    }
}
