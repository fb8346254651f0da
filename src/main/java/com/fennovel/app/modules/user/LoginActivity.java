/*
 * Runs the sign-in screen. It fills the form from saved preferences, checks the account and
 * password, encrypts them with Des and sends a "reg_login" request through mSProxy, then waits for
 * the reply on EventBus. Login takes two passes: the reply to the onClick send may carry a nodeUrl
 * that replaces Constant.API_HOST, and DNSLogin then sends the same request again. Only the reply
 * to that second send stores the user and leaves the screen. The passes share one handler and are
 * told apart by the caller string on each EventBusModel; Constant.API_HOST is shared static state
 * written at start-up, by the icon-tap gesture and by the first reply.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.SetPasswordActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * initViews reads these injected fields, so injection must be done by the time onCreate calls it.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.user_login_account)
    EditText user_login_account;
    @ViewInject(R.id.user_account_password)
    EditText user_account_password;
    @ViewInject(R.id.user_button_login)
    Button user_button_login;
    @ViewInject(R.id.user_register_password)
    TextView user_register_password;
    @ViewInject(R.id.user_forget_password)
    TextView user_forget_password;
    @ViewInject(R.id.user_eye_password)
    ImageView user_eye_password;
    @ViewInject(R.id.app_icon)
    ImageView app_icon;
    @ViewInject(R.id.facebook)
    ImageView facebook;
    @ViewInject(R.id.google)
    ImageView google;
    @ViewInject(R.id.twitter)
    ImageView twitter;
    @ViewInject(R.id.user_delete_account)
    ImageView user_delete_account;
    @ViewInject(R.id.remember_pwd)
    CheckBox remember_pwd;

    /**
     * True while the password shows as plain text; it starts false to match the masked field and
     * flips on each eye tap.
     */
    boolean canSee;

    private Des mDes;
    /**
     * Trimmed values captured at the login tap; DNSLogin resends them and the final reply saves
     * them, so they must stay unchanged between the two passes.
     */
    private String mAccount;
    private String mPassword = "";
    private UserInfo mUserInfo;
    private SharedPre mSp;
    /**
     * Counts taps on the app icon and goes back to zero at 30, so every 30th tap opens the host
     * switch screen.
     */
    private int clickTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // Registered before any request can be sent so that onEventMainThread receives the
        // replies; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initViews();
        initData();
    }

    @Override
    public void initNavigationBar() {

    }

    private void initViews() {
        mSp = SharedPre.getInstance(this);

        user_login_account.setTypeface(Typeface.SANS_SERIF);
        user_account_password.setTypeface(Typeface.SANS_SERIF);
        // A saved account equal to this literal, ignoring case, is not prefilled; any other saved
        // account is shown.
        if (mSp.getAccount().equalsIgnoreCase("test123"))
            user_login_account.setText("");
        else
            user_login_account.setText(mSp.getAccount());

        // The initial check trims, but the watcher does not, so an account of only spaces hides
        // the button here yet shows it once typed.
        if (!user_login_account.getText().toString().trim().equals("")) {
            user_delete_account.setVisibility(View.VISIBLE);
        } else {
            user_delete_account.setVisibility(View.GONE);
        }

        user_login_account.addTextChangedListener(watcher);

        // Clearing the text fires the watcher, which then hides this button.
        user_delete_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_login_account.setText("");
            }
        });

        user_login_account.setHint(mLanguageUtil.getString("user_input_account"));
        user_account_password.setHint(mLanguageUtil.getString("common_input_pwd"));

        user_button_login.setText(mLanguageUtil.getString("user_text_login"));
        user_register_password.setText(mLanguageUtil.getString("user_register_password"));
        user_forget_password.setText(mLanguageUtil.getString("user_forget_passwords"));
        remember_pwd.setText(mLanguageUtil.getString("remember_password"));

        // The launcher image is cropped to a circle; this view is also the tap target counted in
        // onClick.
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(),
                BitmapFactory.decodeResource(getResources(), R.mipmap.login_icon_two));
        roundedBitmapDrawable.setCircular(true);
        app_icon.setImageDrawable(roundedBitmapDrawable);
    }

    private void initData() {
        // A non-blank remembered password fills the field and ticks the box; each successful login
        // writes or clears this value.
        String password = SharedPre.getInstance(LoginActivity.this).getRememberPwd();
        if (password.trim().length() > 0) {
            remember_pwd.setChecked(true);
            user_account_password.setText(password);
        } else {
            remember_pwd.setChecked(false);
        }

        // The host saved under "node" (host switch, node selection, last login) is the one to log in on.
        Constant.API_HOST = new SPUtil(this).getString("node", Constant.API_HOST);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals("")) {
                user_delete_account.setVisibility(View.VISIBLE);
            } else {
                user_delete_account.setVisibility(View.GONE);
            }
        }
    };

    @OnClick({R.id.app_icon,R.id.user_button_login, R.id.user_eye_password, R.id.user_register_password, R.id.user_forget_password})
    public void onClick(View view) {
        Bundle bundle = null;
        switch (view.getId()) {
            case R.id.app_icon:
                // Example: taps 1 to 29 do nothing, tap 30 replaces the host, resets the count and
                // opens the switch screen, and tap 31 counts as 1 again.
                clickTimes++;
                if (clickTimes == 30) {
                    Constant.API_HOST = "http://uat-node.example:99/";
                    clickTimes = 0;
                    startActivity(new Intent(LoginActivity.this, SwitchApiHostActivity.class));
                }
                break;
            case R.id.user_button_login:
                mAccount = user_login_account.getText().toString()
                        .trim();
                mPassword = user_account_password.getText().toString()
                        .trim();
                // The checks run on trimmed text, so an account or password of only spaces gets a
                // toast and nothing is sent.
                if (TextUtils.isEmpty(mAccount)) {
                    showToast(mLanguageUtil.getString("user_account_not_null"));
                    break;
                }
                if (TextUtils.isEmpty(mPassword)) {
                    showToast(mLanguageUtil.getString("user_pswd__not_null"));
                    break;
                }
                // The dialog stays open across both passes; each reply branch that ends the flow
                // closes it.
                showProgressDialog(mLanguageUtil.getString("user_wait_in_logining"));
                try {
                    mDes = new Des("DES_KEY_PLACEHOLDER");
                    // First pass: its reply goes to the "LoginActivity.onClick" branches of
                    // onEventMainThread, which may change Constant.API_HOST before DNSLogin
                    // resends.
                    mSProxy.Method("reg_login", mDes.encrypt(mAccount), mDes.encrypt(mPassword));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.user_eye_password:
                // Swaps between PasswordTransformationMethod (masked) and
                // HideReturnsTransformationMethod (plain), changing the eye icon to match.
                if (canSee) {
                    user_account_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    canSee = false;
                    user_eye_password.setImageResource(R.mipmap.biyan);

                } else {
                    user_account_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    canSee = true;
                    user_eye_password.setImageResource(R.mipmap.zhangyan);
                }
                break;
            // Both links open RegisterActivity; only the "dofunction" value differs.
            case R.id.user_forget_password:
                bundle = new Bundle();
                bundle.putInt("dofunction", 2);//1:注册 2:忘记密码
                startActivity(RegisterActivity.class, bundle);
                break;
            case R.id.user_register_password:
                bundle = new Bundle();
                bundle.putInt("dofunction", 1);//1:注册 2:忘记密码
                startActivity(RegisterActivity.class, bundle);
                break;
        }
    }

    /**
     * Second pass: resends the same encrypted credentials to whatever Constant.API_HOST the first
     * reply left, and its reply is matched by the "LoginActivity.DNSLogin" caller.
     */
    private void DNSLogin() {
        try {
            Log.d("applog", "applog this is DNSLogin");
            mDes = new Des("DES_KEY_PLACEHOLDER");
            mSProxy.Method("reg_login", mDes.encrypt(mAccount), mDes.encrypt(mPassword));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives every posted EventBusModel on the main thread; a branch runs only when both the
     * "reg_login" success or failure flag and the caller match, so other events pass through
     * untouched.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("reg_login")) && "LoginActivity.DNSLogin".equals(eventBusModel.caller)) {
            closeProgressDialog();
            try {
                PackageModel packageModel = eventBusModel.getData();
                // Success needs code 0 and a non-empty record; any other code is turned into a
                // message by RetCode and the screen stays open.
                if (packageModel.code == 0 && !packageModel.isNullRecord) {
                    mUserInfo = (UserInfo) packageModel.getData();
                    GlobalData.setUser(mUserInfo);
                    // The account, name, password, id, company, type and parent flag are all
                    // stored, and auto-login is enabled, before navigation.
                    mSp.saveAccount(mAccount);
                    mSp.saveUserName(mUserInfo.name);
                    mSp.saveUserPswd(mPassword);
                    mSp.saveUserID(mUserInfo.id);
                    mSp.saveUserCompany(mUserInfo.companyName);
                    mSp.saveUserType(mUserInfo.type);
                    mSp.saveUserParentFlag(mUserInfo.parentFlag);
                    mSp.saveAutoLogin(true);
                    // Reads back the values just saved: if the account is not the literal checked
                    // in initViews, the password equals this literal and isExperience is not "1",
                    // the user goes to SetPasswordActivity to replace it; otherwise to
                    // MainActivity.
                    if ((!mSp.getAccount().equals("test123")) && mSp.getUserPswd().equals("888888") && !mUserInfo.isExperience.equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("keyword", "initial_password");
                        startActivity(SetPasswordActivity.class, bundle);
                        finish();
                    } else {
                        startActivity(MainActivity.class);
                        finish();
                    }
                    // finish() does not end this method, so the host used for this login is still
                    // saved under "node" and the remember choice is applied.
                    SPUtil spUtil = new SPUtil(this);
                    spUtil.putString("node", Constant.API_HOST);
                    if (remember_pwd.isChecked()) {
                        SharedPre.getInstance(LoginActivity.this).saveRememberPwd(mPassword);
                    } else {
                        SharedPre.getInstance(LoginActivity.this).saveRememberPwd("");
                    }
                } else {
                    showToast(RetCode.getCodeMsg(LoginActivity.this, packageModel.code));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("reg_login")) && "LoginActivity.DNSLogin".equals(eventBusModel.caller)) {
            // A send failure on either pass only closes the dialog and shows the same generic
            // message.
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        } else if (eventBusModel.flag.equals(C.message.getSuccessFlag("reg_login")) && "LoginActivity.onClick".equals(eventBusModel.caller)) {
            PackageModel packageModel = eventBusModel.getData();
            if (packageModel.code == 0 && !packageModel.isNullRecord) {
                // A non-blank nodeUrl becomes the API host with a slash appended, so a nodeUrl of
                // X gives X/; a null or blank one keeps the current host for the second pass.
                if (((UserInfo) packageModel.getData()).nodeUrl != null && ((UserInfo) packageModel.getData()).nodeUrl.trim().length() > 0) {
                    Constant.API_HOST = ((UserInfo) packageModel.getData()).nodeUrl + "/";
                }
                DNSLogin();
            } else {
                // The first pass failed on the server side, so no second request is sent.
                closeProgressDialog();
                showToast(RetCode.getCodeMsg(LoginActivity.this, packageModel.code));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("reg_login")) && "LoginActivity.onClick".equals(eventBusModel.caller)) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so the bus keeps no reference to the finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
