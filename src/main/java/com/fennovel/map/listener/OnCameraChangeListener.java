package com.fennovel.map.listener;

import com.fennovel.map.MyCameraPosition;

/**
 * Called after each camera change has finished.
 */
public interface OnCameraChangeListener {
    /**
     * Intermediate steps go to OnMapStatusChangeCallBack; this fires only at the end.
     */
    void onCameraChange(MyCameraPosition cameraPosition);
}
