/*
 * Lists alarm records page by page for one selected device and shows that device's name, icon and
 * battery level in a header. PageHelper drives paging: reset plus nextPage starts at page 1, and
 * onNextPage sends "GetAlarmInfo" for the device IMEI held in keyword. Replies come back as
 * EventBus events to onEventMainThread, which either fills the adapter through doOnSucc or runs
 * doOnFail. The device can be changed three ways: from the inline picker built from
 * HomeFragment.mAllDevice, from DeviceListActivity via request code 101, or by the initial
 * GlobalData device. Each of these redraws the header and reloads from page 1. Push alarms, which
 * arrive as TYPE_WARRING events, also reload the list and clear the unread marker through
 * closeRedPoint.
 */
package com.fennovel.app.modules.device;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ImageLoaderUtils;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.AlarmAdapter;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

@ContentView(R.layout.activity_alarm)
public class AlarmActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, PageHelper.onPageHelperListener {
    /**
     * Passed when opening AlarmDetailActivity. onActivityResult here only acts on code 101.
     */
    public static final int REQUESTCODE = -1;

    @ViewInject(value = R.id.common_listview)
    private PullToRefreshListView mRefreshView;
    @ViewInject(value = R.id.common_loadingview)
    private LoadingView mLoadingView;
    private PageHelper mPageHelper;
    /**
     * Holds the IMEI sent as the filter for GetAlarmInfo. It stays "" when no device was available
     * at start.
     */
    private String keyword = "";
    private AlarmAdapter mAdapter;
    /**
     * Holds only the page most recently received, not the whole list. The adapter keeps the
     * accumulated rows.
     */
    private List<AlarmInfo> mAlarmInfoList;

    @ViewInject(R.id.device_batteryView)
    BatteryView mBatteryView;
    @ViewInject(R.id.device_batteryView_tv)
    TextView mBatteryText; //设备电量

    @ViewInject(R.id.select_device)
    ImageView select_device;
    @ViewInject(R.id.device_name_tv)
    TextView device_name_tv;    //设备名称
    @ViewInject(R.id.device_person_icon)
    ImageView device_person_icon;   //设备图标
    @ViewInject(R.id.device_listview)
    private ListView device_listview;   //设备列表listview
    @ViewInject(R.id.close)
    private ImageView device_listClose; //设备列表关闭图标

    @ViewInject(R.id.list_device)
    private LinearLayout mDeviceList;   //设备列表
    @ViewInject(R.id.list_alarm)
    private RelativeLayout mAlarmList; //报警信息列表
    /**
     * Set only by showDeviceList. When true, the picker is on screen and the alarm list is hidden.
     */
    private boolean isVisibleDeviceList = false;

    /**
     * Time of the last accepted tap on select_device. Taps within 500 ms of it are ignored.
     */
    private long mLastClickDeviceTime; //防抖

