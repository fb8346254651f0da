/*
 * Holds the Maps CameraPosition exactly as given, so listeners read target and zoom through
 * mCameraPosition.
 */
package com.fennovel.map;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * The camera after a change (OnCameraChangeListener).
 */
public class MyCameraPosition {
    public CameraPosition mCameraPosition;

    public MyCameraPosition(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }
}
