/*
 * Drives a two-step exchange through mSProxy: a verification code is requested for the typed
 * account, then the code is checked and, only after that check succeeds, the account is registered
 * or the password reset. The RPC name depends on whether the account is an email and on
 * mDofunction. Every reply returns in onEventMainThread, matched by the success or failure flag of
 * those names. The progress dialog opened before the check stays open through the check and the
 * following submit. It closes on the last reply or on any failure.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.CountryInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * Register an account, or reset a forgotten password, with a verification code sent to a phone
 * number or an email address (an account with "@" is an email). "dofunction" 1 registers (with a
 * region picked in CountryActivity), 2 resets the password; the same number is sent as validType.
 * The code is checked first, then the account is registered or the password reset.
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    /**
     * Request code for CountryActivity, matched in onActivityResult.
     */
    private static final int REQUEST_COUNTRY = 1;

    @ViewInject(R.id.register_account)
    EditText register_account;
    @ViewInject(R.id.register_code)
    EditText register_code;
    @ViewInject(R.id.register_get_code)
    Button register_get_code;
    @ViewInject(R.id.register_pwd)
    EditText register_pwd;
    @ViewInject(R.id.register_confirm_pwd)
    EditText register_confirm_pwd;
    @ViewInject(R.id.register_region)
    TextView register_region;
    @ViewInject(R.id.register_submit)
    Button register_submit;

    /** 1: register, 2: forgot password. */
    private int mDofunction = 1;
    private String mAccount;
    private String mCode;
    private String mPassword;
    /**
     * Empty until a region is picked; registration cannot be submitted while it is empty.
     */
    private String mCountryId = "";
    /**
     * Held so onDestroy can cancel a countdown still running.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so replies are received only while the
        // screen lives.
        EventBus.getDefault().register(this);
        // initView reads mDofunction, which initNavigationBar has already set during
        // super.onCreate.
        initView();
    }

    @Override
    public void initNavigationBar() {
        // Runs inside super.onCreate, so dofunction is read here.
        mDofunction = getIntent().getIntExtra("dofunction", 1);
        getNavigation().setShowBackButton(mLanguageUtil.getString("user_text_login"));
        getNavigation().setNavTitle(mLanguageUtil.getString(mDofunction == 1 ? "user_register_password" : "user_forget_passwords"));
    }

    private void initView() {
        register_account.setHint(mLanguageUtil.getString("user_input_account"));
        register_code.setHint(mLanguageUtil.getString("user_input_verify_code"));
        register_get_code.setText(mLanguageUtil.getString("user_get_verify_code"));
        register_pwd.setHint(mLanguageUtil.getString(mDofunction == 1 ? "common_input_pwd" : "common_new_pwd"));
        register_confirm_pwd.setHint(mLanguageUtil.getString("common_confirm_pwd"));
        register_region.setText(mLanguageUtil.getString("login_register_region"));
        register_region.setVisibility(mDofunction == 1 ? View.VISIBLE : View.GONE);
        register_submit.setText(mLanguageUtil.getString(mDofunction == 1 ? "user_register_password" : "common_save_text"));
    }

    @OnClick({R.id.register_get_code, R.id.register_region, R.id.register_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_get_code:
                // The account is read again on each click, so sendCode and isEmail use the latest
                // text.
                mAccount = register_account.getText().toString().trim();
                if (mAccount.length() == 0) {
                    showToast(mLanguageUtil.getString("user_account_not_null"));
                    break;
                }
                showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                sendCode();
                break;
            case R.id.register_region:
                selectCountry();
                break;
            case R.id.register_submit:
                mAccount = register_account.getText().toString().trim();
                mCode = register_code.getText().toString().trim();
                // The password is not trimmed, so leading or trailing spaces count toward its
                // length and must also be in the confirmation.
                mPassword = register_pwd.getText().toString();
                if (mAccount.length() == 0) {
                    showToast(mLanguageUtil.getString("user_account_not_null"));
                    break;
                }
                if (mCode.length() == 0) {
                    showToast(mLanguageUtil.getString("user_verify_code_not_null"));
                    break;
                }
                if (mPassword.length() == 0) {
                    showToast(mLanguageUtil.getString("user_pswd__not_null"));
                    break;
                }
                // Checks run in order and stop at the first failure, so one toast shows; e.g.
                // "abc12" fails on length, "abcdef" lacks a digit, "abc123" passes both rules.
                if (mPassword.length() < 6) {
                    showToast(mLanguageUtil.getString("common_password_length_hint"));
                    break;
                }
                // A digit and a letter, as the other password screens ask.
                if (!mPassword.matches(".*\\d.*") || !mPassword.matches(".*[A-Za-z].*")) {
                    showToast(mLanguageUtil.getString("too_simple_password"));
                    break;
                }
                if (!mPassword.equals(register_confirm_pwd.getText().toString())) {
                    showToast(mLanguageUtil.getString("user_password_not_equ"));
                    break;
                }
                // A missing region opens the picker instead of submitting; submit must be pressed
                // again after choosing.
                if (mDofunction == 1 && mCountryId.length() == 0) {
                    selectCountry();
                    break;
                }
                showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                checkCode();
                break;
        }
    }

    /**
     * Any "@" makes the account an email, e.g. "a@b" takes the email RPCs and "12345" the phone
     * ones.
     */
    private boolean isEmail() {
        return mAccount.contains("@");
    }

    /**
     * Email codes use one RPC for both modes with mDofunction as its type; phone codes use a
     * separate RPC per mode.
     */
    private void sendCode() {
        if (isEmail()) {
            mSProxy.Method("reg_sendEmailValidCode", mAccount, String.valueOf(mDofunction));
        } else if (mDofunction == 1) {
            mSProxy.Method("reg_getRegisterVerify", mAccount);
        } else {
            mSProxy.Method("reg_sendSmsVaidCode", mAccount);
        }
    }

    private void checkCode() {
        if (isEmail()) {
            mSProxy.Method("reg_registerEmailValid", mAccount, String.valueOf(mDofunction), mCode);
        } else {
            // The phone check takes the type first, while the email check takes the account first.
            mSProxy.Method("reg_checkVerifyCode", String.valueOf(mDofunction), mAccount, mCode);
        }
    }

    /** After the code was accepted: register with the region, or set the new password. */
    private void submit() {
        // Runs only from onEventMainThread after a successful code check; registration uses one
        // RPC for email and phone, with the region id last.
        if (mDofunction == 1) {
            mSProxy.Method("reg_oneStepRegister", String.valueOf(mDofunction), mAccount, mCode, mPassword, mCountryId);
        } else if (isEmail()) {
            mSProxy.Method("reg_resetPasswordForEmailUser", mAccount, mPassword, mCode);
        } else {
            mSProxy.Method("reg_resetPassWord", mAccount, mPassword, mCode);
        }
    }

    private void selectCountry() {
        Bundle bundle = new Bundle();
        bundle.putInt("page", 1);
        bundle.putString("defaultId", mCountryId);
        // The current region id goes along as defaultId; the chosen one comes back in
        // onActivityResult.
        startActivity(CountryActivity.class, bundle, REQUEST_COUNTRY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, leaves the earlier region in place.
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && data != null) {
            CountryInfo countryInfo = (CountryInfo) data.getSerializableExtra("countryinfo");
            mCountryId = countryInfo.countryId;
            // Replaces the prompt with e.g. "China | 86" for nameEn China and areaCode 86.
            register_region.setText(countryInfo.nameEn + " | " + countryInfo.areaCode);
        }
    }

    /**
     * Called on the main thread for every EventBusModel posted, so each branch tests the flag and
     * events meant for other screens fall through.
     */
    public void onEventMainThread(EventBusModel model) {
        if (isFlag(model, true, "reg_sendEmailValidCode", "reg_getRegisterVerify", "reg_sendSmsVaidCode")) {
            closeProgressDialog();
            if (model.getCode() == 0) {
                showToast(mLanguageUtil.getString("user_verify_code_sent"));
                startTimer();
            } else {
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            }
        } else if (isFlag(model, true, "reg_registerEmailValid", "reg_checkVerifyCode")) {
            // On success the dialog stays open, since submit sends a second request whose reply
            // closes it in the next branch.
            if (model.getCode() == 0) {
                submit();
            } else {
                closeProgressDialog();
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            }
        } else if (isFlag(model, true, "reg_oneStepRegister", "reg_resetPasswordForEmailUser", "reg_resetPassWord")) {
            closeProgressDialog();
            if (model.getCode() == 0) {
                showToast(mLanguageUtil.getString(mDofunction == 1 ? "user_register_success" : "revise_success_hint"));
                finish();
            } else {
                showToast(RetCode.getCodeMsg(this, model.getCode()));
            }
        } else if (isFlag(model, false, "reg_sendEmailValidCode", "reg_getRegisterVerify", "reg_sendSmsVaidCode",
                "reg_registerEmailValid", "reg_checkVerifyCode", "reg_oneStepRegister",
                "reg_resetPasswordForEmailUser", "reg_resetPassWord")) {
            // A failure flag of any of the eight RPCs, including those ServiceProcessProxy posts
            // when a call cannot be sent, closes the dialog with one generic message.
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    /**
     * True when the event's flag equals the success flag (or the failure flag, if success is
     * false) of any given name.
     */
    private boolean isFlag(EventBusModel model, boolean success, String... names) {
        for (String name : names) {
            if (model.flag.equals(success ? C.message.getSuccessFlag(name) : C.message.getFailureFlag(name))) {
                return true;
            }
        }
        return false;
    }

    /** The code can be asked for again after 60 s. */
    private void startTimer() {
        register_get_code.setEnabled(false);
        // Ticks each second for 60 s showing whole seconds left, e.g. 45999 ms shows "45s";
        // onFinish restores the prompt and enables the button again.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                register_get_code.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                register_get_code.setText(mLanguageUtil.getString("user_get_verify_code"));
                register_get_code.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onTick and onFinish from touching the button after the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
