package com.fennovel.map.listener;

import com.fennovel.map.MapChange;

/**
 * Camera changes: start, each step of a zoom or pan, and the end.
 */
public interface OnMapStatusChangeCallBack {
    /**
     * Comes once per gesture or animation, before any onMapStatusChange step.
     */
    void onMapStatusChangeStart(MapChange mapChange);

    void onMapStatusChange(MapChange mapChange);

    void onMapStatusChangeFinish(MapChange mapChange);
}
