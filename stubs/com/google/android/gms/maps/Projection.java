// Stand-in for com.google.android.gms.maps.Projection (Google Maps SDK for Android, play-services-maps).
// Made by GoogleMap.getProjection; the static helpers are this stand-in's own.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Web Mercator between latitude/longitude and view pixels, for the camera at the time the
 * projection was taken: the world is tileSize * 2^zoom pixels wide and the camera target sits
 * at the centre of the view.
 */
public final class Projection {
    /** WGS-84 equatorial radius used by Web Mercator, in metres. */
    static final double EARTH_RADIUS = 6378137.0;
    private static final double MAX_LATITUDE = 85.05112878;
    private final double world, centerX, centerY, halfWidth, halfHeight;

    /**
     * Tilt and bearing are ignored here, unlike the SDK, whose projection follows them.
     */
    Projection(CameraPosition camera, int width, int height, float tileSize) {
        world = tileSize * Math.pow(2, camera.zoom);
        centerX = x(camera.target.longitude) * world;
        centerY = y(camera.target.latitude) * world;
        halfWidth = width / 2.0;
        halfHeight = height / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) * world - centerX + halfWidth),
                (int) Math.round(y(location.latitude) * world - centerY + halfHeight));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(lat((point.y - halfHeight + centerY) / world), lng((point.x - halfWidth + centerX) / world));
    }

    /** Length in pixels of a distance on the ground at the given latitude. */
    float metersToPixels(double meters, double latitude) {
        return (float) (meters * world / (2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(latitude))));
    }

    /** Longitude to a fraction of the world width, 0 at -180. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to a fraction of the world height, 0 at the top (latitudes cut at +-85.05). */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return x * 360.0 - 180.0;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
