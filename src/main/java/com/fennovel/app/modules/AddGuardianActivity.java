/*
 * Collects a guardian's name, phone, email and password, validates them on save, and sends them as
 * an "insert_CreateAddGuardianFictitiousAccount" request through the shared service proxy. The
 * result comes back as an event on the event bus. BaseActivity.onCreate injects the annotated
 * views before this onCreate continues, so initView can fill hints and labels right away.
 * onEventMainThread handles both the success and the failure flag for that request: it closes the
 * progress dialog, and on code 0 it returns RESULT_OK and finishes; otherwise it shows a toast.
 */
package com.fennovel.app.modules;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_add_guardian)
public class AddGuardianActivity extends BaseActivity {


    @ViewInject(R.id.guardian_name_et)
    EditText guardian_name_et;
    @ViewInject(R.id.guardian_phone_et)
    EditText guardian_phone_et;
    @ViewInject(R.id.guardian_email_et)
    EditText guardian_email_et;
    @ViewInject(R.id.guardian_pwd_et)
    EditText guardian_pwd_et;
    @ViewInject(R.id.guardian_name_tv)
    TextView guardian_name_tv;
    @ViewInject(R.id.guardian_phone_tv)
    TextView guardian_phone_tv;
    @ViewInject(R.id.guardian_email_tv)
    TextView guardian_email_tv;
    @ViewInject(R.id.guardian_pwd_tv)
    TextView guardian_pwd_tv;
    @ViewInject(R.id.user_button_add_guardian)
    Button user_button_add_guardian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before any request is sent so the reply is not missed;
        // onDestroy unregisters it, otherwise the bus keeps a reference to the finished activity.
        EventBus.getDefault().register(this);
        initView();
    }


    private void initView() {
        guardian_name_et.setHint(mLanguageUtil.getString("me_guardian_add_name_tips"));
        guardian_phone_et.setHint(mLanguageUtil.getString("me_guardian_add_phone_tips"));
        guardian_email_et.setHint(mLanguageUtil.getString("me_guardian_add_email_tips"));
        guardian_pwd_et.setHint(mLanguageUtil.getString("me_guardian_add_password_tips"));
        guardian_name_tv.setText(mLanguageUtil.getString("me_guardian_add_name"));
        // The label gets " *" appended and only its last character is colored red; for example
        // "Phone" becomes "Phone *", length 7, so the span [6, 7) covers just the asterisk.
        String guardian_phone = mLanguageUtil.getString("me_guardian_add_phone") + " " + "*";
        setTVColor(guardian_phone, guardian_phone.length() - 1, guardian_phone.length(), Color.RED, guardian_phone_tv);
        String guardian_email = mLanguageUtil.getString("me_guardian_add_email") + " " + "*";
        setTVColor(guardian_email, guardian_email.length() - 1, guardian_email.length(), Color.RED, guardian_email_tv);
        String guardian_password = mLanguageUtil.getString("me_guardian_add_password") + " " + "*";
        setTVColor(guardian_password, guardian_password.length() - 1, guardian_password.length(), Color.RED, guardian_pwd_tv);
        Drawable emailImg = getResources().getDrawable(R.mipmap.email);
        // The bounds must be set explicitly because setCompoundDrawablesRelative draws the
        // drawable at its current bounds; 20 by 15 dp are converted to pixels for this screen.
        emailImg.setBounds(0, 0, Functions.dip2px(this, 20), Functions.dip2px(this, 15));
        guardian_email_tv.setCompoundDrawablesRelative(emailImg, null, null, null);
        user_button_add_guardian.setText(mLanguageUtil.getString("common_save_text"));
    }


    /**
     * The dialog is shown before sending so that the event handler has one to close. The request
     * arguments are email, phone, name and password in that order. Only the password is left
     * untrimmed, so its spaces count as characters.
     */
    private void CreateAddGuardianFictitiousAccount() {
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        mSProxy.Method("insert_CreateAddGuardianFictitiousAccount",
                guardian_email_et.getText().toString().trim(),
                guardian_phone_et.getText().toString().trim(),
                guardian_name_et.getText().toString().trim(),
                guardian_pwd_et.getText().toString());
    }

    /**
     * EventBus calls this on the main thread for every posted EventBusModel; models whose flag
     * matches neither branch are ignored.
     */
    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.
                getSuccessFlag("insert_CreateAddGuardianFictitiousAccount"))) {
            closeProgressDialog();
            if (model.getCode() == 0) {
                setResult(RESULT_OK);
                finish();
            } else if (model.getCode() == -2) {
                showToast(mLanguageUtil.getString("ret_code_200"));
            } else {
                showToast(RetCode.getCodeMsg(getApplicationContext(), model.getCode()));
            }
        } else if (model.flag.equals(C.message.
                getFailureFlag("insert_CreateAddGuardianFictitiousAccount"))) {
            // Transport failure: the server's code is not examined here.
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            closeProgressDialog();
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(mLanguageUtil.getString("main_me"));
        getNavigation().setNavTitle(mLanguageUtil.getString("me_guardian_add"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.user_button_add_guardian)
    public void onClick(View v) {
        if (v.getId() == R.id.user_button_add_guardian) {
            if (Functions.isEmpty(guardian_phone_et.getText().toString().trim())) {
                showToast(mLanguageUtil.getString("user_phone_numb_not_null"));
                return;
            }
            if (!Functions.accountMatch(Constant.MAP_TYPE, guardian_email_et.getText().toString().trim())) {
                showToast(mLanguageUtil.getString("please_enter_right_mailbox_code"));
                return;
            }
            if (Functions.isEmptys(guardian_pwd_et.getText().toString())) {
                showToast(mLanguageUtil.getString("common_input_pwd"));
                return;
            }
            if (guardian_pwd_et.getText().toString().length() < 6) {
                showToast(mLanguageUtil.getString("common_password_length_hint"));
                return;
            }
            if(!checkPassword(guardian_pwd_et.getText().toString())){
                showToast(mLanguageUtil.getString("too_simple_password"));
                return;
            }
            CreateAddGuardianFictitiousAccount();
        }
    }


    //判断手机号码合法性
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits that start with 1 and then 3, 5, 7 or 8; matches() requires
        // the whole string to fit, so "13812345678" is true and "12812345678" or "138123456789"
        // are false.
        if (TextUtils.isEmpty(mobiles))
            return false;
        Pattern p = Pattern.compile("[1][3578]\\d{9}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Each pattern is a single character class used with find(), so one occurrence anywhere in the
     * password satisfies it.
     */
    private final String NUMBERREGEX = "\\d";
    private final String CHARACTERRREGEX = "[A-Za-z]";

    /**
     * 验证数字和字母组合的密码
     * <p>
     * 密码须同时含有数字和字母
     */
    private boolean checkPassword(String password) {
        // Returns true only when both a digit and an ASCII letter occur; letters outside A-Z and
        // a-z do not count, so "密码123" is rejected.
        if (!matchPassword(password, NUMBERREGEX)) {//含有数字
            return false;
        }
        if (!matchPassword(password, CHARACTERRREGEX)) {//含有字母

            return false;
        }
        return true;
    }

    /**
     * 验证密码合法性辅助函数
     */
    private boolean matchPassword(String password, String regex) {
        // The pattern is compiled again on every call; find() scans for the first match anywhere
        // rather than requiring the whole string.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(password);
        if (m.find()) {
            return true;
        }
        return false;
    }

    //将字符串显示成指定的颜色
    private void setTVColor(String text, int startIndex, int endIndex, int color, TextView show_tv) {
        // Indices are half-open. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge
        // from taking the color.
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        show_tv.setText(style);
    }

}
