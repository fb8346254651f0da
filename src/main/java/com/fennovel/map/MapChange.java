package com.fennovel.map;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * The camera at a map status change (OnMapStatusChangeCallBack).
 */
public class MapChange {
    /**
     * The camera as the map reported it; CameraPosition itself cannot be changed.
     */
    public CameraPosition mCameraPosition;

    public MapChange(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }
}
