package com.fennovel.map.listener;

/**
 * Result of a reverse geocode, on the main thread; "" when no address was found.
 */
public interface OnGetAddressCallback {
    /**
     * Check for an empty string, not null, to detect a missing address.
     */
    void onGetAddress(String address);
}