    DeviceListAdapter mDListAdapter;
    /**
     * The device shown in the header and used for DeviceListActivity. It stays null if GlobalData
     * had no device at start and none has been picked.
     */
    Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribed before initView sends the first page request, so the reply can be received.
        EventBus.getDefault().register(this);
        initView();
        closeRedPoint();
    }

    private void initView() {
        // The header is filled only when a device is set. Otherwise the first request goes out
        // with an empty keyword.
        if(GlobalData.getDevice() != null){
            device = GlobalData.getDevice();
            keyword = GlobalData.getDevice().imei;

            ImageLoaderUtils.displayround(this,device_person_icon, Constant.ICON_HOST + GlobalData.getDevice().installImage);
            device_name_tv.setText(GlobalData.getDevice().deviceName);

            if (null != GlobalData.getDevice().electQuantity && !GlobalData.getDevice().electQuantity.equals("")){
                // electQuantity holds a percent as text. For example, "85" gives setPower(0.85)
                // and the label "85%". A null or empty value shows 0.
                mBatteryView.setPower(Float.parseFloat(GlobalData.getDevice().electQuantity)/100);
                mBatteryText.setText(GlobalData.getDevice().electQuantity + "%");
            }else {
                mBatteryView.setPower(0);
                mBatteryText.setText("0%");
            }

            // Either condition alone is enough to show the battery: activationFlag "1" or
            // expirationStatus "0".
            if ("1".equals(GlobalData.getDevice().activationFlag) || "0".equals(GlobalData.getDevice().expirationStatus)) {
                //显示
                mBatteryView.setVisibility(View.VISIBLE);
                mBatteryText.setVisibility(View.VISIBLE);
            } else {
                //不显示
                mBatteryView.setVisibility(View.GONE);
                mBatteryText.setVisibility(View.GONE);
            }
        }

        mAdapter = new AlarmAdapter(this, null);
        mRefreshView.setAdapter(mAdapter);
        // Ten times the default friction makes flings stop sooner.
        mRefreshView.getRefreshableView().setFriction(ViewConfiguration.getScrollFriction() * 10);
        // Both ends can be pulled. onRefresh treats a pull at the top as a reload and a pull at
        // the bottom as a load of the next page.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshView.getRefreshableView().setDividerHeight(16);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setShowIndicator(true);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();

        // Paging starts at page 1. The request itself goes out through this listener's onNextPage.
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mPageHelper.reset();
        mPageHelper.nextPage();



        mDListAdapter = new DeviceListAdapter(this, null);
        device_listview.setAdapter(mDListAdapter);
        // Picker rows are HomeFragment.mAllDevice in order. The click handler below indexes that
        // same list by position, so the two must stay in step.
        mDListAdapter.setData(HomeFragment.mAllDevice);

        device_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A picked device is saved as the default IMEI and set in GlobalData, which the
                // result path from DeviceListActivity does not do. The picker can only be clicked
                // while it is open, so the toggle below closes it.
                SharedPre.getInstance(AlarmActivity.this).saveDefDeviceIMEI(HomeFragment.mAllDevice.get(position).imei);
                GlobalData.setDevice(HomeFragment.mAllDevice.get(position));
                showDeviceList(true);

                device = HomeFragment.mAllDevice.get(position);
                keyword = device.imei;

                ImageLoaderUtils.displayround(AlarmActivity.this,device_person_icon, Constant.ICON_HOST + device.installImage);
                device_name_tv.setText(device.deviceName);

                if (null != device.electQuantity && !device.electQuantity.equals("")){
                    mBatteryView.setPower(Float.parseFloat(device.electQuantity)/100);
                    mBatteryText.setText(device.electQuantity + "%");
                }else {
                    mBatteryView.setPower(0);
                    mBatteryText.setText("0%");
                }

                if ("1".equals(device.activationFlag) || "0".equals(device.expirationStatus)) {
                    //显示
                    mBatteryView.setVisibility(View.VISIBLE);
                    mBatteryText.setVisibility(View.VISIBLE);
                } else {
                    //不显示
                    mBatteryView.setVisibility(View.GONE);
                    mBatteryText.setVisibility(View.GONE);
                }

                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showLoadingView();

                // Changing device discards the current pages and reloads from page 1 with the new
                // keyword.
                mPageHelper.reset();
                mPageHelper.nextPage();
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the code used to launch DeviceListActivity, which must return a Device under
        // "devicebean". Only this screen's fields are updated; GlobalData and the saved default
        // are left alone.
        if (resultCode == RESULT_OK && requestCode == 101) {
            device = (Device) data.getSerializableExtra("devicebean");
            keyword = device.imei;

            ImageLoaderUtils.displayround(this,device_person_icon, Constant.ICON_HOST + device.installImage);
            device_name_tv.setText(device.deviceName);

            if (null != device.electQuantity && !device.electQuantity.equals("")){
                mBatteryView.setPower(Float.parseFloat(device.electQuantity)/100);
                mBatteryText.setText(device.electQuantity + "%");
            }else {
                mBatteryView.setPower(0);
                mBatteryText.setText("0%");
            }

            if ("1".equals(device.activationFlag) || "0".equals(device.expirationStatus)) {
                //显示
                mBatteryView.setVisibility(View.VISIBLE);
                mBatteryText.setVisibility(View.VISIBLE);
            } else {
                //不显示
                mBatteryView.setVisibility(View.GONE);
                mBatteryText.setVisibility(View.GONE);
            }

            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoadingView();
            mPageHelper.reset();
            mPageHelper.nextPage();
        }
    }

    public void onEventMainThread(EventBusModel model) {
        // Runs for every event received, including unrelated ones, so any pull indicator always
        // stops.
        mRefreshView.onRefreshComplete();
        // The caller check accepts only replies to this screen's onNextPage requests, even though
        // other subscribers may receive the same flag.
        if (model.flag.equals(C.message.getSuccessFlag("GetAlarmInfo")) && model.caller.equals("AlarmActivity.onNextPage")) {
            PackageModel data = model.getData();
            if (data.code == 0) {
                // A code 0 reply with no records counts as a failure that carries data. On page 1
                // this shows the no-result view; on later pages it shows "no more".
                if (data.isNullRecord) {
                    doOnFail(data);
                } else {
                    mAlarmInfoList = (List<AlarmInfo>) data.getData();
                    doOnSucc();
                }
            } else {
                doOnFail(null);
            }
            mRefreshView.onRefreshComplete();
        } else if (model.flag.equals(C.message.getFailureFlag("GetAlarmInfo"))) {
            mRefreshView.onRefreshComplete();
            // On a failed page after the first, the loading view is hidden and the rows already
            // shown stay visible. Only page 1 switches to the network error view.
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }

        // Checked separately from the flag tests above. A push alarm forces a reload from page 1
        // and clears the unread marker.
        if (model.type == EventBusModel.TYPE_WARRING) {
            mRefreshView.setRefreshing();
            mPageHelper.reset();
            mPageHelper.nextPage();
            closeRedPoint();
        }
    }

    @OnClick({R.id.close,R.id.device_battery_layout,R.id.select_device})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:    //点击关闭
                showDeviceList(true);
                break;

            case R.id.device_battery_layout: // DeviceListActivity hands the picked device back on 101
                startActivityForResult(new Intent(this, DeviceListActivity.class).putExtra("devicebean", device), 101);
                break;
            case R.id.select_device:
                // For example, with the last accepted tap at 1000 ms, a tap at 1300 is ignored (a
                // 300 ms gap) and a tap at 1600 is accepted. Ignored taps do not move the
                // timestamp.
                long curTime = System.currentTimeMillis(); //防抖
                if (curTime - mLastClickDeviceTime > 500) {
                    showDeviceList(true);
                    mLastClickDeviceTime = curTime;
                }
                break;
        }
    }

    /**
     * Page 1 replaces the adapter data, and an empty page 1 shows the no-result view instead.
     * Later pages are appended. The received count is then reported to PageHelper.
     */
    private void doOnSucc() {
        if (mPageHelper.getCurPageIdx() == 1) {
            if (mAlarmInfoList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                mAdapter.setData(mAlarmInfoList);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            mAdapter.addData(mAlarmInfoList);
        }
        mPageHelper.pageDone(mAlarmInfoList.size());
    }

    /**
     * data is null when the server returned a non-zero code, and non-null for an empty record set.
     * Page 1 shows this in the loading view; later pages show it as a toast. pageFail is always
     * called at the end.
     */
    private void doOnFail(PackageModel data) {

        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (data == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (data == null) {
                showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            } else {
                if (data.code == 0) {
                    showToast(mLanguageUtil.getString("data_nomore"));
                } else {
                    showToast(RetCode.getCodeMsg(this, data.code));
                }
            }
        }
        mPageHelper.pageFail();
    }

    /**
     * Acts only once per push. isPush is cleared first, then a TYPE_WARRING_CLOSE event is posted
     * for other subscribers, and then all of the app's notifications are cancelled. This screen
     * also receives that event, but its type is not TYPE_WARRING, so no reload is triggered.
     */
    private void closeRedPoint() {
        if (GlobalData.isPush) {
            GlobalData.isPush = false;

            EventBusModel emodel = new EventBusModel(EventBusModel.TYPE_WARRING_CLOSE);
            emodel.flag = C.message.JUPSH_FLAG;
            emodel.caller = C.message.JUPSH_FLAG;
            EventBus.getDefault().post(emodel);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(mLanguageUtil.getString("main_home"));
        getNavigation().setNavTitle(mLanguageUtil.getString("common_msg_alarm_text"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The adapter item is cast to Serializable so it can be passed to the detail screen under
        // "alarmbean".
        bundle.putSerializable("alarmbean", (Serializable) parent.getItemAtPosition(position));
        startActivity(AlarmDetailActivity.class, bundle, REQUESTCODE);

    }

    @Override
    public void onNextPage(int curPageIdx, int pageCount) {
        // Page index and page size are sent as strings, with the current keyword as the device
        // filter. Page numbers start at 1, as the getCurPageIdx() == 1 checks show.
        mSProxy.Method("GetAlarmInfo", SharedPre.getInstance(this).getUserID(), curPageIdx + "", pageCount + "", keyword);
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else {
            // When there are no more pages, no request is sent, so the pull indicator must be
            // stopped here.
            if (!mPageHelper.hasNextPage()) {
                showToast(mLanguageUtil.getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    /**
     * With act true, the picker's visibility toggles and animates. With act false, it is forced
     * hidden with no animation. Every call in this class passes true.
     */
    private void showDeviceList(boolean act) {

        // 判断是否 执行动画
        if(act){
            isVisibleDeviceList = !isVisibleDeviceList;
        }else {
            isVisibleDeviceList = false;
        }

        Animation animation=null;
        if (isVisibleDeviceList) {
            select_device.setBackgroundResource(R.mipmap.jiantou_gray_up);
            mDeviceList.setVisibility(View.VISIBLE);
            mAlarmList.setVisibility(View.GONE);
            //add animation
            animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_share);

        } else {
            select_device.setBackgroundResource(R.mipmap.jiantou_down);
            mDeviceList.setVisibility(View.GONE);
            mAlarmList.setVisibility(View.VISIBLE);
            //remove animation
            animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out_share);
        }

        if(act) {
            mDeviceList.startAnimation(animation);
        }
    }
}
