// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK for Android, play-services-maps).
// Made by GoogleMap.addMarker; the getters without an SDK twin are for this stand-in's MapView.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on the map. Its icon is drawn with the bottom centre at the position.
 */
public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final Runnable redraw;
    private Object tag;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker: owner is the map's marker list, redraw repaints the map. */
    public Marker(MarkerOptions options, List<Marker> owner, Runnable redraw) {
        this.options = options;
        this.owner = owner;
        this.redraw = redraw;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public float getInfoWindowAnchorU() {
        return options.infoWindowAnchorU;
    }

    public float getInfoWindowAnchorV() {
        return options.infoWindowAnchorV;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** Shows the title and snippet above the marker; nothing shows without a title. */
    public void showInfoWindow() {
        // Stays shown here. The SDK keeps only one info window open and closes it on a map tap.
        infoWindowShown = options.title != null;
        redraw.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
