package com.fennovel.map;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/**
 * Screen pixels to and from map points for the camera of the moment; mProjection is null
 * before the map is ready, and the methods need it.
 */
public class MyProjection {
    public Projection mProjection;

    public MyProjection(Projection projection) {
        mProjection = projection;
    }

    /**
     * Throws NullPointerException when mProjection is null, which is the case before the map is
     * ready.
     */
    public Point toScreenLocation(MyLatLng latLng) {
        return mProjection.toScreenLocation(latLng.mLatLng);
    }

    /**
     * The returned point has no address, and its trackIndex is zero.
     */
    public MyLatLng fromScreenLocation(Point point) {
        LatLng latLng = mProjection.fromScreenLocation(point);
        // A new MyLatLng is built so that mLatLng is filled as well as the degrees.
        return new MyLatLng(latLng.latitude, latLng.longitude);
    }
}
