/*
 * Shows the user's tracked devices on a map: the visible map bounds, or zeros, go out as a
 * GetCarList request, and its reply fills the shared device list, the swipeable banner and the
 * header, and picks the current device by the saved default IMEI. A one-second timer counts ten
 * ticks and then requests the current device's details with GetDeviceInfo. Replies arrive in
 * onEventMainThread, update GlobalData and the saved copy, and post handler message 2 to redraw
 * the device marker. Handler messages 0 to 3 keep these steps on the main thread. The first load
 * waits for onMapReady, and the timer runs only while the fragment is visible and not paused.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.example.library.banner.BannerLayout;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageLoaderUtils;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.ObjectSaveUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.WebBannerAdapter;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView2;
import com.fennovel.app.views.DeviceListPopWindow;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.map.AppUtil;
import com.fennovel.map.Map;
import com.fennovel.map.MapChange;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyProjection;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备首页，地图界面
 */
public class HomeFragment extends BaseFragment implements OnMapReadyCallback, OnMapLoadedCallback, OnMapStatusChangeCallBack, OnLocationListener, View.OnClickListener {
    /**
     * Request code for the device info screen opened from the device icon; onActivityResult
     * reloads the page only when that screen returns RESULT_OK.
     */
    public static final int REQUESTCODE = 101;
    // 地图报警消息跳转
    public static final int ALARM_REQUESTCODE = 109;
    /**
     * Static so other classes can reach the map; initView replaces it with a new instance each
     * time the view is built.
     */
    public static Map mMap;
    public static final int PHONE_MAP_MARKER_ID = 1;
    /**
     * Bundle key under which refreshMaker stores the device name as the marker's extra info.
     */
    public final static String MAP_MARKER_ID = "marker";
    public View mMapView;
    @ViewInject(R.id.control_view)
    public MapControlView mMapControlView;
    @ViewInject(R.id.device_batteryView)
    BatteryView2 mBatteryView;
    @ViewInject(R.id.device_batteryView_tv)
    TextView mBatteryText;
    @ViewInject(R.id.device_person_icon) //设备图标
    ImageView device_person_icon;
    @ViewInject(R.id.device_name_tv) // 设备名称
    TextView device_name_tv;
    @ViewInject(R.id.device_battery_layout) // 选择设备
    LinearLayout device_battery_layout;

