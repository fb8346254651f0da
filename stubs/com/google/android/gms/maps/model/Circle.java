// Stand-in for com.google.android.gms.maps.model.Circle (Google Maps SDK for Android, play-services-maps).
// Made by GoogleMap.addCircle.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final CircleOptions options;
    private final List<Circle> owner;
    private final Runnable redraw;

    /** Made by GoogleMap.addCircle: owner is the map's circle list, redraw repaints the map. */
    public Circle(CircleOptions options, List<Circle> owner, Runnable redraw) {
        this.options = options;
        this.owner = owner;
        this.redraw = redraw;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }

    public float getStrokeWidth() {
        return options.strokeWidth;
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
