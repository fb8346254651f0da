package com.fennovel.map.listener;

/**
 * Result of Map.routePlan: the route length in metres, or a failure.
 */
public interface OnRoutePlanCallback {
    /**
     * Whole metres, so any fraction of a metre in the route is dropped.
     */
    void onSuccess(int distance);

    void onFailure();
}
