/*
 * Shows one recorded trip segment from the intent: its times, its distance and the
 * reverse-geocoded start and end addresses, then fetches and draws that segment's track points.
 * onCreate registers for EventBus and calls initView, which fills the header and calls
 * getTrackByTime; the reply reaches onEventMainThread, which stores mTracks and calls drawTracks.
 * A worker thread converts the points into mPoints, then posts message 2 at once and message 1 a
 * second later to mHandler on the UI thread. Message 2 places the device marker at the segment end
 * and fits all points in view; message 1 adds a footprint marker for each point that is not at
 * (0,0) and centers the camera.
 */
package com.fennovel.app.modules.device;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.CircleView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyProjection;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * a activity class: track details
 */
@ContentView(R.layout.activity_track_details)
public class TrackDetailsActivity extends BaseActivity implements OnMapReadyCallback, OnMapLoadedCallback {

    /**
     * Replaced by the server reply list; it is read both by the conversion thread and on the UI
     * thread.
     */
    private List<Track> mTracks = new ArrayList<>();

    /**
     * Converted coordinates in track order, each tagged with its track index; appended on the
     * worker thread and read by mHandler only after that thread posts its messages.
     */
    private List<MyLatLng> mPoints = new ArrayList<MyLatLng>();
    /**
     * Footprint markers added by addMarkerToMap; emptied only by showTraceLine(false).
     */
    private List<MyMarker> mMarkers = new ArrayList<>();
    private MyMarker mMarkerDevice;
    /**
     * Lets message 2 place the device marker and fit the bounds once per drawTracks call:
     * drawTracks sets it true, setAllinVisibleRange sets it false.
     */
    private boolean isFirst = true;

    private Map mMap;
    private View mMapView;
    @ViewInject(R.id.total_distance)
    TextView distance;
    @ViewInject(R.id.start_time)
    TextView start_time;
    @ViewInject(R.id.end_time)
    TextView end_time;
    @ViewInject(R.id.start_address)
    TextView start_pos;
    @ViewInject(R.id.end_address)
    TextView end_pos;
    @ViewInject(R.id.start_image)
    CircleView start_image;
    @ViewInject(R.id.end_image)
    CircleView end_image;
    /**
     * Read from the "trackbean" extra; its start and end times form the query range, and its
     * coordinate strings are parsed for the addresses and the device marker.
     */
    Segment segment;

    /**
     * Footprint icon created in onMapReady and used by addMarkerToMap.
     */
    private MyBitmapDescriptor vBitmapDescriptor;

