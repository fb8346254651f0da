package com.fennovel.map.listener;

/**
 * Called once the map behind com.fennovel.map.Map exists; until then Map.isNull() is true.
 */
public interface OnMapReadyCallback {
    /**
     * Markers added before this call get a null Marker and cannot be tagged.
     */
    void onMapReady();
}
