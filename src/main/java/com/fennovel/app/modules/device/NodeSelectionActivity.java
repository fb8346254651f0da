/*
 * Lets the user pick a server node, then signs in on it and loads that account's device list. A
 * tap on a node row sets Constant.API_HOST from the node's outer URL and sends "reg_login" with
 * the stored account and password, each encrypted by Des. Every reply arrives in
 * onEventMainThread, which chains the steps: "getNodeList" fills the adapter, a successful login
 * stores the user and the host and then sends "GetCarList", and that reply closes the progress
 * dialog the login opened. EventBus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NodeInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.NodeSelectAdapter;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_node_selection)
public class NodeSelectionActivity extends BaseActivity {
    @ViewInject(R.id.node_list)
    private RecyclerView node_list;
    @ViewInject(R.id.common_loadingview)
    LoadingView loadingview;
    @ViewInject(R.id.node_prompt)
    private TextView node_prompt;
    private NodeSelectAdapter mAdapter;
    private SharedPre sharedPre;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initData sends the first request, so the "getNodeList" reply has a
        // subscriber to reach.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        node_prompt.setText(mLanguageUtil.getString("node_prompt"));
    }
    private void initData() {
        // Kept in a field because updateDeviceList and the "GetCarList" reply read the user ID and
        // default IMEI from it later.
        sharedPre = SharedPre.getInstance(activity);
        node_list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new NodeSelectAdapter();
        node_list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new NodeSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(NodeInfo data) {
                Constant.API_HOST=data.nodeUrlOuter+"/";
                nodeLogin();
            }
        });
        getNodeList();
    }

    private void getNodeList() {
        // The request goes out first and the loading state is shown while it is pending; a retry
        // from the loading view resends the same call.
        mSProxy.Method("getNodeList");
        loadingview.showLoadingView();
        loadingview.setNetworkRetryListener(new LoadingView.onNetworkRetryListener() {
            @Override
            public void onNetworkRetryEvent() {
                mSProxy.Method("getNodeList");
            }
        });
    }
    private void nodeLogin() {
        try {
            // If building Des or either encrypt call throws, the catch closes the dialog opened on
            // the line below and shows a failure toast, so no login is sent.
            Des des = new Des("DES_KEY_PLACEHOLDER");
            SharedPre sharedpre = SharedPre.getInstance(this);

            showProgressDialog(mLanguageUtil.getString("common_loading"), false);
            mSProxy.Method("reg_login", des.encrypt(sharedpre.getAccount()),des.encrypt(sharedpre.getUserPswd()));
        } catch (Exception e) {
            e.printStackTrace();
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }
    private void updateDeviceList() {
        // Relies on sharedPre set in initData; it is only called from the login reply, which comes
        // after initData.
        mSProxy.Method("GetCarList", sharedPre.getUserID());
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("node_selection"));
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        // Code 0 with a package fills the list and hides the loading view; code 0 with no package,
        // or a non-zero code, shows the no-result state; a send failure shows the network-error
        // state, which offers the retry set in getNodeList.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("getNodeList"))) {
            if (eventBusModel.getCode() == 0) {
                PackageModel packageModel = eventBusModel.getData();
                if (packageModel != null) {
                    List<NodeInfo> list = (List<NodeInfo>) packageModel.data;
                    mAdapter.setData(list);
                    loadingview.setVisibility(View.GONE);
                } else {
                    loadingview.setVisibility(View.VISIBLE);
                    loadingview.showNoResultData();
                }
            } else {
                showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
                loadingview.setVisibility(View.VISIBLE);
                loadingview.showNoResultData();
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("getNodeList"))) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            loadingview.setVisibility(View.VISIBLE);
            loadingview.showNetworkError();
        }

        // Login replies count only when the caller tag is "NodeSelectionActivity.nodeLogin", so
        // logins started by other screens are ignored here.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("reg_login")) && "NodeSelectionActivity.nodeLogin".equals(eventBusModel.caller)) {
            // 登录返回成功
            if (eventBusModel.getCode() == 0) {
                PackageModel packageModel = eventBusModel.getData();
                UserInfo userInfo = (UserInfo) packageModel.getData();
                // On success the progress dialog stays open through the device-list request and is
                // closed by the "GetCarList" reply.
                GlobalData.setUser(userInfo);
                // Only now is the chosen host persisted, so a failed login never saves a node.
                new SPUtil(this).putString("node", Constant.API_HOST);
                MainActivity.instance.setAliasAndTags();

                updateDeviceList();
            } else {
                // 登录成功但返回码错误
                closeProgressDialog();
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("reg_login")) && "NodeSelectionActivity.nodeLogin".equals(eventBusModel.caller)) {
            closeProgressDialog();
            ToastUtil.showToast(this, LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code"));
        }

        // Device-list replies are not filtered by caller, so any "GetCarList" reply closes the
        // dialog here.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetCarList"))) {
            closeProgressDialog();
            if (eventBusModel.getCode() == 0) {
                PackageModel packageModel = eventBusModel.getData();
                if (!packageModel.isNullRecord) {
                    List<Device> deviceList = (List<Device>) packageModel.getData();
                    Log.d("jimilog", "jimilog mAllDevice.size()="+(deviceList == null ? 0 : deviceList.size()));
                    // A null or empty list leaves HomeFragment.mAllDevice as it was; a non-empty
                    // one replaces it, and GlobalData then picks the device whose IMEI matches the
                    // saved default.
                    if (deviceList != null && deviceList.size() > 0) {
                        HomeFragment.mAllDevice=deviceList;
                        GlobalData.setDeviceforIMEI(deviceList, sharedPre.getDefDeviceIMEI());
                    }
                }
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetCarList"))) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            closeProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
