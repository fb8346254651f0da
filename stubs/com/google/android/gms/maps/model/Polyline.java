// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps SDK for Android, play-services-maps).
// Made by GoogleMap.addPolyline.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> owner;
    private final Runnable redraw;

    /** Made by GoogleMap.addPolyline: owner is the map's line list, redraw repaints the map. */
    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable redraw) {
        this.options = options;
        this.owner = owner;
        this.redraw = redraw;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public float getWidth() {
        return options.width;
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
