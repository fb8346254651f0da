/*
 * Lets a logged-in user change their account password, checking the old, new and confirm fields
 * locally before sending an "EditPassword" request. Results arrive as EventBus events on the main
 * thread. When the "keyword" extra equals "initial_password", the screen cannot be left by back or
 * swipe. A successful change there saves the new password and, 900 ms later, logs in again through
 * a "reg_login" request, then moves to MainActivity or logs out depending on the reply. In the
 * normal mode a successful change turns off auto-login and restarts at LoginActivity in a cleared
 * task.
 */
package com.fennovel.app.modules.device;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_set_password)
public class SetPasswordActivity extends BaseActivity {
    /**
     * Message code posted to mHandler to start the delayed re-login after an initial-password
     * change.
     */
    private static final int RE_LOGIN_CODE = 0x78;
    @ViewInject(R.id.account_number)
    TextView account_number;
    @ViewInject(R.id.account_number_tv)
    TextView account_number_tv;
    @ViewInject(R.id.old_pwd)
    TextView old_pwd;
    @ViewInject(R.id.old_pwd_tv)
    EditText old_pwd_tv;
    @ViewInject(R.id.new_pwd)
    TextView new_pwd;
    @ViewInject(R.id.new_pwd_tv)
    EditText new_pwd_tv;
    @ViewInject(R.id.user_eye_password)
    ImageView user_eye_password;
    @ViewInject(R.id.confirm_pwd)
    TextView confirm_pwd;
    @ViewInject(R.id.confirm_pwd_tv)
    EditText confirm_pwd_tv;
    @ViewInject(R.id.pwd_warning)
    TextView pwd_warning;
    @ViewInject(R.id.user_button_set_pwd)
    Button user_button_set_pwd;
    @ViewInject(R.id.zhengque)
    ImageView zhengque;

