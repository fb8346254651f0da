package com.fennovel.map;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The visible region of the map (Map.getLatLngBounds); mLatLngBounds is null before the map is ready.
 */
public class MyLatLngBounds {
    /**
     * Null before the map is ready, so check it before reading the bounds.
     */
    public LatLngBounds mLatLngBounds;

    public MyLatLngBounds(LatLngBounds latLngBounds) {
        mLatLngBounds = latLngBounds;
    }
}
