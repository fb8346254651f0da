package com.fennovel.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;

/**
 * A camera move for Map.moveCamera/animateCamera. Each method sets the move on this object
 * and returns it, so both `update.newLatLngZoom(...); map.moveCamera(update)` and
 * `map.moveCamera(new MyCameraUpdate().zoomIn())` work.
 */
public class MyCameraUpdate {
    /**
     * Null until a method is called. Each call replaces the previous move, so chained calls keep
     * only the last one.
     */
    public CameraUpdate mCameraUpdate;

    public MyCameraUpdate newLatLng(MyLatLng latLng) {
        mCameraUpdate = CameraUpdateFactory.newLatLng(latLng.mLatLng);
        return this;
    }

    /**
     * Zoom uses the Maps scale: each level up doubles the map's size on screen.
     */
    public MyCameraUpdate newLatLngZoom(MyLatLng latLng, float zoom) {
        mCameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng.mLatLng, zoom);
        return this;
    }

    public MyCameraUpdate zoomIn() {
        mCameraUpdate = CameraUpdateFactory.zoomIn();
        return this;
    }

    public MyCameraUpdate zoomOut() {
        mCameraUpdate = CameraUpdateFactory.zoomOut();
        return this;
    }
}
