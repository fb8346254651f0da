package com.fennovel.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.map.listener.OnCameraChangeListener;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;
import com.fennovel.map.listener.OnRoutePlanCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.Locale;

/**
 * The app's map over a Google MapView. getMap puts the view in place, setOnMapReadyCallback
 * waits for the GoogleMap; until then isNull() is true and the drawing and camera calls do
 * nothing. Inside this package the name shadows java.util.Map.
 */
public class Map {
    /** Same earth radius as the distance formula in MainActivity and WebBannerAdapter, in metres. */
    private static final double EARTH_RADIUS = 6370693.5;
    /**
     * ARGB colour ints. Alpha 0x33 is about 20% opacity for the fills; 0x99 is 60% and 0xCC is 80%
     * for the strokes.
     */
    private static final int ACCURACY_FILL = 0x333F8EF7, ACCURACY_STROKE = 0x993F8EF7;
    private static final int AREA_FILL = 0x33FF7043, AREA_STROKE = 0xCCFF7043;
    private static final int ROUTE_COLOR = 0xCC3F8EF7;

    /** Title of the phone's marker. */
    public String locationString;
    private Context mContext;
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private Circle mCircle, mCircle2;
    private MyLatLng mPhoneLatLng;
    private boolean isShowPhone;
    private OnMapStatusChangeCallBack mOnMapStatusChangeCallBack;
    private OnCameraChangeListener mOnCameraChangeListener;
    private onMapClickListener mOnMapClickListener;
    private OnLocationListener mOnLocationListener;

    public interface onMapClickListener {
        void onMapClick(LatLng googleLatLng);
    }

