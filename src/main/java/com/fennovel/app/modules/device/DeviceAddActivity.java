/*
 * Lets the user bind a device by typing or scanning its IMEI, then fetches that device's details
 * and opens the SOS number screen for it. Requests go out through mSProxy.Method, and replies come
 * back later as EventBusModel events. onEventMainThread routes each reply by its flag and caller
 * string. A BindDevice success leads to GetDeviceInfo, while code 40003 switches the API host and
 * logs in again through reg_login, whose success also leads to GetDeviceInfo. The "show" extra
 * decides whether the user may go back or must instead log out, which clears stored credentials
 * and restarts at the login screen.
 */
package com.fennovel.app.modules.device;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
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
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.WhitebackgroundDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

@ContentView(R.layout.activity_device_add)
public class DeviceAddActivity extends BaseActivity  {

    //初始化扫描结果存储Map
    private HashMap<String,String> scanMap = new HashMap<String, String>();
    //初始化扫描界面跳转意图
    private Intent mIntent;
    //定义扫描结果键值对中的Key
    public static final String SCANKEY = "scan_interface";
    //打开扫描界面请求码
    public static final int REQUESTCODE = 78;

    @ViewInject(R.id.user_button_add)
    Button user_button_add;

    @ViewInject(R.id.user_button_exit_login)
    Button user_button_exit_login;

    @ViewInject(R.id.common_imei_text)
    EditText common_imei_text;

    @ViewInject(R.id.scan)
    ImageView scan;

    @ViewInject(R.id.title1)
    TextView title1;

    @ViewInject(R.id.title2)
    TextView title2;

    @ViewInject(R.id.title3)
    TextView title3;

    @ViewInject(R.id.des)
    TextView des;

