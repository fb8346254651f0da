/*
 * Lists the user's devices and opens the detail screen for the tapped one. Each onStart sends
 * "GetCarList" through mSProxy and shows the loading view, so the list is fetched again whenever
 * the screen becomes visible. The reply arrives in onEventMainThread, which stores the list in
 * mAllDevice, copies it to HomeFragment.mAllDevice, hands it to GlobalData with the saved default
 * IMEI, and fills the adapter. A tap saves the device's IMEI as the default, sets it as the global
 * device and passes its position and object to MineInfoActivity.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.MineDeviceListAdapter;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 我的设备列表
 */
@ContentView(R.layout.activity_mine_device_list)
public class MineDeviceListActivity extends BaseActivity {

    @ViewInject(R.id.device_list_recycler)
    RecyclerView device_list_recycler;
    @ViewInject(R.id.common_loadingview)
    LoadingView loadingview;

    private MineDeviceListAdapter mListAdapter;
    /**
     * Latest device list from the server; row positions in the adapter index into it.
     */
    private List<Device> mAllDevice;
    private SharedPre sharedPre;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("mine_device_list"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getCarList();
    }

    private void initData() {

        device_list_recycler.setLayoutManager(new LinearLayoutManager(this));
        mListAdapter = new MineDeviceListAdapter();
        device_list_recycler.setAdapter(mListAdapter);
        mListAdapter.setOnItemClickListener(new MineDeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Device item) {
                // Rows exist only after the adapter received mAllDevice, so the position indexes
                // the same list; tapping row 2 saves mAllDevice.get(2).imei as the default IMEI.
                sharedPre.saveDefDeviceIMEI(mAllDevice.get(position).imei);
                GlobalData.setDevice(mAllDevice.get(position));
                Bundle bundle = new Bundle();
                bundle.putInt("position",position);
                bundle.putSerializable("devicebean", mAllDevice.get(position));
                startActivity(MineInfoActivity.class,bundle);
            }
        });

        // Assigned after the listener is set, which works because the listener reads sharedPre
        // only when a row is tapped.
        sharedPre = SharedPre.getInstance(activity);

    }

    private void getCarList() {
        mSProxy.Method("GetCarList", sharedPre.getUserID());
        loadingview.showLoadingView();
        // Each call replaces the retry listener; a retry only resends the request and does not
        // call showLoadingView again.
        loadingview.setNetworkRetryListener(new LoadingView.onNetworkRetryListener() {
            @Override
            public void onNetworkRetryEvent() {
                mSProxy.Method("GetCarList", sharedPre.getUserID());
            }
        });
    }

    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("GetCarList"))) {
            if (model.getCode() == 0) {
                PackageModel data = model.getData();
                if (!data.isNullRecord) {
                    mAllDevice = (List<Device>) data.getData();
                    // A null or empty list is handled like a null record and shows the no-result
                    // view; mAllDevice still takes the new value.
                    if (mAllDevice != null && mAllDevice.size() > 0) {
                        HomeFragment.mAllDevice = mAllDevice;
                        GlobalData.setDeviceforIMEI(mAllDevice, sharedPre.getDefDeviceIMEI());
                        mListAdapter.setData(mAllDevice);
                        loadingview.setVisibility(View.GONE);
                    } else {
                        loadingview.setVisibility(View.VISIBLE);
                        loadingview.showNoResultData();
                    }
                } else {
                    loadingview.setVisibility(View.VISIBLE);
                    loadingview.showNoResultData();
                }
            } else {
                // A nonzero code shows its message and the no-result view, while the adapter keeps
                // any rows it already had.
                showToast(RetCode.getCodeMsg(this, model.getCode()));
                loadingview.setVisibility(View.VISIBLE);
                loadingview.showNoResultData();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetCarList"))) {
            // A send failure shows the network-error view, whose retry listener was set in
            // getCarList.
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            loadingview.setVisibility(View.VISIBLE);
            loadingview.showNetworkError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
