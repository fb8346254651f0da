package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ImageLoaderUtils;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.SignDevice;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;
import com.fennovel.app.modules.device.adapter.FenceMangerAdapter;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.SwipeListLayout;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.map.MyLatLng;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@ContentView(R.layout.activity_places)
public class PlacesActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, PageHelper.onPageHelperListener {
    @ViewInject(R.id.common_listview)
    private PullToRefreshListView mRefreshView;

    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    
    private FenceMangerAdapter mAdapter;
    public static final int REQUESTCODE = 102;
    private PageHelper mPageHelper;

    public static Device device;
    public static Set<SwipeListLayout> sets = new HashSet();
    private boolean isCheck;
    private Switch aSwitch;
    GEOBean pGEOBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        getNetData();
    }

    private void initView() {
        if (GlobalData.getDevice() != null) {
            device = GlobalData.getDevice();
            ImageLoaderUtils.displayround(this, device_person_icon, Constant.ICON_HOST + GlobalData.getDevice().installImage);
            device_name_tv.setText(GlobalData.getDevice().deviceName);
            updateBatteryData();
        }
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        // listview的一些设置
        mRefreshView.getRefreshableView().setDividerHeight(1);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnItemClickListener(this);

        mAdapter = new FenceMangerAdapter(this, null,mSProxy);
        mRefreshView.setAdapter(mAdapter);

        mRefreshView.getRefreshableView().setFriction(ViewConfiguration.getScrollFriction() * 10);
        mRefreshView.setShowIndicator(true);

        mLoadingView.setNetworkRetryListener(this);

        mAdapter.setOnClickListtener(new FenceMangerAdapter.OnClickListtener() {
            @Override
            public void onClick(GEOBean geoBean) {
                Bundle bundle = new Bundle();
                bundle.putString("imei", "");
                bundle.putSerializable("geobean", geoBean);
                startActivity(FenceAddOrEditActivity.class, bundle, PlacesActivity.REQUESTCODE);
            }
        });

        mAdapter.setOnCheckedChangeListener(new FenceMangerAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checkedChanged, Switch mswitch, GEOBean geoBean) {
                showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                isCheck = checkedChanged;
                aSwitch = mswitch;
                enableFence(checkedChanged,geoBean);
            }
        });

        mRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {

                    if (sets.size() > 0) {
                        for (SwipeListLayout s : new HashSet<SwipeListLayout>(sets)) {
                            s.setStatus(SwipeListLayout.Status.Close, true);
                            sets.remove(s);
                        }
                    }
                }

            }


            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mDListAdapter = new DeviceListAdapter(this, null);
        device_listview.setAdapter(mDListAdapter);

        mDListAdapter.setData(HomeFragment.mAllDevice);
        device_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPre.getInstance(PlacesActivity.this).saveDefDeviceIMEI(HomeFragment.mAllDevice.get(position).imei);
                GlobalData.setDevice(HomeFragment.mAllDevice.get(position));
                showDeviceList(true);
                device=HomeFragment.mAllDevice.get(position);
                ImageLoaderUtils.displayround(PlacesActivity.this, device_person_icon, Constant.ICON_HOST + device.installImage);
                device_name_tv.setText(device.deviceName);
                updateBatteryData();
                getNetData();
            }
        });
    }

    private void getNetData() {
        mSProxy.Method("GetGeoSetInfo", SharedPre.getInstance(this).getUserID(), "");
    }
    //启用或禁用电子围栏
    private void enableFence(boolean set,GEOBean geoBean) {
        pGEOBean = geoBean;
        String action="";
        if(set){
            action = "in,out";
        }
        mSProxy.Method("AddOrDeleteGeozoneAlarm", geoBean.fenceId,action,device.imei);
    }

    /**
     * 获取围栏地理坐标
     */
    private String getGeoLatlng(MyLatLng myLatLng){
        return "(" + myLatLng.latitude + "," +myLatLng.longitude + ")";
    }

    /**
     * 获取设备集合的IMEI
     */
    private String getDeviceImei(List<SignDevice> alarmDevices){
        StringBuilder deviceImei = new StringBuilder();
        for(int i = 0; i < alarmDevices.size(); i++){
            if(i > 0){
                deviceImei.append("," + alarmDevices.get(i).imei);
            }else{
                deviceImei.append(alarmDevices.get(i).imei);
            }
        }
        return deviceImei.toString();
    }
    /**
     * 转换string集合
     */
    private String appendList(ArrayList<String> list){
        String str = "";
        if(list == null || list.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (Iterator iteratr = list.iterator(); iteratr.hasNext();) {
            String name = (String) iteratr.next();
            sb.append(name+",");
        }
        if(sb.length()!=0)  {
            str = sb.substring(0, sb.length() - 1);
        }
        return str;
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        mRefreshView.onRefreshComplete();

        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetGeoSetInfo"))) {
            PackageModel packageModel = eventBusModel.getData();
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    List<GEOBean> list = (List<GEOBean>) packageModel.getData();
                    if (list.size() == 0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mAdapter.setData(list);
                        mLoadingView.setVisibility(View.GONE);
                    }
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                showToast(RetCode.getCodeMsg(this, packageModel.code));
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }

            mRefreshView.onRefreshComplete();
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetGeoSetInfo"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
        }

        if (eventBusModel.flag.equals(C.message.getSuccessFlag("AddOrDeleteGeozoneAlarm")) && eventBusModel.caller.equals("PlacesActivity.enableFence")) {
            closeProgressDialog();
            if (eventBusModel.getCode() == 0) {
                if (!isCheck) {
                    for (int i = 0; i < pGEOBean.configureList.size(); i++) {
                        if (pGEOBean.configureList.get(i).imei.equals(device.imei)) {
                            pGEOBean.configureList.remove(i);
                            break;
                        }
                    }
                } else {
                    SignDevice bean = new SignDevice();
                    bean.imei=device.imei;
                    pGEOBean.configureList.add(bean);
                }
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        aSwitch.setChecked(!isCheck);
                    }
                }, 500);
                if (eventBusModel.getCode() == 5019) {
                    showToast(mLanguageUtil.getString("ret_code_5019"), 5000);
                } else {
                    showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
                }
            }

            if (eventBusModel.getCode() == 5020) {
                showToast(mLanguageUtil.getString("cm_ret_code_5020"), 5000);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("AddOrDeleteGeozoneAlarm")) && eventBusModel.caller.equals("PlacesActivity.enableFence")) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    aSwitch.setChecked(!isCheck);
                }
            }, 500);
        }

        if (eventBusModel.flag.equals(C.message.getSuccessFlag("DeleteGeozone"))) {
            PackageModel packageModel = eventBusModel.getData();
            if (packageModel.code == 0) {
                getNetData();
            } else {
                showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("DeleteGeozone"))) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    @OnClick({R.id.close,R.id.device_battery_layout,R.id.select_device})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_battery_layout: // DeviceListActivity hands the picked device back on 101
                startActivityForResult(new Intent(this, DeviceListActivity.class).putExtra("devicebean", device), 101);
                break;
            case R.id.select_device:
                long currentTime = System.currentTimeMillis();
                if (currentTime - mLastClickDeviceTime > 500) {
                    showDeviceList(true);
                    mLastClickDeviceTime = currentTime;
                }
                break;

            case R.id.close:
                showDeviceList(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PlacesActivity.REQUESTCODE && resultCode == Activity.RESULT_OK) {
            getNetData();
        }else if(Activity.RESULT_OK == resultCode&&requestCode==101){
            device = (Device) data.getSerializableExtra("devicebean");
            ImageLoaderUtils.displayround(this, device_person_icon, Constant.ICON_HOST + device.installImage);
            device_name_tv.setText(device.deviceName);
            updateBatteryData();
            getNetData();
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(mLanguageUtil.getString("main_me"));
        getNavigation().setNavTitle(mLanguageUtil.getString("common_fence"));
        getNavigation().setShowRightImage(true);
        getNavigation().getRightIv().setScaleType(ImageView.ScaleType.FIT_CENTER);
        getNavigation().getRightIv().setImageResource(R.mipmap.plus);
        getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("imei", "");
                startActivity(FenceAddOrEditActivity.class, bundle, PlacesActivity.REQUESTCODE);
            }
        });
    }

    @Override
    public void onNextPage(int pageIndex, int pageSize) {

    }

    @Override
    public void onNetworkRetryEvent() {
        getNetData();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            getNetData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("imei", "");
        bundle.putSerializable("geobean", (Serializable) parent.getItemAtPosition(position));
        startActivity(FenceAddOrEditActivity.class, bundle, PlacesActivity.REQUESTCODE);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // device list
    DeviceListAdapter mDListAdapter;

    @ViewInject(R.id.device_listview)
    private ListView device_listview;

    @ViewInject(R.id.list_device)
    private LinearLayout mDeviceList;

    @ViewInject(R.id.list_places)
    private RelativeLayout mPlacesList;

    private boolean isVisibleDeviceList = false;

    @ViewInject(R.id.device_name_tv)
    TextView device_name_tv;

    private long mLastClickDeviceTime;
    @ViewInject(R.id.device_person_icon)
    ImageView device_person_icon;

    @ViewInject(R.id.select_device)
    ImageView select_device;

    @ViewInject(R.id.device_batteryView)
    BatteryView mBatteryView;

    @ViewInject(R.id.device_batteryView_tv)
    TextView mBatteryText;

    @ViewInject(R.id.close)
    private ImageView device_listClose;

    private void showDeviceList(boolean isClick) {
        Animation anim;
        if (isClick) {
            isVisibleDeviceList = !isVisibleDeviceList;// 取反
        } else {
            isVisibleDeviceList = false;
        }
        if (isVisibleDeviceList) {// 如果当前可见
            select_device.setBackgroundResource(R.mipmap.jiantou_gray_up);
            mDeviceList.setVisibility(View.VISIBLE);
            mPlacesList.setVisibility(View.GONE);
            anim = AnimationUtils.loadAnimation(this,R.anim.push_bottom_in_share);
        } else {// 如果当前不可见
            select_device.setBackgroundResource(R.mipmap.jiantou_down);
            mDeviceList.setVisibility(View.GONE);
            mPlacesList.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out_share);
        }
        if (isClick) {
            mDeviceList.startAnimation(anim);
        }
    }

    private void updateBatteryData(){
        if(GlobalData.getDevice().electQuantity==null||GlobalData.getDevice().electQuantity.equals("")){
            mBatteryView.setPower(0f);
            mBatteryText.setText("0" + "%");
        }else{
            mBatteryView.setPower(Float.parseFloat(GlobalData.getDevice().electQuantity)/100);
            mBatteryText.setText( GlobalData.getDevice().electQuantity + "%");
        }

        if("1".equals(GlobalData.getDevice().activationFlag)||"0".equals(GlobalData.getDevice().expirationStatus)){
            mBatteryView.setVisibility(View.VISIBLE);
            mBatteryText.setVisibility(View.VISIBLE);
        }else{
            mBatteryView.setVisibility(View.GONE);
            mBatteryText.setVisibility(View.GONE);
        }
    }
}