    @ViewInject(R.id.select_device)
    ImageView select_device; // 选择设备
    /**
     * Time of the last tap on the location button, used for a 500 ms debounce; it is updated on
     * every tap, ignored ones included.
     */
    private long mLastClickTime = 0;
    /**
     * True when the camera should follow the device marker. The location button flips it: false
     * means the map is showing the phone's position, so refreshMaker stops re-centering on the
     * device.
     */
    private boolean switchFlag = true;
    private SharedPre sharedPre;
    /**
     * Static device list, replaced by each successful GetCarList reply; banner positions and popup
     * positions index into it.
     */
    public static List<Device> mAllDevice = new ArrayList<>();
    WebBannerAdapter webBannerAdapter;
    /**
     * Holds only the last drawn device position; the location button uses element 0 to jump back
     * to the device.
     */
    List<MyLatLng> mPoints = new ArrayList<>();
    MainActivity mMainActivity;
    @ViewInject(R.id.recycler) // 自定义滑动
    BannerLayout recyclerBanner;
    /**
     * Set in onPause and onDestroy and cleared in onResume; events that arrive while it is set are
     * dropped.
     */
    private boolean isPause = false;
    /**
     * Starts true, so onResume restarts nothing until onHiddenChanged(false) has run once, for
     * example from onMapReady.
     */
    private boolean isHidden = true;
    private Timer mTimer = new Timer();
    /**
     * Countdown in one-second ticks until the next detail refresh; reset to 10 whenever a task is
     * stopped or fires.
     */
    private int mInterval = 10;
    private boolean isFirstShow = true;
    private MyBitmapDescriptor device_view;
    private MyMarker mMarkerDevice;
    /**
     * Reusable holders for the map's visible bounds, filled in getDeviceListInfo before the
     * corners are copied and converted.
     */
    private MyLatLng mNortheast = new MyLatLng(0D, 0D);
    private MyLatLng mSouthwest = new MyLatLng(0D, 0D);
    DeviceListPopWindow mListPopWindow;
    @ViewInject(R.id.views_loading_layout_imgxx)
    private ImageView mLoadingImg;
    Animation vAnimationDrawable;
    private TimerTask mTask;//定时刷新的任务
    /**
     * Starts a new countdown task, cancelling any previous one first; stopTimeTask also resets the
     * counter to 10, so every call gives a full cycle.
     */
    private void initTask() {
        if (mTask != null) {
            stopTimeTask();
            mTask = null;
        }
        mTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread hands each tick to the UI thread, so the counter and the
                // handler are only touched on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (HomeFragment.this.isDetached()) {//fragment已分离则不处理
                            return;
                        }
                        // Trace: started at 10, tick k sees 10-k, so the eleventh tick (about ten
                        // seconds in) sees 0. It cancels this task, posts message 1 for a detail
                        // request and message 3 to start a fresh task through initTask.
                        if (mInterval <= 0) {
                            mTask.cancel();
                            mInterval = 10;
                            isAdded();
                            HomeFragment.this.log("TimerTask" + mInterval);
                            mHandler.sendEmptyMessage(1);
                            mHandler.sendEmptyMessageDelayed(3, 0);
                        } else {
                            if (isAdded()) { //fragment与activity关联的时候
                            }
                        }
                        // Runs after a refresh too, leaving 9, but the queued message 3 calls
                        // initTask, whose stopTimeTask puts the counter back to 10.
                        mInterval--;
                    }
                });

            }
        };
        // First tick runs immediately, then one per second on the shared Timer.
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Cancels only the current task, not the Timer, so initTask can schedule again; onDestroy
     * cancels the Timer itself.
     */
    private void stopTimeTask() {
        if (mTask != null) {
            mInterval = 10;
            mTask.cancel();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mMainActivity = (MainActivity) activity;
        }
        sharedPre = SharedPre.getInstance(activity);
    }

    /**
     * 版本兼容处理
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mMainActivity = (MainActivity) context;
        }
        sharedPre = SharedPre.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_home_page, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("test", "WWWWWWWWWWWWWWWWWWWWWWWHomeFragment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before initView so GetCarList and GetDeviceInfo replies are received;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        initView(savedInstanceState);
    }

    /**
     * Requests devices inside the current map view. The request is skipped with a toast when there
     * is no network, and nothing is sent until the map has a projection.
     */
    public void getDeviceListInfo() {
        if (Functions.getNetworkState(getMainActivity()) == 0) {
            showToast("Not connected");
            return;
        }
        if (!mMap.isNull() && mMap.getProjection().mProjection != null) {
            mNortheast.mLatLng = mMap.getLatLngBounds().mLatLngBounds.northeast;
            mSouthwest.mLatLng = mMap.getLatLngBounds().mLatLngBounds.southwest;
            MyLatLng northeast = new MyLatLng(mNortheast.mLatLng.latitude, mNortheast.mLatLng.longitude);
            // The bounds are converted by convertBaiduToGPS before being sent, so the server gets
            // the converted coordinates, not the map's raw values.
            MyLatLng northeastGps = northeast.convertBaiduToGPS(northeast);
            MyLatLng southwest = new MyLatLng(mSouthwest.mLatLng.latitude, mSouthwest.mLatLng.longitude);
            MyLatLng southwestGps = southwest.convertBaiduToGPS(southwest);
            getCarList(northeastGps.latitude + "", northeastGps.longitude + "", southwestGps.latitude + "", southwestGps.longitude + "");
        }
    }

    /**
     * Sends GetCarList with the user id, four bound values and the zoom cut to an integer; the
     * reply is handled in onEventMainThread under the GetCarList success or failure flag.
     */
    private void getCarList(String northLat, String northLng, String southLat, String sourhWestLng) {
        mSProxy.Method("GetCarList", sharedPre.getUserID(), northLat, northLng, southLat, sourhWestLng, (int) mMap.getZoom() + "");
    }

    /**
     * 获取设备详情
     */
    public void getDeviceDetail() {
        mLoadingImg.setVisibility(View.VISIBLE);
        mLoadingImg.startAnimation(vAnimationDrawable);
        mSProxy.Method("GetDeviceInfo", sharedPre.getDefDeviceIMEI());
    }

    /**
     * Fits the camera to the given points when there are any, and in every case puts the camera
     * back into follow-the-device mode.
     */
    private void setAllinVisibleRange(List<MyLatLng> points) {
        if (points.size() > 0) {
            MapUtil.setLatLngBounds(points, mMap, true);
        }
        switchFlag = true;

    }

    /**
     * Builds the map and wires all controls; the map work that needs a ready map waits for
     * onMapReady.
     */
    private void initView(Bundle savedInstanceState) {
        //创建地图
        mMap = new Map();
        //配置地图，设置其他属性控制
        mMapView = mMap.getMap(getActivity(), findViewById(R.id.map), savedInstanceState);
        //注册地图回调
        mMap.setOnMapReadyCallback(this);
        //选择设备
        select_device.setOnClickListener(this);
        //设备名称
        device_name_tv.setOnClickListener(this);
        //设备图标
        device_person_icon.setOnClickListener(this);
        mMapControlView.setAlertCallback(new MapControlView.AlertCallback() {
            @Override
            public void alertswitch() {
                startActivity(AlarmActivity.class, ALARM_REQUESTCODE);
            }
        });
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                // Both branches run the same toggle; from Android 6.0 on it runs only once fine
                // location permission is granted, and otherwise a request with code 1 is sent,
                // answered in handleGrantResults.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android 6.0需要动态申请权限
                    int hasLocationPermission = ActivityCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION");
                    if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {//判断是否开启权限
                        long nowTime = System.currentTimeMillis();
                        // Taps within 500 ms of the previous one are ignored, so a double tap does
                        // not toggle twice.
                        if (nowTime - mLastClickTime > 500) {
                            if (switchFlag) {
                                switchFlag = false;
                                // A stored position of exactly 0,0 counts as unknown, so a fresh
                                // fix is requested and the map moves when it arrives; otherwise
                                // the map moves to the stored phone position at once.
                                if (GlobalData.getLatLng().latitude == 0 && GlobalData.getLatLng().longitude == 0) {
                                    MyLocation location = new MyLocation(getContext(), new OnLocationListener() {
                                        @Override
                                        public void onLocationResult(MyLatLng latLng, String address) {
                                            GlobalData.setLatLng(latLng);
                                            mMap.location(GlobalData.getLatLng());
                                        }
                                    });
                                    // Uses the saved app language when set, else the device's
                                    // language and country.
                                    String language = sharedPre.getLanguage().equals("") ? AppUtil.getLanguageCountry() : sharedPre.getLanguage();
                                    location.onLocation(language);
                                } else {
                                    mMap.location(GlobalData.getLatLng());
                                }
                            } else {
                                // Second press of the toggle: back to following the device,
                                // centering on the last drawn marker if one exists.
                                switchFlag = true;
                                if (mPoints.size() > 0) {
                                    setMarkerCenter(mPoints.get(0));
                                }
                            }
                        }
                        mLastClickTime = nowTime;
                    } else {//申请权限
                        requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
                    }
                } else {//Android6.0以下无需动态申请
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - mLastClickTime > 500) {
                        if (switchFlag) {
                            switchFlag = false;
                            if (GlobalData.getLatLng().latitude == 0 && GlobalData.getLatLng().longitude == 0) {
                                MyLocation location = new MyLocation(getContext(), new OnLocationListener() {
                                    @Override
                                    public void onLocationResult(MyLatLng latLng, String address) {
                                        GlobalData.setLatLng(latLng);
                                        mMap.location(GlobalData.getLatLng());
                                    }
                                });
                                String language = sharedPre.getLanguage().equals("") ? AppUtil.getLanguageCountry() : sharedPre.getLanguage();
                                location.onLocation(language);
                            } else {
                                mMap.location(GlobalData.getLatLng());
                            }
                        } else {
                            switchFlag = true;
                            if (mPoints.size() > 0) {
                                setMarkerCenter(mPoints.get(0));
                            }
                        }
                    }
                    mLastClickTime = nowTime;
                }

            }
        });
        mMapControlView.setPanoramaCallback(new MapControlView.PanoramaCallback() {
            @Override
            public void closePanorama() {

            }

            @Override
            public void openPanorama() {

            }
        });
        webBannerAdapter = new WebBannerAdapter(getContext());
        recyclerBanner.setAdapter(webBannerAdapter);
        webBannerAdapter.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tapped device whose expirationStr flag is false only gets a toast; nothing
                // else changes.
                if (!mAllDevice.get(position).expirationStr) {
                    showToast(mLanguageUtil.getString("device_expired"));
                }
            }
        });
        recyclerBanner.setOnScrollStateChangedListener(new BannerLayout.OnScrollStateChangedListener() {
            @Override
            public void onItemOnScrollStateChanged(int curr_position) {
                // When the banner settles on an item, that device becomes the default and current
                // device.
                updateDeviceDate(curr_position);
            }
        });
        recyclerBanner.setShowIndicator(false);
        //请求网络动画
        vAnimationDrawable = AnimationUtils.loadAnimation(getActivity(), R.anim.view_wait_progress_dialog);
        LinearInterpolator lin = new LinearInterpolator();
        vAnimationDrawable.setInterpolator(lin);
        //modify color
        Bitmap bmap = BitmapFactory.decodeResource(getResources(), R.mipmap.loading);
        // Recolors the loading bitmap with the app color before it is shown in the loader.
        bmap = Functions.replaceBitmapColor(bmap, getResources().getColor(R.color.common_app), getResources().getColor(R.color.common_app));
        mLoadingImg.setImageBitmap(bmap);
    }

    /**
     * Main-thread dispatcher: 0 requests the device list with zero bounds, 1 requests current
     * device details, 2 redraws the marker from GlobalData, 3 restarts the countdown.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    getCarList("0", "0", "0", "0");
                    break;
                case 1:
                    getDeviceDetail();
                    break;
                case 2: //刷新点位
                    // A null coordinate (either one) clears the map.
                    if (GlobalData.getDevice().lat == null || GlobalData.getDevice().lng == null) {
                        mMap.clear();
                        return;
                    }
                    // Example: lat "22.5" and lng "113.9" are parsed and drawn; an empty string in
                    // either clears the map instead.
                    if (!GlobalData.getDevice().lat.equals("") && !GlobalData.getDevice().lng.equals(""))
                        refreshMaker(Double.parseDouble(GlobalData.getDevice().lat), Double.parseDouble(GlobalData.getDevice().lng));
                    else
                        mMap.clear();
                    break;
                case 3:
                    initTask();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initNavigationBar() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (!isHidden) {
            if (mMapView != null) {
                mMapView.setVisibility(View.VISIBLE);
            }
            // Returns before any banner or request work when the map is not yet usable; onMapReady
            // calls back into this method later.
            if (mMap.isNull()) return;
            if (GlobalData.getDevice() != null) {
                recyclerBanner.setCurrentBannerItem(GlobalData.getIndexforIMEI(mAllDevice, sharedPre.getDefDeviceIMEI()), mAllDevice.size());
                ImageLoaderUtils.displayround(getContext(), device_person_icon, Constant.ICON_HOST + GlobalData.getDevice().installImage);
                device_name_tv.setText(GlobalData.getDevice().deviceName);
                updateBatteryDate();
                initTask();
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }
            log("onHiddenChanged" + mInterval);
        } else {
            if (mMapView != null) {
                mMapView.setVisibility(View.INVISIBLE);
            }
            stopTimeTask();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMap.onResume();
        if (isPause && !isHidden) {
            log("onResume" + mInterval);
            if (GlobalData.getDevice() != null) {
                initTask();
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mMap.onPause();
        // Stops the countdown so no detail requests are sent while paused.
        stopTimeTask();
        isPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
        isPause = true;
        stopTimeTask();
        // Cancels the Timer itself, so no task can be scheduled on it afterwards.
        mTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers replies here on the main thread; every event is ignored while the fragment
     * is hidden or paused.
     */
    public void onEventMainThread(EventBusModel event) {
        if (isHidden() || isPause) return;
        if (event.flag.equals(C.message.getSuccessFlag("GetCarList"))) {
            closeProgressDialog();
            // Code 0 with records replaces the device list, selects the current device by saved
            // IMEI, refreshes banner and header, and starts a detail fetch plus a new countdown.
            if (event.getCode() == 0) { //成功
                PackageModel packageModel = event.getData();
                if (!packageModel.isNullRecord) {
                    mAllDevice = (List<Device>) packageModel.getData();
                    GlobalData.setDeviceforIMEI(mAllDevice, sharedPre.getDefDeviceIMEI());
                    webBannerAdapter.setData(mAllDevice);
                    recyclerBanner.setCurrentBannerItem(GlobalData.getIndexforIMEI(mAllDevice, sharedPre.getDefDeviceIMEI()), mAllDevice.size());
                    mHandler.sendEmptyMessage(1);
                    mHandler.sendEmptyMessageDelayed(3, 0);
                    MainActivity.instance.initView();
                    ImageLoaderUtils.displayround(getContext(), device_person_icon, Constant.ICON_HOST + GlobalData.getDevice().installImage);
                    device_name_tv.setText(GlobalData.getDevice().deviceName);
                    updateBatteryDate();

                }
                // Checked even when the reply had no records; with no current device the
                // add-device screen opens with "show" false.
                if (GlobalData.getDevice() == null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("show", false);
                    startActivity(DeviceAddActivity.class, bundle);
                }
            } else {
                showToast(RetCode.getCodeMsg(getActivity(), event.getCode()));
                // Non-zero result codes, like send failures below, retry the zero-bounds list
                // request after 500 ms.
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetCarList"))) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            closeProgressDialog();
            mHandler.sendEmptyMessageDelayed(0, 500);
        }
        //设备详情
        if (event.flag.equals(C.message.getSuccessFlag("GetDeviceInfo")) && event.caller.contains("HomeFragment")) {
            if (event.getCode() == 0) {
                PackageModel packageModel = event.getData();
                if (!packageModel.isNullRecord) {
                    Device data = (Device) packageModel.getData();
                    // The global device is replaced only when the reply is for the saved default
                    // IMEI; a late reply for a device the user has left is not made current.
                    if (sharedPre.getDefDeviceIMEI().equals(data.imei)) {
                        GlobalData.setDevice(data);
                    }
                    // Stores the current device so it can be restored when a later detail request
                    // fails.
                    ObjectSaveUtil.saveObject(getContext(), GlobalData.getDevice());
                    mHandler.sendEmptyMessage(2);
                    // Updates the list entry and header only when the banner's current item is the
                    // device in the reply.
                    if (mAllDevice.get(recyclerBanner.getCurrentPosition()).imei.equals(data.imei)) {
                        mAllDevice.set(recyclerBanner.getCurrentPosition(), data);
                        webBannerAdapter.setData(mAllDevice);
                        ImageLoaderUtils.displayround(getContext(), device_person_icon, Constant.ICON_HOST + GlobalData.getDevice().installImage);
                        device_name_tv.setText(GlobalData.getDevice().deviceName);
                        updateBatteryDate();
                    }
                }
                mLoadingImg.clearAnimation();
                mLoadingImg.setVisibility(View.GONE);
            } else {
                mLoadingImg.clearAnimation();
                mLoadingImg.setVisibility(View.GONE);
                // On an error code the current device falls back to the last saved copy.
                GlobalData.setDevice((Device) ObjectSaveUtil.readObject(getContext()));
                showToast(RetCode.getCodeMsg(getActivity(), event.getCode()));
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetDeviceInfo")) && event.caller.contains("HomeFragment")) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            mLoadingImg.clearAnimation();
            mLoadingImg.setVisibility(View.GONE);
            GlobalData.setDevice((Device) ObjectSaveUtil.readObject(getContext()));
            closeProgressDialog();
            // Unlike the error-code path, a send failure also redraws the marker from the restored
            // copy.
            mHandler.sendEmptyMessage(2);
        }

    }

    /**
     * electQuantity is a percent string; for example "85" gives 0.85 to the battery view and "85%"
     * as text. Null or empty shows 0. A current device must be set.
     */
    private void updateBatteryDate() {
        if (GlobalData.getDevice().electQuantity != null && !GlobalData.getDevice().electQuantity.equals("")) {
            float percent = Float.parseFloat(GlobalData.getDevice().electQuantity) / 100;
            mBatteryView.setPower(percent);
            mBatteryText.setText(GlobalData.getDevice().electQuantity + "%");
        } else {
            mBatteryView.setPower(0);
            mBatteryText.setText("0%");
        }
    }

    @Override
    public void onMapStatusChangeStart(MapChange mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapChange mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapChange mapStatus) {
    }

    @Override
    public void onMapReady() {
        mMapControlView.setMap(mMap, false);
        mMap.setOnMapStatusChangeCallBack(this);//注册地图状态变化回调
        mMap.setOnMapLoadedCallback(this);//注册地图加载完毕回调
        mMap.locationString = mLanguageUtil.getString("map_mark_my_location");//设置我的位置提示的文本
        mMap.myLocation();// 是否显示我的位置,或者谷歌我的位置按钮
        mMap.setOnLocationListener(this);//注册默认我的位置回调
        mMap.setIsShowPhone(true);//是否显示手机号码弹窗，让地图自己判断
        onHiddenChanged(false);
    }

    @Override
    public void onMapLoaded() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Redraws the single device: clears all overlays and mPoints first, so only the newest
     * position and its circle remain.
     */
    private void refreshMaker(double lat, double lon) {
        mMap.clear();
        mPoints.clear();
        mPoints.add(new MyLatLng(lat, lon));
        // Circle radius depends on the position type: LBS uses 75, WIFI 50, and any other type 0.
        if (GlobalData.getDevice().posType.equalsIgnoreCase("LBS")) {
            mMap.drawCircle(new MyLatLng(lat, lon), 75); //绘制精度圆
        } else if (GlobalData.getDevice().posType.equalsIgnoreCase("WIFI")) {
            mMap.drawCircle(new MyLatLng(lat, lon), 50); //绘制精度圆
        } else {
            mMap.drawCircle(new MyLatLng(lat, lon), 0); //绘制精度圆
        }
        MarkerView markerView = new MarkerView(getMainActivity());
        // Status "1", "2" and "0" pick the still, normal and offline icons; any other value keeps
        // the MarkerView's own icon.
        if ("1".equals(GlobalData.getDevice().status)) {
            markerView.setIcon(R.mipmap.location_still);//静止
        } else if ("2".equals(GlobalData.getDevice().status)) {
            markerView.setIcon(R.mipmap.location_normal);//正常
        } else if ("0".equals(GlobalData.getDevice().status)) {
            markerView.setIcon(R.mipmap.location_offline);//离线
        }
        markerView.setMarkBackgroundNull();
        device_view = new MyBitmapDescriptor(markerView);
        MyMarkerOptions options = new MyMarkerOptions()
                .position(new MyLatLng(lat, lon))
                .icon(device_view)
                .snippet(device_view);
        mMarkerDevice = mMap.addMarker(options);
        Bundle bundle = new Bundle();
        bundle.putString(MAP_MARKER_ID, GlobalData.getDevice().deviceName);
        mMarkerDevice.setExtraInfo(bundle);
        // Centers on the device only in follow mode, so a periodic refresh does not pull the
        // camera away from the phone position.
        if (switchFlag) {
            setMarkerCenter(new MyLatLng(lat, lon));
        }
    }

    /**
     * 将地图镜头移动到指定点位
     */
    private void setMarkerCenter(MyLatLng point) {
        // Needs a projection and a point; otherwise nothing moves. The point is mapped to screen
        // space and back before the camera animates, and then mMap.location is called with the
        // original point.
        MyProjection projection = mMap.getProjection();
        if (projection.mProjection != null && point != null) {
            MyLatLng latLng = projection.fromScreenLocation(projection.toScreenLocation(point));
            mMap.animateCamera(new MyCameraUpdate().newLatLng(latLng));
            mMap.location(point);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE:
                if (resultCode == Activity.RESULT_OK) {
                    onHiddenChanged(false);
                }
                break;
            // Returning from the alarm screen always reloads, whatever the result code.
            case ALARM_REQUESTCODE:
                onHiddenChanged(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleGrantResults(requestCode, permissions, grantResults);
    }

    /**
     * 权限被授予，执行需要授予权限的操作。
     */
    private void handleGrantResults(int requestCode, String[] permissions, int[] grantResults) {
        // 处理请求位置权限的回调
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MyLocation location = new MyLocation(getContext(), new OnLocationListener() {
                    @Override
                    public void onLocationResult(MyLatLng latLng, String address) {
                        GlobalData.setLatLng(latLng);
                        mMap.location(GlobalData.getLatLng());
                    }
                });
                String language = sharedPre.getLanguage().equals("") ? AppUtil.getLanguageCountry() : sharedPre.getLanguage();
                location.onLocation(language);
            } else {
                shouldShowRequestPermissionRationale(permissions[0]);
            }
        }
    }

    @Override
    public void onLocationResult(MyLatLng latLng, String address) {
        GlobalData.setLatLng(latLng);
    }

    //点位刷新，图标数据
    private void updateDeviceDate(int curr_position) {
        sharedPre.saveDefDeviceIMEI(mAllDevice.get(curr_position).imei);
        GlobalData.setDevice(mAllDevice.get(curr_position));
        mHandler.sendEmptyMessage(2);
        ObjectSaveUtil.saveObject(getContext(), GlobalData.getDevice());
        ImageLoaderUtils.displayround(getContext(), device_person_icon, Constant.ICON_HOST + GlobalData.getDevice().installImage);
        device_name_tv.setText(GlobalData.getDevice().deviceName);
        if ("0".equals(GlobalData.getDevice().activationFlag) || "1".equals(GlobalData.getDevice().expirationStatus)) {
            Toast.makeText(getActivity(), LanguageUtil.getInstance().getString("ret_code_4005"), Toast.LENGTH_SHORT).show();
        }
        updateBatteryDate();
        initTask();
        mHandler.sendEmptyMessage(1);
    }

    /**
     * The popup is created once and reused, but its data and listener are set again on each show
     * so it reflects the latest mAllDevice.
     */
    private void showDeviceList() {
        if (mListPopWindow == null) {
            mListPopWindow = new DeviceListPopWindow(getActivity(), mAllDevice);
        }
        mListPopWindow.setData(mAllDevice);
        mListPopWindow.showAsDropDown(device_battery_layout);
        mListPopWindow.setOnActionListener(new DeviceListPopWindow.OnActionListener() {
            @Override
            public void onItemClick(int position) {
                updateDeviceDate(position);
                // Choosing from the popup moves the banner to the same device so both views agree.
                recyclerBanner.setCurrentBannerItem(GlobalData.getIndexforIMEI(mAllDevice, sharedPre.getDefDeviceIMEI()), mAllDevice.size());
                if (mListPopWindow != null && mListPopWindow.isShowing())
                    mListPopWindow.dismiss();
            }

            @Override
            public void onDismiss() {
                //关闭 向下箭头
                select_device.setBackgroundResource(R.mipmap.jiantou_white);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The arrow button and the device name toggle the device list popup; the arrow image shows
        // whether it is open.
        switch (v.getId()) {
            case R.id.select_device: //选择设备
            case R.id.device_name_tv:
                if (mListPopWindow != null && mListPopWindow.isShowing()) {
                    select_device.setBackgroundResource(R.mipmap.jiantou_white);
                    mListPopWindow.dismiss();
                } else {
                    select_device.setBackgroundResource(R.mipmap.jiantou_selected);
                    showDeviceList();
                }
                break;
            case R.id.device_person_icon: //设备图标点击
                // Opens the device info screen only when a current device exists, passing the
                // device and its index in the list; the result comes back under REQUESTCODE.
                if (GlobalData.getDevice() !=null){
                    Intent intent = new Intent(MainActivity.instance, MineInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("devicebean", GlobalData.getDevice());
                    bundle.putInt("position", GlobalData.getIndexforIMEI(mAllDevice, GlobalData.getDevice().imei));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUESTCODE);
                }
                break;
        }
    }
}