    /**
     * Puts the map view into container (or uses the container when it is a MapView itself) and
     * returns it.
     */
    public View getMap(Activity activity, View container, Bundle savedInstanceState) {
        mContext = activity;
        // A MapView container is used as is. Any other container must be a ViewGroup, or the cast
        // throws.
        if (container instanceof MapView) {
            mMapView = (MapView) container;
        } else {
            mMapView = new MapView(activity);
            ((ViewGroup) container).addView(mMapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // getMap must run before any other method, since mMapView is null until here. The owner
        // must also forward onResume, onPause and onDestroy below.
        mMapView.onCreate(savedInstanceState);
        return mMapView;
    }

    public void setOnMapReadyCallback(final OnMapReadyCallback callback) {
        mMapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // mGoogleMap is set, and the listeners installed, before the callback, so isNull()
                // is false and camera events are reported from its first call on.
                mGoogleMap = googleMap;
                listenToCamera(googleMap);
                callback.onMapReady();
            }
        });
    }

    private void listenToCamera(final GoogleMap googleMap) {
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // This fires for gestures and code-driven moves alike; the reason is not passed
                // on.
                if (mOnMapStatusChangeCallBack != null) {
                    mOnMapStatusChangeCallBack.onMapStatusChangeStart(new MapChange(googleMap.getCameraPosition()));
                }
            }
        });
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (mOnMapStatusChangeCallBack != null) {
                    mOnMapStatusChangeCallBack.onMapStatusChange(new MapChange(googleMap.getCameraPosition()));
                }
            }
        });
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (mOnMapStatusChangeCallBack != null) {
                    mOnMapStatusChangeCallBack.onMapStatusChangeFinish(new MapChange(googleMap.getCameraPosition()));
                }
                // When the camera settles, both the status callback and the camera listener get
                // the final position.
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(new MyCameraPosition(googleMap.getCameraPosition()));
                }
            }
        });
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // The listener fields are read when each event fires, so the setters below may be
                // called before or after the map is ready.
                if (mOnMapClickListener != null) {
                    mOnMapClickListener.onMapClick(point);
                }
            }
        });
    }

    public boolean isNull() {
        return mGoogleMap == null;
    }

    public void onResume() {
        mMapView.onResume();
    }

    public void onPause() {
        mMapView.onPause();
    }

    public void onDestroy() {
        mMapView.onDestroy();
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // Before the map is ready, the callback is dropped and never called.
        if (mGoogleMap != null) {
            mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMapStatusChangeCallBack(OnMapStatusChangeCallBack callBack) {
        mOnMapStatusChangeCallBack = callBack;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapCLick(onMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /** Receives each phone position that myLocation finds. */
    public void setOnLocationListener(OnLocationListener listener) {
        mOnLocationListener = listener;
    }

    /** Whether the phone's marker shows its title and address above it. */
    public void setIsShowPhone(boolean isShowPhone) {
        this.isShowPhone = isShowPhone;
    }

    /**
     * Finds the phone's position once (with location permission) and marks it on the map with
     * locationString; the marker stays through clear(). The result also goes to the
     * OnLocationListener.
     */
    public void myLocation() {
        // Either fine or coarse permission is enough. With neither, this returns without any
        // callback.
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        new MyLocation(mContext, new OnLocationListener() {
            @Override
            public void onLocationResult(MyLatLng latLng, String address) {
                // The phone position is replaced by each result.
                latLng.address = address;
                mPhoneLatLng = latLng;
                // This draws only if the map is ready. Otherwise the position is kept and drawn by
                // the next clear().
                addPhoneMarker();
                if (mOnLocationListener != null) {
                    mOnLocationListener.onLocationResult(latLng, address);
                }
            }
        }).onLocation(AppUtil.getLanguageCountry());
    }

    private void addPhoneMarker() {
        if (mGoogleMap == null || mPhoneLatLng == null) {
            return;
        }
        // The info window shows locationString as the title and the address as the snippet.
        Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(mPhoneLatLng.mLatLng)
                .title(locationString).snippet(mPhoneLatLng.address));
        if (isShowPhone) {
            marker.showInfoWindow();
        }
    }

    /** A projection for the current camera; its mProjection is null before the map is ready. */
    public MyProjection getProjection() {
        return new MyProjection(mGoogleMap == null ? null : mGoogleMap.getProjection());
    }

    /** The visible region, from the view's bottom-left and top-right corners. */
    public MyLatLngBounds getLatLngBounds() {
        if (mGoogleMap == null) {
            return new MyLatLngBounds(null);
        }
        Projection projection = mGoogleMap.getProjection();
        // The screen's bottom-left corner is taken as south-west and the top-right as north-east.
        // Before layout the view size is 0.
        return new MyLatLngBounds(new LatLngBounds(
                projection.fromScreenLocation(new android.graphics.Point(0, mMapView.getHeight())),
                projection.fromScreenLocation(new android.graphics.Point(mMapView.getWidth(), 0))));
    }

    public float getZoom() {
        // This returns 0 before the map is ready.
        return mGoogleMap == null ? 0 : mGoogleMap.getCameraPosition().zoom;
    }

    public GoogleMap getMainMap() {
        return mGoogleMap;
    }

    /** Moves the camera to the point, keeping the zoom. */
    public void location(MyLatLng latLng) {
        if (mGoogleMap != null) {
            // newLatLng keeps the zoom, tilt and bearing.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng.mLatLng));
        }
    }

    /** Removes every marker, circle and line; the phone's marker is put back. */
    public void clear() {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
            // GoogleMap.clear() already removed these circles. The handles are nulled so the
            // drawCircle methods do not remove them again.
            mCircle = null;
            mCircle2 = null;
            // The phone marker comes back only if a position is known.
            addPhoneMarker();
        }
    }

    /** The position's accuracy circle, radius in metres; replaces the previous one. */
    public void drawCircle(MyLatLng center, int radius) {
        if (mGoogleMap != null) {
            // Only one accuracy circle exists at a time; mCircle2 is separate and unaffected.
            if (mCircle != null) {
                mCircle.remove();
            }
            mCircle = mGoogleMap.addCircle(new CircleOptions().center(center.mLatLng).radius(radius)
                    .fillColor(ACCURACY_FILL).strokeColor(ACCURACY_STROKE).strokeWidth(2));
        }
    }

    /** The area (fence) circle, radius in metres; replaces the previous one. */
    public void drawCircle2(MyLatLng center, int radius) {
        if (mGoogleMap != null) {
            if (mCircle2 != null) {
                mCircle2.remove();
            }
            mCircle2 = mGoogleMap.addCircle(new CircleOptions().center(center.mLatLng).radius(radius)
                    .fillColor(AREA_FILL).strokeColor(AREA_STROKE).strokeWidth(3));
        }
    }

    public MyMarker addMarker(MyMarkerOptions options) {
        // Before the map is ready, the returned MyMarker wraps null.
        return new MyMarker(mGoogleMap == null ? null : mGoogleMap.addMarker(options.mMarkerOptions));
    }

    public void animateCamera(MyCameraUpdate update) {
        // An update with no camera update inside is ignored.
        if (mGoogleMap != null && update.mCameraUpdate != null) {
            mGoogleMap.animateCamera(update.mCameraUpdate);
        }
    }

    public void moveCamera(MyCameraUpdate update) {
        if (mGoogleMap != null && update.mCameraUpdate != null) {
            mGoogleMap.moveCamera(update.mCameraUpdate);
        }
    }

    /** Moves the camera to the middle of the points, keeping the zoom. */
    public void setCenter(List<MyLatLng> points) {
        // This return is required, because LatLngBounds.Builder.build() throws when no point was
        // included.
        if (mGoogleMap == null || points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (MyLatLng point : points) {
            builder.include(point.mLatLng);
        }
        // This is the centre of the bounding box, not the average of the points. Since the zoom is
        // kept, some points may stay off-screen.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(builder.build().getCenter()));
    }

    /** 1: normal, 2: satellite (GoogleMap.MAP_TYPE_NORMAL / MAP_TYPE_SATELLITE). */
    public void setMapType(int type) {
        if (mGoogleMap != null) {
            // The value is passed straight to GoogleMap, where MAP_TYPE_NORMAL is 1 and
            // MAP_TYPE_SATELLITE is 2.
            mGoogleMap.setMapType(type);
        }
    }

    /** Traffic layer on. */
    public void openTmc() {
        if (mGoogleMap != null) {
            mGoogleMap.setTrafficEnabled(true);
        }
    }

    /** Traffic layer off. */
    public void closeTmc() {
        if (mGoogleMap != null) {
            mGoogleMap.setTrafficEnabled(false);
        }
    }

    public void zoomIn() {
        if (mGoogleMap != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
        }
    }

    public void zoomOut() {
        if (mGoogleMap != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
        }
    }

    /** Great-circle distance in kilometres (haversine). */
    public double getDistance(LatLng start, LatLng end) {
        // Example: a 1° latitude difference along a meridian is EARTH_RADIUS × π/180 ≈ 111.19 km.
        double dLat = Math.toRadians(end.latitude - start.latitude);
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(start.latitude))
                * Math.cos(Math.toRadians(end.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // min(1, ...) keeps rounding near antipodal points from pushing asin's argument above 1,
        // which would give NaN. Dividing by 1000 turns metres into kilometres.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))) / 1000;
    }

    /**
     * Route from start to end. No route service is reachable here, so the route is the straight
     * line between the two points: drawn (when draw is set and the map is ready) with the start
     * and end icons, and its length in metres handed to the callback. mode (1) is the travel mode
     * a route service would take; the straight line does not depend on it.
     */
    public void routePlan(MyLatLng start, MyLatLng end, int startIcon, int endIcon, int mode, boolean draw,
                          OnRoutePlanCallback callback) {
        if (draw && mGoogleMap != null) {
            // Each call adds a new line and two markers; they stay until clear().
            mGoogleMap.addPolyline(new PolylineOptions().add(start.mLatLng, end.mLatLng).color(ROUTE_COLOR).width(8));
            mGoogleMap.addMarker(new MarkerOptions().position(start.mLatLng).icon(BitmapDescriptorFactory.fromResource(startIcon)));
            mGoogleMap.addMarker(new MarkerOptions().position(end.mLatLng).icon(BitmapDescriptorFactory.fromResource(endIcon)));
        }
        // The callback is always called, right away on this thread, whether or not anything was
        // drawn. Kilometres are rounded to metres, so 1° of latitude gives 111190.
        callback.onSuccess((int) Math.round(getDistance(start.mLatLng, end.mLatLng) * 1000));
    }

    /**
     * Reverse geocode with Android's Geocoder on a worker thread; the callback runs on the main
     * thread with the first address line, or "" when none is found. language: "en", "zh_TW",
     * "zh-CN"... ("" for the system language).
     */
    public static void getAddress(final Context context, final MyLatLng latLng, final String language,
                                  final OnGetAddressCallback callback) {
        // The handler is bound to the main looper, so getAddress may be called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = "";
                try {
                    // forLanguageTag expects hyphens, so "zh_TW" becomes "zh-TW". A null or empty
                    // language falls back to the default locale.
                    Locale locale = language == null || language.isEmpty() ? Locale.getDefault()
                            : Locale.forLanguageTag(language.replace('_', '-'));
                    // getFromLocation blocks and may need the network, which is why this runs off
                    // the main thread. At most one result is requested.
                    List<Address> list = new Geocoder(context, locale).getFromLocation(latLng.latitude, latLng.longitude, 1);
                    // A null list, an empty list or a missing first line all leave the address as
                    // "".
                    if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
                        address = list.get(0).getAddressLine(0);
                    }
                } catch (Exception e) {
                    // no geocoder service or no network: no address
                    e.printStackTrace();
                }
                final String result = address;
                // The callback is always posted exactly once, with "" on any failure.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetAddress(result);
                    }
                });
            }
        }).start();
    }
}