    private final String NUMBERREGEX = "\\d";
    private final String CHARACTERRREGEX = "[A-Za-z]";
    /**
     * Value of the "keyword" extra that switches the screen into initial-password mode.
     */
    private final String KEYWORD = "initial_password";
    /**
     * Set from the launch extras in getIntentDate; stays null when there are no extras, which
     * isinitialPassword treats as normal mode.
     */
    private String initialPassword;
    /**
     * Whether the new-password field currently shows plain text; starts false.
     */
    boolean canSee;
    /**
     * Re-reads the account and password from SharedPre when the message fires, so the new password
     * must be saved before the message is posted.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == RE_LOGIN_CODE) {
                Log.d("jimilog", "jimilog getAccount = " + SharedPre.getInstance(MainApplication.getInstance()).getAccount());
                login(SharedPre.getInstance(MainApplication.getInstance()).getAccount(), SharedPre.getInstance(MainApplication.getInstance()).getUserPswd());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();

    }

    /**
     * Attached only to the confirm field. The tick icon is shown whenever the trimmed confirm text
     * is non-empty. The image is chosen by comparing the untrimmed confirm text with the
     * new-password text, so "abc123 " against "abc123" shows the error image.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().trim().equals("")) {
                zhengque.setVisibility(View.VISIBLE);
            } else {
                zhengque.setVisibility(View.GONE);
            }

            if (s.toString().equals(new_pwd_tv.getText().toString())) {
                zhengque.setImageResource(R.mipmap.zhengque);
            } else {
                zhengque.setImageResource(R.mipmap.cuowu);
            }
        }
    };

    private void initView() {
        account_number_tv.setText(GlobalData.getUser().phone);
        account_number.setText(mLanguageUtil.getString("main_home_tree_user"));
        old_pwd.setText(mLanguageUtil.getString("common_old_pwd"));
        new_pwd.setText(mLanguageUtil.getString("common_new_pwd"));
        confirm_pwd.setText(mLanguageUtil.getString("common_confirm_pwd"));
        pwd_warning.setText(mLanguageUtil.getString("me_account_password_edit_tips"));
        user_button_set_pwd.setText(mLanguageUtil.getString("common_save_text"));
        confirm_pwd_tv.addTextChangedListener(watcher);
    }

    /**
     * EditPassword success is judged by the payload's code being 0; any other value shows the
     * RetCode message for the event's code.
     */
    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("EditPassword"))) {
            if (model.getData().code == 0x00) {
                showToast(mLanguageUtil.getString("revise_success_hint"));
                // In initial-password mode the progress dialog is left open; the reg_login reply
                // closes it.
                if (isinitialPassword()) {
                    SharedPre.getInstance(MainApplication.getInstance()).saveUserPswd(confirm_pwd_tv.getText().toString().trim());
                    mHandler.sendEmptyMessageDelayed(RE_LOGIN_CODE, 900);
                } else {
                    closeProgressDialog();
                    SharedPre.getInstance(MainApplication.getInstance()).saveAutoLogin(false);
                    Intent intent = new Intent(MainApplication.getInstance(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    MainApplication.getInstance().startActivity(intent);
                }
            } else {
                closeProgressDialog();
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("EditPassword"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
        // Checked for every event, not as an else branch, and filtered by caller so only logins
        // started by this activity's login method are handled. Code 0 opens MainActivity; any
        // other code, or a failure event, logs out.
        if (model.flag.equals(C.message.getSuccessFlag("reg_login")) && "SetPasswordActivity.login".equals(model.caller)) {
            closeProgressDialog();
            if (model.getCode() == 0) {
                startActivity(MainActivity.class);
                finish();
            } else {
                logout();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("reg_login")) && "SetPasswordActivity.login".equals(model.caller)) {
            closeProgressDialog();
            logout();
        }
    }

    @OnClick({R.id.user_eye_password, R.id.user_button_set_pwd})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_eye_password:// 密码是否可见
                // Only the new-password field toggles; the old and confirm fields keep their own
                // input mode.
                if (canSee) {
                    new_pwd_tv.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    canSee = false;
                    user_eye_password.setImageResource(R.mipmap.biyan);
                } else {
                    new_pwd_tv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    canSee = true;
                    user_eye_password.setImageResource(R.mipmap.zhangyan);
                }
                break;
            case R.id.user_button_set_pwd:
                // Checks run in order and stop at the first failure: old and new fields, then
                // confirm equal to new, then a trimmed length of at least 6, then checkPassword.
                // Equality is tested before trimming, while length and strength are tested on the
                // trimmed confirm text.
                if (Functions.isEmptys(old_pwd_tv.getText().toString(), new_pwd_tv.getText().toString())) {
                    showToast(mLanguageUtil.getString("user_pswd__not_null"));
                    return;
                }
                if (!Functions.isEquals(confirm_pwd_tv.getText().toString(), new_pwd_tv.getText().toString())) {
                    showToast(mLanguageUtil.getString("user_password_not_equ"));
                    return;
                }
                if (confirm_pwd_tv.getText().toString().trim().length() < 6) {
                    showToast(mLanguageUtil.getString("common_password_length_hint"));
                    return;
                }
                // "abc123" passes; "123456" fails for lack of a letter and "abcdef" fails for lack
                // of a digit.
                if (!checkPassword(confirm_pwd_tv.getText().toString().trim())) {
                    showToast(mLanguageUtil.getString("too_simple_password"));
                    return;
                }
                showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                // The old password is sent as typed, while the new one is trimmed, matching the
                // trimmed value saved to SharedPre on success.
                mSProxy.Method("EditPassword", GlobalData.getUser().phone, old_pwd_tv.getText().toString(), new_pwd_tv.getText().toString().trim());
                break;
        }
    }

    private void getIntentDate() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            initialPassword = bundle.getString("keyword");
        }
    }

    private boolean isinitialPassword() {
        if (initialPassword != null && initialPassword.equals(KEYWORD)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void initNavigationBar() {
        // Reads the extras here so that initialPassword is set before isinitialPassword is used,
        // both for the navigation bar and later in onEventMainThread.
        getIntentDate();
        if (isinitialPassword()) {
            getNavigation().hiddenLeftView(true);
            setSwipeBackEnable(false);
        } else {
            setSwipeBackEnable(true);
        }
        getNavigation().setShowBackButton(mLanguageUtil.getString("main_me"));
        getNavigation().setNavTitle(mLanguageUtil.getString("common_modify_pwd"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Requires at least one ASCII digit and at least one ASCII letter anywhere in the password.
     */
    private boolean checkPassword(String password) {
        return matchPassword(password, NUMBERREGEX) && matchPassword(password, CHARACTERRREGEX);
    }

    /**
     * find() succeeds on any single occurrence of the pattern, so a one-character pattern only
     * needs to appear once rather than match the whole string.
     */
    private boolean matchPassword(String password, String regexStr) {
        Pattern pattern = Pattern.compile(regexStr);
        Matcher matcher = pattern.matcher(password);
        boolean result = matcher.find();
        if (result) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Account and password are both encrypted with Des before sending; if encryption throws, the
     * stack trace is printed and no request goes out.
     */
    private void login(String account, String password) {
        try {
            Des des = new Des("DES_KEY_PLACEHOLDER");
            mSProxy.Method("reg_login", des.encrypt(account), des.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored credentials and profile fields, turns off auto-login, cancels every
     * notification from this app and clears the HTTP session before returning to LoginActivity.
     */
    private void logout() {
        SharedPre.getInstance(this).saveUserPswd("");  //清除用户密码记录  放置再次登录时  自动登录
        SharedPre.getInstance(this).saveUserID("");
        SharedPre.getInstance(this).saveUserName("");
        SharedPre.getInstance(this).saveUserCompany("");
        SharedPre.getInstance(this).saveUserType("");
        SharedPre.getInstance(this).saveUserParentFlag("");
        SharedPre.getInstance(this).saveAutoLogin(false);  //设置 登录 界面  不需要自动登录
        SharedPre.getInstance(this).setShowpanorama(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        OkHttp3Utils.clearSession();
        Intent intent = new Intent(this, LoginActivity.class);
        // The new task and clear task flags remove every activity in the task, so back cannot
        // return to logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        GlobalData.logout();
    }
}
