package com.fennovel.map.listener;

/**
 * Called once the map has been laid out and drawn.
 */
public interface OnMapLoadedCallback {
    /**
     * Comes after onMapReady, once the map has a drawn size on screen.
     */
    void onMapLoaded();
}
