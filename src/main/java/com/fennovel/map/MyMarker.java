package com.fennovel.map;

import android.os.Bundle;

import com.google.android.gms.maps.model.Marker;

/**
 * A marker on the map; mMarker is null when it was added before the map was ready.
 */
public class MyMarker {
    public Marker mMarker;

    public MyMarker(Marker marker) {
        mMarker = marker;
    }

    /** Keeps the bundle with the marker (key "marker": its name). */
    public void setExtraInfo(Bundle extraInfo) {
        // While mMarker is null the bundle is dropped, not kept for later.
        if (mMarker != null) {
            mMarker.setTag(extraInfo);
        }
    }
}