    /**
     * Built once in initView and shown from the exit button; callBackErrodialog dismisses it on
     * button index 1 and logs out on index 2.
     */
    WhitebackgroundDialog exit_login_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered until onDestroy; without this the asynchronous server replies never
        // reach onEventMainThread.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton("");
        getNavigation().setNavTitle(mLanguageUtil.getString("device_add"));
        // The back button is shown first and hidden only when "show" is false or missing, since
        // getBoolean defaults to false; onKeyDown applies the same rule to the hardware back key.
        if(!getIntent().getExtras().getBoolean("show")){
            getNavigation().setShowBackButton(false);
        }
    }

    private void initView() {


        mIntent = new Intent(this,CustomScanActivity.class);
        // 向扫描界面传递参数Map
        mIntent.putExtra(SCANKEY, scanMap);

        common_imei_text.setHint(mLanguageUtil.getString("common_input_imei_text"));

        title1.setText(mLanguageUtil.getString("me_add_device_insert_sim_tips"));
        title2.setText(mLanguageUtil.getString("me_add_device_power_on_tips"));
        des.setText(mLanguageUtil.getString("me_add_device_power_on_press"));
        title3.setText(mLanguageUtil.getString("me_add_device_scan_qr"));
        user_button_add.setText(mLanguageUtil.getString("device_add_device"));
        user_button_exit_login.setText(mLanguageUtil.getString("common_text_exit"));

        // The labels set below are cancel then exit, and the callback handles indexes 1 and 2.
        exit_login_dialog = new WhitebackgroundDialog(DeviceAddActivity.this,R.style.MyDialogStyle,2,callBackErrodialog);
        exit_login_dialog.setTitletext(mLanguageUtil.getString("warning"));
        exit_login_dialog.setMessagetext(mLanguageUtil.getString("is_exit_current_account"));
        exit_login_dialog.setButtonText(mLanguageUtil.getString("common_cancel_text"),mLanguageUtil.getString("common_text_exit"));

        // When going back is allowed, the exit-account button is hidden; otherwise it stays
        // visible as a way off this screen.
        if(getIntent().getExtras().getBoolean("show")){
            user_button_exit_login.setVisibility(View.GONE);
        }
    }
    //接受服务器消息
    public void onEventMainThread(EventBusModel eventBusModel) {
        // Replies are matched on both flag and caller tag, so replies to the same request names
        // sent by other screens are ignored here.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("BindDevice")) && eventBusModel.caller.equals("DeviceAddActivity.confirtImei")) {

            if(eventBusModel.getCode()==0){
                closeProgressDialog();
                showToast(mLanguageUtil.getString("device_success_added"));
                getInfo();
            }else if(eventBusModel.getCode()==40003){
                // Code 40003 carries a NodeInfo whose nodeUrl, with "/" appended, becomes the API
                // host; the progress dialog stays open because reLogin and then getInfo carry the
                // flow on.
                Constant.API_HOST=((NodeInfo)eventBusModel.getData().getData()).nodeUrl+"/";
                reLogin();
            }else{
                closeProgressDialog();
                // Other codes are turned into a readable message by RetCode using the code inside
                // the reply data.
                showToast(RetCode.getCodeMsg(getApplication(), eventBusModel.getData().code));
            }
        }
        else if (eventBusModel.flag.equals(C.message.getFailureFlag("BindDevice")) && eventBusModel.caller.equals("DeviceAddActivity.confirtImei")) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }


        // Checked separately from the BindDevice block, since one event carries only one flag.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceInfo")) && eventBusModel.caller.equals("DeviceAddActivity.getInfo")) {
            closeProgressDialog();
            Device device = (Device)eventBusModel.getData().getData();
            if(device!=null){
                // Appending to the shared static list lets DeviceListActivity show the new device
                // without fetching again.
                HomeFragment.mAllDevice.add(device);
                Bundle bundle = new Bundle();
                bundle.putSerializable("devicebean", device);
                startActivity(SOSNumberActivity.class, bundle);
                // The result is set before finish so the caller learns a device was added; a null
                // device leaves the user here with the dialog closed.
                setResult(RESULT_OK);
                this.finish();
            }

        }
        else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceInfo")) && eventBusModel.caller.equals("DeviceAddActivity.getInfo")) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }


        // On success the new user is stored, the possibly switched host is saved under "node",
        // push alias and tags are refreshed, and the device info is fetched; MainActivity.instance
        // must be non-null here.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("reg_login")) && "DeviceAddActivity.reLogin".equals(eventBusModel.caller)) {
            if(eventBusModel.getCode()==0){
                UserInfo userInfo = (UserInfo) eventBusModel.getData().getData();
                if (userInfo != null) {
                    GlobalData.setUser(userInfo);
                    SPUtil sp = new SPUtil(this);
                    sp.putString("node", Constant.API_HOST);
                    MainActivity.instance.setAliasAndTags();
                    getInfo();
                }
            }else {
                closeProgressDialog();
                // Unlike the bind branch, this takes the code from the model itself rather than
                // from its data.
                showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
            }

        }
        else if (eventBusModel.flag.equals(C.message.getFailureFlag("reg_login")) && "DeviceAddActivity.reLogin".equals(eventBusModel.caller)) {
            closeProgressDialog();
            ToastUtil.showToast(this, LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code"));
        }
    }

    /**
     * 绑定设备号
     */
    private void confirtImei() {
        // The progress dialog opened here is closed by whichever failure reply or final
        // GetDeviceInfo reply arrives.
        showProgressDialog(mLanguageUtil.getString("device_add"));
        // The field text is sent as typed, with the stored user ID; onClick's non-empty check is
        // the only validation.
        mSProxy.Method("BindDevice", common_imei_text.getText().toString(), SharedPre.getInstance(this).getUserID());
    }

    /**
     * 获取设备信息
     */
    private void getInfo() {
        // The IMEI is read from the field again, so the field must still hold the bound IMEI when
        // this runs.
        mSProxy.Method("GetDeviceInfo", common_imei_text.getText().toString());
    }

    @OnClick({R.id.user_button_add, R.id.scan,R.id.user_button_exit_login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_button_add:
                // Empty input shows a toast instead of sending a request.
                if (TextUtils.isEmpty(common_imei_text.getText().toString()))
                    showToast(mLanguageUtil.getString("login_imei_not_null"));
                else
                    confirtImei();
                break;
            case R.id.scan:
                customScan();
                break;
            case R.id.user_button_exit_login:
                exit_login_dialog.show();
                break;
        }
    }


    public void customScan() {
        // Replaces zxing's default capture screen with CustomScanActivity and lets it rotate; the
        // result returns through onActivityResult.
        new IntentIntegrator(this)
                .setOrientationLocked(false)
                .setCaptureActivity(CustomScanActivity.class) // 设置自定义的activity是CustomScanActivity
                .initiateScan(); // 初始化扫描
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, scan or not, returns here before super is reached.
        if (resultCode != RESULT_OK) {
            return;
        }
        // parseActivityResult returns null when the request code is not the scanner's, and such
        // results go to super; a non-null result with null contents means nothing was read.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode,resultCode,data);
        if(result != null) {
            if(result.getContents() == null) {
                showToast("内容为空");
            } else {
                // The scanned text only fills the field; the user still taps add to bind.
                common_imei_text.setText(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When "show" is false, the back press returns false without calling super, so the default
        // back handling does not run and the screen stays open.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if(!getIntent().getExtras().getBoolean("show")){
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //重新登录
    private void reLogin() {
        try {
            // Account and password from SharedPre are DES-encrypted before sending; if
            // construction or encryption throws, the trace is printed and no request is sent.
            Des des = new Des("DES_KEY_PLACEHOLDER");
            SharedPre sp = SharedPre.getInstance(this);
            mSProxy.Method("reg_login", des.encrypt(sp.getAccount()), des.encrypt(sp.getUserPswd()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    WhitebackgroundDialog.DialogCallBack callBackErrodialog = new WhitebackgroundDialog.DialogCallBack() {
        @Override
        public void bttonclick(int buttonIndex) {
            switch (buttonIndex) {
                case 1:
                    exit_login_dialog.dismiss();
                    break;
                case 2:
                    logout();
                    exit_login_dialog.dismiss();
                    break;
            }
        }

        @Override
        public void bttonclick(int buttonIndex, int nowposition) {

        }
    };

    /**
     * Blanks the stored password, ID, name, company, type and parent flag, and turns off
     * auto-login. It also clears notifications, the HTTP session and push, then opens
     * LoginActivity before clearing GlobalData.
     */
    private void logout(){
        SharedPre.getInstance(this).saveUserPswd("");
        SharedPre.getInstance(this).saveUserID("");
        SharedPre.getInstance(this).saveUserName("");
        SharedPre.getInstance(this).saveUserCompany("");
        SharedPre.getInstance(this).saveUserType("");
        SharedPre.getInstance(this).saveUserParentFlag("");
        SharedPre.getInstance(this).saveAutoLogin(false);
        SharedPre.getInstance(this).setShowpanorama(true);
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancelAll();//登出后清楚所有通知栏
        OkHttp3Utils.clearSession();
        MainActivity.instance.destroyJPush();
        Intent it=new Intent(this, LoginActivity.class);
        // CLEAR_TASK removes this and every other activity in the task, so back cannot return to a
        // logged-in screen.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
        GlobalData.logout();
    }

}
