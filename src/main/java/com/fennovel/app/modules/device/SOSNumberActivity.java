/*
 * Collects up to three SOS phone numbers for the device passed in the "devicebean" extra and sends
 * them to the server as one comma-joined string under the "SOSSetting" method. The save is started
 * from the navigation bar's right button, and the reply comes back as an EventBus event handled on
 * the main thread. On success it opens MineInfoActivity with the same device, and if that screen
 * returns result code 1 this activity finishes too. The back key, swipe-back and the system left
 * button are all turned off, so the user leaves this screen by saving.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_sos_number)
public class SOSNumberActivity extends BaseActivity {

    /**
     * Request code for the MineInfoActivity launch, matched in onActivityResult to decide whether
     * to close this screen.
     */
    public static final int SOS_REQUEST_CODE = 110;
    @ViewInject(R.id.sos_number_one)
    private TextView sos_number_one;
    @ViewInject(R.id.sos_number_two)
    private TextView sos_number_two;
    @ViewInject(R.id.sos_number_three)
    private TextView sos_number_three;
    @ViewInject(R.id.sos_number_one_et)
    private EditText sos_number_one_et;
    @ViewInject(R.id.sos_number_two_et)
    private EditText sos_number_two_et;
    @ViewInject(R.id.sos_number_three_et)
    private EditText sos_number_three_et;
    @ViewInject(R.id.sos_number_prompt)
    private TextView sos_number_prompt;
    /**
     * Device read from the launch extras in initData; its imei addresses the SOSSetting request
     * and it is passed on to MineInfoActivity.
     */
    private Device mCurrentDevice;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(LanguageUtil.getInstance().getString("sos_family_number"));
        getNavigation().setHiddenSysLeftButton();
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setTextColor(getResources().getColor(R.color.text_bule_color));

        getNavigation().getRightButton().setText(LanguageUtil.getInstance().getString("user_next_text"));
        // The right button is the only save trigger; with the left button hidden, "next" is the
        // way forward.
        getNavigation().getRightButton().setOnClickListener(v -> setSosNumber());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setSwipeBackEnable(false);

        initView();
        initData();
    }

    /**
     * Checks each trimmed field for a length of 3 to 20 characters and stops at the first bad one
     * with a toast, so nothing is sent. The first number is required and the other two may be
     * empty. Empty optional fields still add their comma, so the string always has three slots:
     * "110", "" and "120" give "110,,120", and "110" alone gives "110,,".
     */
    private void setSosNumber() {
        String num_one = sos_number_one_et.getText().toString().trim();
        String num_tow = sos_number_two_et.getText().toString().trim();
        String num_three = sos_number_three_et.getText().toString().trim();
        String newNum = "";
        if (num_one.length() < 3 || num_one.length() > 20) {
            Toast.makeText(this, mLanguageUtil.getString("common_input_phone_no"), Toast.LENGTH_LONG).show();
            return;
        } else {
            newNum += num_one;
        }
        if (num_tow.length() > 0) {
            if (num_tow.length() < 3 || num_tow.length() > 20) {
                Toast.makeText(this, mLanguageUtil.getString("common_input_phone_no"), Toast.LENGTH_LONG).show();
                return;
            } else {
                newNum = newNum + "," + num_tow;
            }
        } else {
            newNum += ",";
        }
        if (num_three.length() > 0) {
            if (num_three.length() < 3 || num_three.length() > 20) {
                Toast.makeText(this, mLanguageUtil.getString("common_input_phone_no"), Toast.LENGTH_LONG).show();
                return;
            } else {
                newNum = newNum + "," + num_three;
            }
        } else {
            newNum += ",";
        }
        // The progress dialog stays open until onEventMainThread receives the SOSSetting success
        // or failure event.
        mSProxy.Method("SOSSetting", mCurrentDevice.imei, newNum);
        showProgressDialog("");

    }

    private void initView() {
        sos_number_one.setText(LanguageUtil.getInstance().getString("phone_number") + "1");
        sos_number_two.setText(LanguageUtil.getInstance().getString("phone_number") + "2");
        sos_number_three.setText(LanguageUtil.getInstance().getString("phone_number") + "3");
        sos_number_one_et.setHint(LanguageUtil.getInstance().getString("set_at_least_one_number"));
        sos_number_two_et.setHint(LanguageUtil.getInstance().getString("common_optional"));
        sos_number_three_et.setHint(LanguageUtil.getInstance().getString("common_optional"));
        sos_number_prompt.setText(LanguageUtil.getInstance().getString("common_description") + LanguageUtil.getInstance().getString("sos_number_prompt"));

    }

    /**
     * Expects the extras to carry a serialized Device under "devicebean".
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        mCurrentDevice = (Device) bundle.getSerializable("devicebean");
    }

    /**
     * Only SOSSetting events are handled; a success event counts as saved only when its code is
     * 0xff, and any other code shows the message for code 9001.
     */
    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("SOSSetting"))) {
            closeProgressDialog();
            if (model.getCode() == 0xff) {
                Toast.makeText(this, mLanguageUtil.getString("common_save_success"), Toast.LENGTH_LONG).show();
                Bundle bundle = new Bundle();
                bundle.putSerializable("devicebean", mCurrentDevice);
                bundle.putBoolean("add_device", true);
                startActivity(MineInfoActivity.class, bundle, SOS_REQUEST_CODE);
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), 9001));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("SOSSetting"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen only when MineInfoActivity, started with SOS_REQUEST_CODE, reports
        // result code 1.
        if (requestCode == SOS_REQUEST_CODE && resultCode == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("jimilog", "jimilog keyCode=" + keyCode);
        // The back key is returned unhandled without calling the superclass, so the default back
        // handling is not started.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
