/*
 * Gets the device location once through the platform LocationManager and reports it together with
 * an address string. onLocation starts network or GPS updates. The first fix becomes a MyLatLng
 * and is passed to Map.getAddress, whose callback hands both to the OnLocationListener, and
 * updates then stop. removeUpdates, or a destroy observer for contexts that own a lifecycle,
 * cancels a pending request.
 */
package com.fennovel.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;

public class MyLocation {
    public static MyLatLng   latlng;
    Context         mContext;
    String          language;
    LocationManager locationManager;
    /**
     * Null with the one-argument constructor; fixes still arrive, but their results are dropped.
     */
    OnLocationListener mOnLocationListener;
    LocationListener listener = new LocationListener() {
        @SuppressLint("MissingPermission")
        public void onLocationChanged(Location location) {
            double latitude = location.getLatitude();// 纬度
            double longitude = location.getLongitude();// 经度
            // Final so the address callback can capture it.
            final MyLatLng locationLatlng = new MyLatLng(latitude, longitude);
            Map.getAddress(mContext, locationLatlng, language, new OnGetAddressCallback() {
                @Override
                public void onGetAddress(String address) {
                    if (mOnLocationListener != null) {
                        mOnLocationListener.onLocationResult(locationLatlng, address);

                    }
                }
            });

            // Removing the listener after the first fix makes each request one-shot.
            locationManager.removeUpdates(listener);

        }

        // Provider changes are ignored; a disabled provider simply sends no fix.
        public void onProviderDisabled(String provider) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    public MyLocation(Context context, OnLocationListener locationListener) {
        mOnLocationListener = locationListener;
        mContext = context;
    }

    public MyLocation(Context context) {
        this.mContext = context;
    }

    /**
     * Stops the updates asked for by onLocation, whether a fix came or not.
     */
    public void removeUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    /**
     * Requests location updates; the caller must already hold location permission. A screen's
     * request is removed when the screen is destroyed.
     */
    @SuppressLint("MissingPermission")
    public void onLocation(String language) {
        this.language = language;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Criteria cri = new Criteria();
        // These criteria only gate the request. If no enabled provider is free and coarse,
        // getBestProvider returns null and nothing is requested.
        cri.setCostAllowed(false);
        cri.setAccuracy(Criteria.ACCURACY_COARSE);
        String provider = locationManager.getBestProvider(cri, true);
        if (provider != null) {
            Location locatio = locationManager.getLastKnownLocation(provider);
            // Each call adds a new observer, so the owner's ON_DESTROY cancels the request. With
            // any other context, callers must call removeUpdates themselves.
            if (mContext instanceof LifecycleOwner) {
                ((LifecycleOwner) mContext).getLifecycle().addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            removeUpdates();
                        }
                    }
                });
            }

            try {
                // Network is preferred over GPS. With both disabled, no updates are requested and
                // the listener never gets a fix.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // Zero time and zero distance ask for fixes as soon as they come.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
                    locatio = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
                    locatio = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