    private MyBitmapDescriptor device_view;
    /**
     * Created with no looper argument during construction on the main thread, so its messages run
     * on the UI thread, where map calls are made.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // points converted: draw the track markers
                case 1:
                    // Message 1 comes one second after message 2; the camera is centered on the
                    // points only once the map projection exists.
                    showTraceLine(true);
                    if (mMap.getProjection().mProjection != null && mPoints.size() > 0)
                        mMap.setCenter(mPoints);
                    /**************设置展示的标尺级别*************************/
                    if (mTracks.size() == 1) {
                        // With exactly one track point, the camera is moved to that point at zoom
                        // level 10.
                        MyCameraUpdate update = new MyCameraUpdate();
                        update.newLatLngZoom(mPoints.get(0),(float)10.00);
                        mMap.moveCamera(update);
                    }
                    break;
                // points converted: draw the device marker at the segment end
                case 2:
                    // The isFirst check keeps repeated or late message 2 deliveries from redrawing
                    // the device marker.
                    if (isFirst && mPoints != null && mPoints.size() > 0 && mMap != null) {
                        // The marker goes at the segment end coordinates as parsed from strings,
                        // converted as the track points are, so a non-numeric endLat or endLng
                        // throws NumberFormatException here.
                        MyLatLng end = new MyLatLng(Double.parseDouble(segment.endLat),Double.parseDouble(segment.endLng));
                        end = end.gpsConversion(end);
                        refreshMaker(end.latitude,end.longitude);
                        setAllinVisibleRange();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * set all points in visible range
     */
    private void setAllinVisibleRange() {
        // Fits the camera to every converted point; isFirst is cleared even when there are no
        // points.
        if (mPoints.size() > 0) {
            MapUtil.setLatLngBounds(mPoints, mMap, true);
        }
        isFirst = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before getTrackByTime sends the request, so the reply event cannot arrive
        // unheard; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        mMap=new Map();
        // The map reports readiness later through onMapReady.
        mMapView=mMap.getMap(this,findViewById(R.id.mapView),savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        // The extras must hold a Segment; if getExtras() returns null this line throws.
        segment = (Segment) this.getIntent().getExtras().getSerializable("trackbean");

        // Shows the part after the first space, so a time value with no space throws
        // ArrayIndexOutOfBoundsException.
        start_time.setText(segment.startTime.split(" ")[1]);
        end_time.setText(segment.endTime.split(" ")[1]);
        // Placeholder text that stays until a geocode callback replaces it, and stays for good
        // when there is no network.
        start_pos.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
        end_pos.setText(mLanguageUtil.getString("main_device_addr_get_ing"));

        MyLatLng start_point = new MyLatLng(Double.parseDouble(segment.startLat),Double.parseDouble(segment.startLng) );
        MyLatLng end_point = new MyLatLng(Double.parseDouble(segment.endLat), Double.parseDouble(segment.endLng));

        // Lookups run only when the network state is not 0.
        if (Functions.getNetworkState(this) != 0) {
            Map.getAddress(this, start_point,
                    SharedPre.getInstance(this).getLanguage(), new OnGetAddressCallback() {
                        @Override
                        public void onGetAddress(String address) {
                            // A null or empty address gives the fallback text and a black dot; a
                            // found start address gets a green dot.
                            if (address == null || address.isEmpty() ) {
                                start_pos.setText(mLanguageUtil.getString("main_device_null_addr"));
                                start_image.setColor(getResources().getColor(R.color.detail_text_black));
                            } else {
                                start_pos.setText(address);
                                start_image.setColor(getResources().getColor(R.color.trip_list_round_green));
                            }
                        }
                    });
        }
        if (Functions.getNetworkState(this) != 0) {
            Map.getAddress(this, end_point,
                    SharedPre.getInstance(this).getLanguage(), new OnGetAddressCallback() {
                        @Override
                        public void onGetAddress(String address) {
                            if (address == null || address.isEmpty()) {
                                end_pos.setText(mLanguageUtil.getString("main_device_null_addr"));
                                end_image.setColor(getResources().getColor(R.color.detail_text_black));
                            } else {
                                end_pos.setText(address);
                                // The end dot turns red, unlike the green start dot.
                                end_image.setColor(getResources().getColor(R.color.trip_list_round_red));
                            }
                        }
                    });
        }


        if (segment!=null) {
            // The distance is divided by 1000 and printed with two decimals, e.g. 1500 gives
            // "1.50km".
            String s = String.format("%.2fkm", (float) (segment.distance / 1000.00));
            distance.setText(LanguageUtil.getInstance().getString("common_distance") + ":"+ s);
        }else {
            distance.setText("--km");
        }
        MarkerView markerView = new MarkerView(this);
        markerView.setIcon(Constant.ICON_HOST + GlobalData.getDevice().installImage);
        // Sends the request; the points are drawn only when its reply event arrives.
        getTrackByTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs the activity lifecycle forwarded to it.
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    public void onEventMainThread(EventBusModel event) {

        // A success with code 0 and a non-empty list draws the track; an empty record clears the
        // map with a toast; any other code shows the RetCode message; the failure flag shows a
        // generic error.
        if (event.flag.equals(C.message.getSuccessFlag("TrackByTime"))) {
            closeProgressDialog();
            if (event.getCode()==0){
                PackageModel datas=event.getData();
                // isNullRecord is checked first, and the data is cast to a raw List to read its
                // size.
                if (!datas.isNullRecord&&((List)datas.getData()).size()>0){
                    mTracks=(List<Track>)datas.getData();
                    drawTracks();
                }else {
                    mMap.clear();
                    showToast(mLanguageUtil.getString("device_trace_less_two_points"));
                }
            }else {
                showToast(RetCode.getCodeMsg(activity,event.getCode()));
            }
        } else if (event.flag
                .equals(C.message.getFailureFlag("TrackByTime"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }

    }

    private void getTrackByTime() {
        // With no network the request is skipped and no progress dialog is shown.
        if (Functions.getNetworkState(this) == 0) {
            showToast(mLanguageUtil.getString("protocol_network_none"));
            return;
        }
        // Asks for this device's points between the segment's start and end times.
        mSProxy.Method("TrackByTime", GlobalData.getDevice().imei, segment.startTime,segment.endTime);
        showProgressDialog(mLanguageUtil.getString("common_loading"));
    }

    /**
     * draw device route
     */
    private void drawTracks() {
        if (mTracks != null && mTracks.size() > 0) {
            // Reset so the new message 2 places the device marker again.
            isFirst = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i=0;i<mTracks.size();i++) {
                        Track track=mTracks.get(i);
                        MyLatLng gpsLatLng = new MyLatLng(track.lat,track.lng);
                        MyLatLng latLng = gpsLatLng.gpsConversion(gpsLatLng);
                        // setTrackIndex returns the point, tagged with its position i in mTracks.
                        mPoints.add(latLng.setTrackIndex(i));
                    }
                    // Message 2 runs first; message 1 follows 1000 ms later.
                    mHandler.sendEmptyMessage(2);
                    mHandler.sendEmptyMessageDelayed(1, 1000L);
                }
            }).start();
        }
    }

    /**
     * show driving track
     *
     * @param visible whether to display
     */
    private void showTraceLine(boolean visible) {
        if (mTracks != null && mTracks.size() > 0) {
            // Hiding clears the whole map and forgets the footprint markers.
            if (!visible) {
                mMap.clear();
                if (mMarkers != null && mMarkers.size() > 0) {
                    mMarkers.clear();
                }
                return;
            }
            // The thread only posts back to the UI thread, so the markers are added there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int i = 0;
                            for (Track track:mTracks)
                            {
                                // Points at (0,0) are skipped, and i counts only the markers
                                // added, so it can fall behind a point's position in mTracks.
                                if (track.lat == 0&& track.lng == 0) {
                                    continue;
                                }
                                addMarkerToMap(i, track);
                                i++;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * add marker to map
     *
     * @param i marker index
     * @param trackObj the track point
     */
    private void addMarkerToMap(int i, Track trackObj) {

        MyLatLng gpsLatLng = new MyLatLng(trackObj.lat,trackObj.lng);
        // Converted again here from the raw track, not read from mPoints.
        MyLatLng latLng = gpsLatLng.gpsConversion(gpsLatLng);
        MyMarkerOptions markerOptions = new MyMarkerOptions().position(latLng).icon(vBitmapDescriptor);
        MyMarker marker = mMap.addMarker(markerOptions);
        Bundle extraInfo = new Bundle();
        extraInfo.putString("marker", i + "");
        mMarkers.add(marker);

    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton("");
        getNavigation().setNavTitle(mLanguageUtil.getString("main_list_trace"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed message 1 so it cannot draw after the map is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mMap.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onMapReady() {
        // The loaded callback and the footprint icon are set up only when the map object exists.
        if (!mMap.isNull()) {
            mMap.setOnMapLoadedCallback(this);
            vBitmapDescriptor = new MyBitmapDescriptor(R.mipmap.jiaoyin);

        }
    }
    /**
     * 重新定位设备
     *
     * @param latitude
     * @param longitude
     */
    private void refreshMaker(double latitude, double longitude) {
        // Clears everything already drawn, then draws a circle of radius 20 and the device marker
        // at the given point.
        mMap.clear();
        mMap.drawCircle2(new MyLatLng(latitude, longitude),20);
        final MarkerView markerView = new MarkerView(this);
        markerView.setIcon(MarkerView.mDevice);
        // The second setIcon call replaces the default icon with the device's installed image URL.
        markerView.setIcon(Constant.ICON_HOST + GlobalData.getDevice().installImage);
        device_view = new MyBitmapDescriptor(markerView);

        MyMarkerOptions markerOptions = new MyMarkerOptions().position(new MyLatLng(latitude, longitude))
                .icon(device_view).snippet(device_view);
        mMarkerDevice = mMap.addMarker(markerOptions);

        Bundle extraInfo = new Bundle();
        // The device name goes into the marker's extra info under the key "marker".
        extraInfo.putString("marker", GlobalData.getDevice().deviceName);
        mMarkerDevice.setExtraInfo(extraInfo);

        setMarkerCenter(new MyLatLng(latitude, longitude));

    }

    /**
     * set marker to center for change location
     *
     * @param latlng
     */
    private void setMarkerCenter(MyLatLng latlng) {

        MyProjection projection=mMap.getProjection();
        // The projection is null until the map is ready, so the camera is not moved before then.
        if(projection.mProjection == null || latlng == null){
            return;
        }

        // Converts to a screen point and back, animates the camera to the result, then passes the
        // original point to mMap.location.
        Point point = projection.toScreenLocation(latlng);
        MyLatLng latLng = projection.fromScreenLocation(point);
        MyCameraUpdate update = new MyCameraUpdate();
        mMap.animateCamera(update.newLatLng(latLng));
        mMap.location(latlng);
    }

    @Override
    public void onMapLoaded() {

    }
}
