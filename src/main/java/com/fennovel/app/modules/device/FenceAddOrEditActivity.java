/*
 * Lets the user place a circular geofence on a map and save it, either as a new fence or as an
 * edit of one passed in the intent as a serialized GEOBean. initNavigationBar reads that bean, and
 * getIntentDatas copies its radius, zoom, name, IMEIs, id and first point into fields;
 * getIntentDatas sees an edit only if initNavigationBar has already filled mGeobean. Once the map
 * is ready, a marker and circle are drawn at mDeviceLatLng. The seek bar sets the radius in metres
 * and steps the camera zoom so the circle stays a readable size. Saving sends a "GeoSave" request
 * through mSProxy, and its reply arrives as an EventBus event in onEventMainThread, which closes
 * the screen on success.
 */
package com.fennovel.app.modules.device;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.GeomPoint;
import com.fennovel.app.entitys.SignDevice;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.map.AppUtil;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraPosition;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyProjection;
import com.fennovel.map.action.NetUtil;
import com.fennovel.map.listener.OnCameraChangeListener;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 电子围栏编辑界面
 */

@ContentView(R.layout.activity_fence_add_or_edit)
public class FenceAddOrEditActivity extends BaseActivity implements OnMapReadyCallback,OnMapLoadedCallback {

    private Map mMap;//地图
    private View mMapView;//地图
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.fence_progress)
    SeekBar fence_progress;
    @ViewInject(R.id.fence_name)
    EditText fence_name;
    @ViewInject(R.id.fence_radius_m)
    TextView fence_radius_m;
    @ViewInject(R.id.fence_address)
    TextView fence_address;
    @ViewInject(R.id.user_button_add)
    Button user_button_add;

    /**
     * MIN and MAX bound the radius in metres; the seek bar's range is their difference, so
     * progress p always means a radius of MIN + p.
     */
    private final int MIN = 200;
    private final int MAX = 1500;
    /**
     * Time of the last accepted or ignored locate tap, used to drop taps that come within 500 ms
     * of the previous one.
     */
    private long mLastClickTime = 0;
    GEOBean mGeobean;//接收要编辑的电子围栏
    /**
     * Set only by getIntentDatas when a fence was passed in; it changes the marker icon, the IMEIs
     * sent on save and the first radius label.
     */
    private boolean isEditFence = false;//是新编辑还是旧编辑
    /**
     * Fence centre, taken from the edited fence, a location fix, a map tap or the cached global
     * location; while null, saving and the delayed redraw do nothing.
     */
    private MyLatLng mDeviceLatLng;
    /**
     * Zoom used whenever the camera recentres; an edited fence's stored scale replaces it only
     * when greater than 12.
     */
    private int mScale = 16;//初始缩放比例
    private MyMarker mMarkerDevice;//marker覆盖物
    /**
     * Radius of the edited fence, raised to at least MIN; it stays 0 for a new fence, which tells
     * onMapLoaded not to restore the seek bar.
     */
    private int mRadius = 0;//圆半径
    private MyBitmapDescriptor device_view;
    /**
     * Empty for a new fence; for an edit, the id sent with GeoSave so the existing fence is
     * updated.
     */
    String mFenceID = "";
    /**
     * IMEIs of all devices attached to the edited fence, joined with commas when an edit is saved.
     */
    ArrayList<String> mImeis = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any GeoSave reply can arrive and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initView(savedInstanceState);
        getIntentDatas();
    }

    private void initView(Bundle savedInstanceState) {
        this.fence_name.setHint(mLanguageUtil.getString("device_enter_fence_name"));
        this.user_button_add.setText(mLanguageUtil.getString("common_save_text"));
        // The label starts at MIN because the bar starts at progress 0.
        this.fence_radius_m.setText(mLanguageUtil.getString("check_fence_radius")+": "+MIN+mLanguageUtil.getString("fence_meter"));

        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.mapView), savedInstanceState);
        // The map is not usable yet; onMapReady arrives later through this callback.
        mMap.setOnMapReadyCallback(this);


        // Example: MAX - MIN = 1300, so progress 0 gives 200 m and progress 1300 gives 1500 m.
        this.fence_progress.setMax(MAX - MIN);
        this.fence_progress.setProgress(0);
        this.fence_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without a projection the radius cannot be turned into pixels, so changes made
                // before then update neither the label nor the camera.
                if (mMap.getProjection()!=null){
                    //当第一次打开的时候显示原有围栏数据
                    if (FenceAddOrEditActivity.this.isFirstOpen&&FenceAddOrEditActivity.this.isEditFence){
                        isFirstOpen=false;
                        FenceAddOrEditActivity.this.fence_radius_m.setText(mLanguageUtil.getString("check_fence_radius")+": "+mRadius+mLanguageUtil.getString("fence_meter"));
                    }else {
                        FenceAddOrEditActivity.this.fence_radius_m.setText(mLanguageUtil.getString("check_fence_radius")+": "+(MIN + progress)+mLanguageUtil.getString("fence_meter"));
                    }

                    // Converts the radius in metres at the fence centre into screen pixels at the
                    // current zoom; zoom() compares this with the screen width.
                    int radiusPixels = MapUtil.metersToEquatorPixels(mMap,mDeviceLatLng,MIN + progress);
                    zoom(radiusPixels);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Locate button: on API 23 and above it first asks for fine location permission; the
        // located path is the same on both branches.
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                //于6.0的动态权限适配
                if (Build.VERSION.SDK_INT>=23){
                    if (ActivityCompat.checkSelfPermission(FenceAddOrEditActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        //没有权限,，进行权限申请
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
                    }else {
                        //权限已获取，直接定位
                        long currentTime = System.currentTimeMillis();
                        // A tap within 500 ms of the previous one is ignored, and mLastClickTime
                        // is still updated below, so a burst of taps keeps being ignored.
                        if ((currentTime - mLastClickTime) > 500) {
                            // With network state 0 no fix is requested and the cached global
                            // location becomes the centre; the return also skips the
                            // mLastClickTime update.
                            if (NetUtil.getNetworkState(FenceAddOrEditActivity.this) == 0){
                                mDeviceLatLng = GlobalData.getLatLng();
                                refreshMaker(GlobalData.getLatLng());
                                return;
                            }
                            // The fix becomes both the fence centre and the cached global
                            // location, and its address text fills the address label.
                            new MyLocation(FenceAddOrEditActivity.this, new OnLocationListener() {
                                @Override
                                public void onLocationResult(MyLatLng latLng, String addr) {
                                    mDeviceLatLng = latLng;
                                    GlobalData.setLatLng(latLng);
                                    refreshMaker(latLng);
                                    fence_address.setText(addr);
                                }
                            }).onLocation(SharedPre.getInstance(activity).getLanguage().equals("")?AppUtil.getLanguageCountry():SharedPre.getInstance(activity).getLanguage());
                        }
                        mLastClickTime = currentTime;
                    }
                }else {
                    // Same debounce and offline fallback as above, without a permission check on
                    // releases below API 23.
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - mLastClickTime) > 500) {
                        if (NetUtil.getNetworkState(FenceAddOrEditActivity.this) == 0){
                            mDeviceLatLng = GlobalData.getLatLng();
                            refreshMaker(GlobalData.getLatLng());
                            return;
                        }
                        new MyLocation(FenceAddOrEditActivity.this, new OnLocationListener() {
                            @Override
                            public void onLocationResult(MyLatLng latLng, String addr) {
                                mDeviceLatLng = latLng;
                                GlobalData.setLatLng(latLng);
                                refreshMaker(latLng);
                                fence_address.setText(addr);
                            }
                        }).onLocation(SharedPre.getInstance(activity).getLanguage().equals("")?AppUtil.getLanguageCountry():SharedPre.getInstance(activity).getLanguage());
                    }
                    mLastClickTime = currentTime;
                }
            }
        });
        // One second after setup, message 1 redraws the marker and circle at mDeviceLatLng if a
        // centre is known by then.
        mHandler.sendEmptyMessageDelayed(1,1000);
    }

    private void getIntentDatas() {
        // mGeobean is null for a new fence, so only an edit fills the form and fields from it.
        if (mGeobean!=null){
            isEditFence = true;
            this.mRadius = (int) mGeobean.radius;
            // Example: a stored radius of 150 becomes 200; 800 stays 800.
            this.mRadius = mRadius>=MIN?mRadius:MIN;
            this.fence_name.setText(mGeobean.fenName);
            // The stored scale is a string; "14" gives a zoom of 14, while "10" keeps the default
            // 16.
            if (Integer.valueOf(mGeobean.scale)>12){
                mScale = Integer.valueOf(mGeobean.scale);
            }
            for (SignDevice device : mGeobean.configureList) {
                this.mImeis.add(device.imei);
            }
            mFenceID = mGeobean.fenceId;
            // Only the first point is used as the circle's centre.
            mDeviceLatLng = new MyLatLng(mGeobean.points.get(0).lat,mGeobean.points.get(0).lng);
            // A stored address is shown directly; otherwise a placeholder is shown and, when
            // online, reverse geocoding replaces it with the address or a no-address message.
            if (mGeobean.addr!=null&&!mGeobean.addr.isEmpty()){
                fence_address.setText(mGeobean.addr);
            }else{
                if (mGeobean.points!=null){
                    this.fence_address.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    GeomPoint point = mGeobean.points.get(0);
                    MyLatLng latLng = new MyLatLng(point.lat,point.lng);
                    if (Functions.getNetworkState(this) != 0){
                        Map.getAddress(this, latLng, SharedPre.getInstance(this).getLanguage(), new OnGetAddressCallback() {
                            @Override
                            public void onGetAddress(String address) {
                                if (address!=null&&!address.isEmpty()){
                                    FenceAddOrEditActivity.this.fence_address.setText(address);
                                }else {
                                    FenceAddOrEditActivity.this.fence_address.setText(mLanguageUtil.getString("main_device_null_addr"));
                                }
                            }
                        });
                    }
                }
            }
        }else {
            // For a new fence the address comes from the cached global location when online; an
            // empty result leaves the label unchanged.
            if (Functions.getNetworkState(this) != 0){
                Map.getAddress(this, GlobalData.getLatLng(), SharedPre.getInstance(this).getLanguage(), new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String address) {
                        if (address!=null&&!address.isEmpty()){
                            FenceAddOrEditActivity.this.fence_address.setText(address);
                        }
                    }
                });
            }
        }
    }

    /**
     * EventBus delivers every EventBusModel here on the main thread; only the GeoSave success and
     * failure flags are acted on.
     */
    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag(
                "GeoSave"))) {
            closeProgressDialog();
            // Codes 0 and 5019 both return RESULT_OK and close the screen, 5019 after a
            // five-second message; any other code keeps the screen open and shows the mapped
            // message.
            if (model.getCode() == 0) {//成功
                setResult(Activity.RESULT_OK);
                this.finish();
            } else if (model.getCode() == 5019) {
                showToast(mLanguageUtil.getString("ret_code_5019"), 5000);
                setResult(Activity.RESULT_OK);
                this.finish();
            } else {
                showToast(RetCode.getCodeMsg(this,model.getCode()));
            }
            // Code 5020 first gets the generic message from the branch above, then this longer
            // one.
            if (model.getCode() == 5020) {
                showToast(mLanguageUtil.getString("cm_ret_code_5020"), 5000);
            }
        } else if (model.flag.equals(C.message.getFailureFlag(
                "GeoSave"))) {
            // The failure flag also closes the progress dialog, so the user can try again.
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }


    @OnClick({R.id.user_button_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_button_add:
                // The radius from the bar is always within range, so in practice a missing centre
                // is what blocks saving and shows the no-position message.
                if (mDeviceLatLng!=null&&getFanceRadius()>=MIN&&getFanceRadius()<=MAX){
                    saveFence();
                }else {
                    showToast(mLanguageUtil.getString("no_position_info"));
                }
                break;
        }
    }

    //电子围栏半径
    private int getFanceRadius() {
        // Read from the bar, not from mRadius, so the saved radius is whatever the slider
        // currently shows.
        return (MIN + fence_progress.getProgress());
    }
    //电子围栏坐标
    private String getGeoLatlng() {
        // Example: a centre of 22.5, 114.0 gives "(22.5,114.0)".
        return "(" + mDeviceLatLng.latitude + "," + mDeviceLatLng.longitude + ")";
    }

    /**
     * Joins with commas, e.g. ["a","b"] gives "a,b"; an empty list gives "".
     */
    private String getDeviceImei(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append("," + list.get(i));
            } else {
                sb.append(mImeis.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * Each element is followed by a comma and the last comma is cut off; a null or empty list
     * gives "".
     */
    private String appendList(ArrayList<String> list) {
        String value = "";
        if (list != null && list.size() != 0) {
            StringBuffer sb = new StringBuffer();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                sb.append(((String) iterator.next()) + ",");
            }
            if (sb.length() != 0) {
                value = sb.substring(0, sb.length() - 1);
            }
        } else {
            value = "";
        }
        return value;
    }

    private void saveFence() {
        // A fence name is required; with an empty name nothing is sent and no dialog is shown.
        if (fence_name.getText().toString().isEmpty()){
            showToast(mLanguageUtil.getString("no_fence_name"));
            return;
        }
        showProgressDialog(mLanguageUtil.getString("submit_fence"));
        // A new fence is bound to the current device's IMEI, an edit to every IMEI already on the
        // fence; the alarm directions are fixed to "in,out" and the zoom is truncated to an
        // integer.
        mSProxy.Method("GeoSave",
                SharedPre.getInstance(activity).getUserID(),
                !isEditFence?GlobalData.getDevice().imei:getDeviceImei(mImeis)
                , fence_name.getText().toString()
                , Constant.MAP_TYPE
                , getGeoLatlng(),
                getFanceRadius()+""
                , "in,out"
                , (int)mMap.getZoom() + ""
                , mFenceID//编辑时此处传fenceID
                , ""//地址描述传空
        );
    }


    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(mLanguageUtil.getString("main_me"));
        // Fills mGeobean from the "geobean" extra and picks the title from whether it is present.
        mGeobean = (GEOBean) getIntent().getExtras().getSerializable("geobean");
        if (mGeobean==null){
            getNavigation().setNavTitle(mLanguageUtil.getString("me_fence_new"));
        }else {
            getNavigation().setNavTitle(mLanguageUtil.getString("common_edit_text"));
        }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
        // Drops the pending delayed redraw so it cannot touch the map after destruction.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onMapReady() {
        // If no map is available, no listeners are set and nothing is drawn.
        if (!mMap.isNull()){
            mMap.setOnMapLoadedCallback(this);
            mMapControlView.setMap(mMap);
            if (isEditFence){
                //编辑状态
                refreshMaker(mDeviceLatLng);
            }else {
                //手机定位
                if (GlobalData.getLatLng().latitude==0.0&&GlobalData.getLatLng().longitude==0.0){
                    new MyLocation(FenceAddOrEditActivity.this, new OnLocationListener() {
                        @Override
                        public void onLocationResult(MyLatLng latLng, String addr) {
                            mDeviceLatLng = latLng;
                            GlobalData.setLatLng(latLng);
                            refreshMaker(latLng);
                        }
                    }).onLocation(SharedPre.getInstance(activity).getLanguage().equals("")?AppUtil.getLanguageCountry():SharedPre.getInstance(activity).getLanguage());
                }else{
                    mDeviceLatLng = GlobalData.getLatLng();
                    refreshMaker(GlobalData.getLatLng());
                }
            }
            // Every camera move redraws the circle at the slider radius, which keeps it in step
            // after zoom steps and pans; this waits until a projection and a centre exist.
            mMap.setOnCameraChangeListener(new OnCameraChangeListener() {
                @Override
                public void onCameraChange(MyCameraPosition cameraPosition) {
                    if (mMap.getProjection().mProjection==null||mDeviceLatLng==null) return;

                    mMap.drawCircle2(mDeviceLatLng,getFanceRadius());
                }
            });
            // Tapping the map moves the fence centre to the tapped point and redraws there.
            mMap.setOnMapCLick(new Map.onMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    mDeviceLatLng = new MyLatLng(latLng.latitude,latLng.longitude);
                    refreshMaker(mDeviceLatLng);
                }
            });
        }
    }

    @Override
    public void onMapLoaded() {
        //地图加载完成
        if (mDeviceLatLng!=null){
            // Restoring the bar fires onProgressChanged, which sets the label and adjusts the
            // zoom; example: 500 m gives progress 300.
            if (mRadius!=0){
                //设置半径数值
                this.fence_progress.setProgress(mRadius-MIN);
            }
            MyCameraUpdate myCameraUpdate = new MyCameraUpdate();
            myCameraUpdate.newLatLngZoom(mDeviceLatLng,mScale);
            mMap.moveCamera(myCameraUpdate);
        }
    }

    /**
     * Stays true until the first progress change in edit mode, after which the label follows the
     * bar.
     */
    private boolean isFirstOpen = true;
    private void refreshMaker(MyLatLng latLng) {
        // Clearing first keeps exactly one circle and one marker on the map.
        this.mMap.clear();
        mMap.drawCircle2(latLng,getFanceRadius());

        final MarkerView view = new MarkerView(this);
        view.setIcon(MarkerView.mDevice);
        // The device's installed image is used for a new fence or for an edit that includes the
        // current device; other edits keep the default device icon.
        if (GlobalData.getDevice()!=null&&(mImeis.contains(GlobalData.getDevice().imei)||!isEditFence)){
            view.setIcon(Constant.ICON_HOST + GlobalData.getDevice().installImage);
        }
        device_view = new MyBitmapDescriptor(view);

        MyMarkerOptions options = new MyMarkerOptions().position(latLng)
                .icon(device_view)
                .snippet(device_view);
        this.mMarkerDevice = mMap.addMarker(options);

        // The current device's name travels with the marker under "marker"; without a device the
        // bundle is empty.
        Bundle bundle = new Bundle();
        if (GlobalData.getDevice()!=null){
            bundle.putString("marker", GlobalData.getDevice().deviceName);
        }
        this.mMarkerDevice.setExtraInfo(bundle);
        //平移地图使marker位于中间
        this.setMarkerCenter(latLng);
        //将地图拉升至指定比例
        MyCameraUpdate myCameraUpdate = new MyCameraUpdate();
        // After centring, the camera is set to mScale, so every redraw resets any zoom the user
        // chose by hand.
        myCameraUpdate.newLatLngZoom(mDeviceLatLng,mScale);
        mMap.moveCamera(myCameraUpdate);
    }

    private void setMarkerCenter(MyLatLng pointLatLng) {
        MyProjection projection = mMap.getProjection();
        // Before the projection exists, neither the camera nor the location layer is moved.
        if (projection.mProjection == null || pointLatLng == null) {
            return;
        }
        // The point is converted to screen coordinates and back before the camera is animated to
        // it.
        MyLatLng tranLatLng = projection.fromScreenLocation(projection.toScreenLocation(pointLatLng));
        this.mMap.animateCamera(new MyCameraUpdate().newLatLng(tranLatLng));
        mMap.location(pointLatLng);
    }

    //私有方法...进行地图缩放...
    private void zoom(float radiusPixels) {
        // A result of 0 pixels gives no basis for choosing a zoom, so nothing is changed.
        if (radiusPixels == 0){
            return;
        }

        // If the radius is wider than a quarter of the screen width, zoom out one step. If it is
        // narrower than an eighth, zoom in one step. Between those two limits the camera stays, so
        // no camera change redraws the circle and it is redrawn here.
        if (radiusPixels>(GlobalData.mScreenWidth/4)){
            // Example with a 1080-pixel-wide screen: above 270 px zooms out, below 135 px zooms
            // in, and anything in between only redraws.
            MyCameraUpdate myCameraUpdate = new MyCameraUpdate();
            mMap.moveCamera(myCameraUpdate.zoomOut());
        }else if (radiusPixels<GlobalData.mScreenWidth/8){
            MyCameraUpdate myCameraUpdate = new MyCameraUpdate();
            mMap.moveCamera(myCameraUpdate.zoomIn());
        }else {
            mMap.drawCircle2(mDeviceLatLng,getFanceRadius());
        }
    }

    //监听回调进行处理权限申请
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleGrantResults(requestCode, permissions, grantResults);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void handleGrantResults(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, sent by the locate button, is handled; an empty result array, as
        // from a cancelled request, is ignored.
        if (requestCode==1&&grantResults.length>0){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限已授予，开始定位
                new MyLocation(activity, new OnLocationListener() {
                    @Override
                    public void onLocationResult(MyLatLng latLng, String addr) {
                        // This path updates the cached location and the map's location display,
                        // but not mDeviceLatLng or the marker.
                        GlobalData.setLatLng(latLng);
                        mMap.location(GlobalData.getLatLng());
                    }
                }).onLocation(SharedPre.getInstance(activity).getLanguage().equals("")?AppUtil.getLanguageCountry():SharedPre.getInstance(activity).getLanguage());
            }else {
                // When permission is denied, no fix is requested.
                shouldShowRequestPermissionRationale(permissions[0]);
            }
        }
    }


    /**
     * Created in a field initializer, so it uses the main thread's looper and runs refreshMaker on
     * the UI thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1&&mDeviceLatLng!=null){
                refreshMaker(mDeviceLatLng);
            }
        }
    };
}
