package com.fennovel.map.listener;

import com.fennovel.map.MyLatLng;

/**
 * A phone position and its address ("" when none was found).
 */
public interface OnLocationListener {
    /**
     * Check for an empty address, not null, when no address was found.
     */
    void onLocationResult(MyLatLng latLng, String address);
}
