/*
 * The launch screen. onCreate starts the assist service, keeps any notification model from the
 * launch intent and sets the API host from preferences. onStart loads language strings, waits one
 * second and then sends the user to login or sends an encrypted auto-login request through
 * ServiceProcessProxy. The reply arrives as an EventBus event in onEventMainThread, which saves
 * the user's details and opens MainActivity or LoginActivity. Registration with EventBus in
 * onCreate is paired with unregistration in onDestroy.
 */
package com.fennovel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.Constant;

import de.greenrobot.event.EventBus;

/**
 * 【闪屏界面】
 */

public class SplashActivity extends Activity {

    private Des mDes;
    private SharedPre mSP;
    private ServiceProcessProxy serviceProcessProxy;
    private UserInfo mUserInfo;
    /**
     * Forwarded to MainActivity only when the launch intent carried a "msg_model" extra.
     */
    private NotifiPushModel mTOMainNotifyMesseg = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any login request is sent, so the reply event cannot arrive unheard.
        EventBus.getDefault().register(this);
        Intent intent = new Intent();
        intent.setAction("com.fennovel.app.service.assistprocess");
        // Restricting the action to this package makes the service intent explicit, which
        // startService requires from Android 5.0 onward.
        intent.setPackage(getPackageName());
        startService(intent);

        mTOMainNotifyMesseg = (NotifiPushModel) getIntent().getSerializableExtra("msg_model");

        mSP = SharedPre.getInstance(this);
        // If the proxy cannot be obtained, the activity goes straight to the login screen and
        // finishes.
        try {
            serviceProcessProxy = ServiceProcessProxy.getInstance();
        }catch (Exception e){
            e.printStackTrace();
            toLogin();
        }
        // A host saved under "node" replaces the built-in default API host.
        Constant.API_HOST=new SPUtil(this).getString("node", "https://www.tracker-platform.example/");
        
    }
    @Override
    protected void onStart() {
    	super.onStart();
        // The language load does not hold up navigation; on failure it only shows a toast.
        LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
            @Override
            public void onSuccess() { }

            @Override
            public void onFail() {
                ToastUtil.showToast(SplashActivity.this, "Network error!");
            }
        });
    	try {
			// Holds the splash for one second on the main thread before the login decision is
			// made.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	loginTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Without auto-login the user goes to the login screen. Otherwise the stored account and
     * password are DES-encrypted to hex strings and sent as "reg_login". The result comes back
     * later as an event, not as a return value.
     */
    private void loginTask(){
        if (!mSP.getAutoLogin()){ //是否勾选自动登录
            toLogin();
        }else {
            try {
                mDes = new Des("DES_KEY_PLACEHOLDER");
                // The method name "reg_login" must match the name used to build the flags checked
                // in onEventMainThread.
                serviceProcessProxy.Method("reg_login",mDes.encrypt(mSP.getAccount()), mDes.encrypt(mSP.getUserPswd()));

            }catch (Exception e){
                e.printStackTrace();
                toLogin();
            }
        }
    }

    private void toLogin(){
        Intent intent = new Intent(this, LoginActivity.class);

        startActivity(intent);
        finish();
    }
    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        if (mTOMainNotifyMesseg != null) {
            intent.putExtra("msg_click", true);
            intent.putExtra("msg_model", mTOMainNotifyMesseg);
            // The notification id defaults to 0 when the launch intent has none.
            intent.putExtra("nid",getIntent().getIntExtra("nid",0));
        }
        startActivity(intent);
        finish();
    }


    /**
     * Named per EventBus 2 convention, so events are delivered on the UI thread. The flags are
     * "reg_login_" plus C.message.API_SUCCESS or API_FAILURE, and events with any other flag are
     * ignored.
     */
    public void onEventMainThread(EventBusModel eventBusModel){
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("reg_login"))){
            try {
                PackageModel packageModel = eventBusModel.getData();
                if( packageModel!= null && packageModel.getData() != null ){

                    // Code 0 counts as success. Any other code, a null package or a null payload
                    // leads to the login screen.
                    if (packageModel.code == 0){
                        mUserInfo = (UserInfo)packageModel.getData();
                        GlobalData.setUser(mUserInfo);
                        mSP.saveAccount(mUserInfo.account);
                        mSP.saveUserName(mUserInfo.name);
                        mSP.saveUserID(mUserInfo.id);
                        mSP.saveUserCompany(mUserInfo.companyName);
                        mSP.saveUserType(mUserInfo.type);
                        mSP.saveUserParentFlag(mUserInfo.parentFlag);
                        // When the stored password is exactly "888888", the user is sent to login
                        // instead of MainActivity.
                        if(!mSP.getUserPswd().equals("888888")){
                            toMain();
                        }else{
                            toLogin();
                        }
                    }else{
                        toLogin();
                    }
                }else{
                    toLogin();
                }
            }catch (Exception e){
                e.printStackTrace();
                toLogin();
            }
        }else if (eventBusModel.flag.equals(C.message.getFailureFlag("reg_login"))){
            // On the failure flag, a localized error toast is shown before switching to login.
            ToastUtil.showToast(this, LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code"));
            toLogin();
        }
    }
}
