// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps SDK for Android, play-services-maps).
// Only the members the app and com.fennovel.map call.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks (the centre of the view) and its zoom level.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
