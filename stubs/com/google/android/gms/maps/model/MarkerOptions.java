// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps SDK for Android, play-services-maps).
// Only the members the app and com.fennovel.map call.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    String snippet;
    float infoWindowAnchorU = 0.5F, infoWindowAnchorV = 0F;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** A null icon draws the default marker. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** Where the info window points, in fractions of the icon (0.5, 0 = top centre). */
    public MarkerOptions infoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
        return this;
    }
}
