/*
 * Shows one alarm received as the Serializable "alarmbean" extra: an icon picked from its type and
 * status, its push time, an address looked up from its coordinates, a distance from the location
 * held in GlobalData, and a map marker at the alarm position. onCreate builds the map and fills
 * the text fields right away. The marker waits for two callbacks in order: onMapReady registers
 * the loaded callback, and onMapLoaded then draws the marker. The address lookup and the route
 * plan both finish asynchronously and both write the distance view, so whichever finishes last
 * sets the value shown. The activity's lifecycle methods pass their calls on to the map.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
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
import com.fennovel.map.listener.OnRoutePlanCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * 功能描述：报警详情
 */
@ContentView(R.layout.activity_alarm_detail)
public class AlarmDetailActivity extends BaseActivity implements OnMapReadyCallback,OnMapLoadedCallback{

    @ViewInject(R.id.alert_icon)
    ImageView alert_icon;
    @ViewInject(R.id.alert_type_name)
    TextView alert_type_name;
    @ViewInject(R.id.alert_time)
    TextView alert_time;
    @ViewInject(R.id.alert_address)
    TextView alert_address;
    @ViewInject(R.id.distance)
    TextView distance;
    /**
     * Created in initView; every lifecycle method and callback below uses it, so initView must run
     * before any of them.
     */
    private Map mMap;
    private View mMapView;
    private MyMarker mMarkerDevice;
    private MyBitmapDescriptor device_view;
    AlarmInfo pAlarmInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState){
        mMap=new Map();
        mMapView =mMap.getMap(this,findViewById(R.id.mapView),savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        // The extra must be present, and its lat and lng strings must parse as doubles, both here
        // and again in onMapLoaded.
        pAlarmInfo = (AlarmInfo) getIntent().getExtras().getSerializable("alarmbean");

        // A geozone alarm always gets the fence icon. Otherwise status "1", "35" or "90" picks an
        // icon, and any other status keeps the layout's default image.
        if (pAlarmInfo.alarmType.equals("geozone")) {
            alert_icon.setImageResource(R.mipmap.weilan);
        } else {
            if (pAlarmInfo.status.equals("1")) {
                alert_icon.setImageResource(R.mipmap.sos);
            } else if (pAlarmInfo.status.equals("35")) {
                alert_icon.setImageResource(R.mipmap.shuaidao);
            } else if (pAlarmInfo.status.equals("90")) {
                alert_icon.setImageResource(R.mipmap.dianliang);
            }
        }

        alert_type_name.setText(pAlarmInfo.statusName);
        // pushTime must hold a date and a time separated by a space; a value "D T" is shown as "D
        // | T | weekday of D".
        alert_time.setText((pAlarmInfo.pushTime.split(" ")[0]+" | "+pAlarmInfo.pushTime.split(" ")[1] + " | " + Functions.dateToWeek(pAlarmInfo.pushTime.split(" ")[0])));


        // This placeholder stays when the network state is 0, because the lookup below is then
        // skipped.
        alert_address.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
        final MyLatLng vMyLatLng = new MyLatLng(Double.parseDouble(pAlarmInfo.lat),Double.parseDouble(pAlarmInfo.lng));
        if (Functions.getNetworkState(this)!=0){
            Map.getAddress(this, vMyLatLng, SharedPre.getInstance(this).getLanguage(), new OnGetAddressCallback() {
                @Override
                public void onGetAddress(String address) {
                    if (address!=null && !address.isEmpty()) {
                        alert_address.setText(address);
                        // Straight-line distance from the GlobalData location to the alarm point,
                        // formatted with two decimals.
                        distance.setText(String.format("%.2f", mMap.getDistance(GlobalData.getLatLng().mLatLng, vMyLatLng.mLatLng))+"km");
                    } else {
                        alert_address.setText(mLanguageUtil.getString("none_car_position"));
                        distance.setText("0km");
                    }
                }
            });
        }
        // The route callback divides its integer distance by 1000 before appending "km", so 2500
        // shows "2.5km". On failure the earlier distance text is left as it is.
        mMap.routePlan(GlobalData.getLatLng(), vMyLatLng,R.mipmap.places,R.mipmap.places,
                1,true,new OnRoutePlanCallback() {
                    @Override
                    public void onSuccess(int distances) {
                        distance.setText(String.valueOf(distances/1000F)+"km");
                    }
                    @Override
                    public void onFailure() {

                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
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
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(mLanguageUtil.getString("common_msg_alarm_text"));
        getNavigation().setNavTitle(mLanguageUtil.getString("common_alarm_detail_text"));
    }

    @Override
    public void onMapLoaded() {
        // Runs only after onMapReady has registered this callback and the map has finished
        // loading.
        refreshMaker(Double.parseDouble(pAlarmInfo.lat), Double.parseDouble(pAlarmInfo.lng));
    }

    @Override
    public void onMapReady() {
        // The loaded callback is registered only when the map object exists; otherwise onMapLoaded
        // never runs and no marker is drawn.
        if(!mMap.isNull()){
            mMap.setOnMapLoadedCallback(this);
        }
    }
    /**
     * Clears the map, then draws a circle of radius 50 and the device marker at the given point.
     * It tags the marker with the device name under the key "marker" and centres the camera on
     * that point.
     */
    private void refreshMaker(double lat,double lng){
        mMap.clear();
        mMap.drawCircle2(new MyLatLng(lat,lng),50);
        MarkerView view = new MarkerView(this);
        view.setIcon(MarkerView.mDevice);
        // This second setIcon call, with a URL built from ICON_HOST and the device's install
        // image, follows the default device icon set just before it.
        view.setIcon(Constant.ICON_HOST + GlobalData.getDevice().installImage);
        device_view = new MyBitmapDescriptor(view);
        MyMarkerOptions options = new MyMarkerOptions().position(new MyLatLng(lat, lng)).icon(device_view)
                .snippet(device_view);
        mMarkerDevice = mMap.addMarker(options);
        Bundle bundle =new Bundle();
        bundle.putString("marker",GlobalData.getDevice().deviceName);
        mMarkerDevice.setExtraInfo(bundle);
        setMarkerCenter(new MyLatLng(lat,lng));
    }

    private void setMarkerCenter(MyLatLng pLatLng){
        MyProjection projection = mMap.getProjection();
        // Returns without moving the camera when the projection is not available yet or no point
        // is given.
        if (projection.mProjection == null || pLatLng == null){
            return;
        }
        MyLatLng vToPont = projection.fromScreenLocation(projection.toScreenLocation(pLatLng));
        mMap.animateCamera(new MyCameraUpdate().newLatLng(vToPont));
        mMap.location(pLatLng);
    }

    /**
     * Kept empty so that registering with EventBus finds a subscriber method.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
    }
}
