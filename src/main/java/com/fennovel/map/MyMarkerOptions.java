/*
 * Builds a Google Maps MarkerOptions through chained calls that take this package's MyLatLng and
 * MyBitmapDescriptor wrappers and pass on their inner objects.
 */
package com.fennovel.map;

import com.google.android.gms.maps.model.MarkerOptions;

public class MyMarkerOptions {
    public MarkerOptions mMarkerOptions;

    public MyMarkerOptions() {
        mMarkerOptions = new MarkerOptions();
    }

    public MyMarkerOptions position(MyLatLng latLng) {
        mMarkerOptions.position(latLng.mLatLng);
        return this;
    }

    public MyMarkerOptions icon(MyBitmapDescriptor bitmapDescriptor) {
        mMarkerOptions.icon(bitmapDescriptor.mBitmapDescriptor);
        return this;
    }

    public MyMarkerOptions snippet(MyBitmapDescriptor bitmapDescriptor) {
        // Anchor values are fractions of the icon's width and height; 0.5, 0.5 puts the info
        // window anchor at the center of the marker image.
        mMarkerOptions.infoWindowAnchor(0.5F, 0.5F);
        return this;
    }
}
