/*
 * Shows the currently selected device (GlobalData's device), with its icon, name and battery
 * level, and offers two actions for it. "Monitor" sends an SMS "MONITOR#" to the device's
 * driverPhone, and "call" phones that number. When driverPhone is empty, a prebuilt dialog offers
 * a manual SMS or dial instead, or opens MineInfoModifyActivity to set the number. A drop-down
 * list of HomeFragment.mAllDevice switches the current device, saving its IMEI as the default. The
 * header is refreshed whenever the fragment is shown, after MineInfoActivity returns RESULT_OK,
 * and after a list pick.
 */
package com.fennovel.app.modules.device;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageLoaderUtils;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView2;
import com.fennovel.app.views.CustomDialog;
import com.fennovel.app.views.DeviceListPopWindow;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

public class MonitorFragment extends BaseFragment {

    /**
     * Set only when the host is a MainActivity; otherwise it stays null.
     */
    MainActivity mMainActivity;

    /**
     * Created on first use and reused afterwards. Each opening refreshes its data and listener.
     */
    DeviceListPopWindow mListPopWindow;

    @ViewInject(R.id.add)
    ImageView add;

    @ViewInject(R.id.monitor_tv)
    TextView monitor_tv;

    @ViewInject(R.id.clall_tv)
    TextView clall_tv;

    /**
     * Both onAttach overloads do the same work, so the fields are set whichever one the framework
     * calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mMainActivity = (MainActivity) activity;
        }
        sharedPre = SharedPre.getInstance(activity);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof  MainActivity) {
            mMainActivity = (MainActivity) context;
        }
        sharedPre = SharedPre.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout_ parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.device_monitor_page, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration happens here and is undone in onDestroy.
        EventBus.getDefault().register(this);

        initView();
    }

    private void initView() {
        monitor_tv.setText(mLanguageUtil.getString("monitor_monitor"));
        clall_tv.setText(mLanguageUtil.getString("monitor_call"));

        // The call dialog is built once and reused by confirmcall. Its child views are kept in
        // fields so that their labels, images and listeners can be changed for each use.
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.call_view_dialog, null);
        device_person_icon2 = (ImageView) view.findViewById(R.id.device_person_icon);
        device_name_tv2 = (TextView) view.findViewById(R.id.device_name_tv);
        call_title = (TextView) view.findViewById(R.id.call_title);
        call_message = (TextView) view.findViewById(R.id.call_message);
        call_message_prompt = (TextView) view.findViewById(R.id.call_message_prompt);
        dialog_close = (ImageView) view.findViewById(R.id.dialog_close);
        ok = (Button) view.findViewById(R.id.ok);
        cancel = (Button) view.findViewById(R.id.cancel);
        call_title.setText(mLanguageUtil.getString("monitor_monitor_title"));
        call_message.setText(mLanguageUtil.getString("iccid_not_empty"));
        call_message_prompt.setText(mLanguageUtil.getString("iccid_setting_prompt"));
        ok.setText(mLanguageUtil.getString("monitor_manually"));
        cancel.setText(mLanguageUtil.getString("go_to_set"));
        builder.setContentView(view);
        // Converts a margin of 48 dp into pixels for the current screen density.
        builder.setMargin(Functions.dip2px(getContext(), 48));
        dialog = builder.create();
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Fills the header for the first display. If no device is selected, this opens
        // DeviceAddActivity with "show" set to false.
        onHiddenChanged(false);
        device_person_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens MineInfoActivity with the current device and its index in
                // HomeFragment.mAllDevice. REQUESTCODE lets onActivityResult refresh the header
                // when RESULT_OK comes back.
                if (GlobalData.getUser() != null) {
                    Intent intent = new Intent(MainActivity.instance, MineInfoActivity.class);
                    Bundle deviceBundle = new Bundle();
                    deviceBundle.putSerializable("devicebean", GlobalData.getDevice());
                    deviceBundle.putInt("position", GlobalData.getIndexforIMEI(HomeFragment.mAllDevice, GlobalData.getDevice().imei));
                    intent.putExtras(deviceBundle);
                    startActivityForResult(intent, REQUESTCODE);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (GlobalData.getDevice() != null) {
                ImageLoaderUtils.displayround(getContext(), device_person_icon,
                        Constant.ICON_HOST + GlobalData.getDevice().installImage);
                device_name_tv.setText(GlobalData.getDevice().deviceName);

                updateBatteryData();
            } else {
                Bundle deviceBundle = new Bundle();
                deviceBundle.putBoolean("show", false);
                startActivity(DeviceAddActivity.class, deviceBundle);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Event bus callback function
    public void onEventMainThread(EventBusModel busModel) {
    }

    /**
     * monitor and clall start the two actions. The name, battery area and arrow all toggle the
     * device list.
     */
    @OnClick({R.id.monitor, R.id.clall, R.id.device_name_tv, R.id.device_battery_layout, R.id.select_device})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.monitor:
                if (GlobalData.getDevice() != null) {
                    confirmcall(0);
                }
                break;
            case R.id.clall:
                // From Android 6 (M) on, CALL_PHONE is a runtime permission. If it is missing, a
                // request is made with code 1, and handleGrantResults continues with
                // confirmcall(1) once it is granted. Older versions grant it at install time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (GlobalData.getDevice() != null) {
                            confirmcall(1);
                        }
                    }else{
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},1);
                    }
                }else{
                    if (GlobalData.getDevice() != null) {
                        confirmcall(1);
                    }
                }

                break;
            case R.id.device_name_tv:
            case R.id.device_battery_layout:
            case R.id.select_device:
                // The arrow icon tracks the popup state. It is white when closed and shows the
                // selected icon when open.
                if (mListPopWindow != null && mListPopWindow.isShowing()) {
                    select_device.setBackgroundResource(R.mipmap.jiantou_white);
                    mListPopWindow.dismiss();
                } else {
                    select_device.setBackgroundResource(R.mipmap.jiantou_selected);
                    showDeviceList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code used for MineInfoActivity and checked in onActivityResult.
     */
    public static final int REQUESTCODE = 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {

            if (GlobalData.getDevice() != null) {
                ImageLoaderUtils.displayround(getContext(), device_person_icon,
                        Constant.ICON_HOST + GlobalData.getDevice().installImage);
                device_name_tv.setText(GlobalData.getDevice().deviceName);

                updateBatteryData();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleGrantResults(requestCode,permissions,grantResults);
    }

    private void handleGrantResults(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the CALL_PHONE request made by the call button. The grantResults array is
        // empty when the request was interrupted, so the length check skips that case.
        if (requestCode == 1) {
            if (grantResults.length>0){
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if (GlobalData.getDevice() != null) {
                        confirmcall(1);
                    }
                }else{
                    shouldShowRequestPermissionRationale(permissions[0]);
                }
            }
        }else if (requestCode == 2){
            for (int i:grantResults){
                if (i == PackageManager.PERMISSION_GRANTED){

                }
            }
        }
    }

    @ViewInject(R.id.device_batteryView_tv)
    TextView mBatteryText;

    @ViewInject(R.id.device_battery_layout)
    LinearLayout device_battery_layout;

    @ViewInject(R.id.device_batteryView)
    BatteryView2 mBatteryView;

    @ViewInject(R.id.device_person_icon)
    ImageView device_person_icon;
    /**
     * Icon and name views belonging to the call dialog, separate from the header fields with the
     * same base names.
     */
    ImageView device_person_icon2;

    @ViewInject(R.id.device_name_tv)
    TextView device_name_tv;
    TextView device_name_tv2;

    @ViewInject(R.id.select_device)
    private ImageView select_device;

    private void updateBatteryData() {
        // electQuantity is a percent string. For example, "75" gives setPower(0.75f) and the text
        // "75%". A null or empty string shows an empty battery at "0%".
        if ((GlobalData.getDevice().electQuantity != null) && (!GlobalData.getDevice().electQuantity.equals(""))) {
            mBatteryView.setPower(Float.parseFloat(GlobalData.getDevice().electQuantity) / 100);
            mBatteryText.setText(GlobalData.getDevice().electQuantity + "%");
        } else {
            mBatteryView.setPower(0f);
            mBatteryText.setText("0%");
        }
    }

    private SharedPre sharedPre;
    Dialog dialog;
    ImageView dialog_close;
    TextView call_title,call_message,call_message_prompt;
    Button ok, cancel;

    //smsOrPhone:0-monitor(发短信), 1-call(打电话)
    public void confirmcall(int smsOrPhone) {

        if (GlobalData.getDevice() == null){
            return;
        }
        // With a driverPhone, the action starts directly. ACTION_SENDTO with "smsto:" opens an SMS
        // composer addressed to the number with the body preset. ACTION_CALL places the call at
        // once, which is why the call button checks CALL_PHONE first.
        if (!TextUtils.isEmpty(GlobalData.getDevice().driverPhone)) {
            if (smsOrPhone == 0) {
                Intent intentMessage = new Intent();
                intentMessage.setAction(Intent.ACTION_SENDTO);
                intentMessage.addCategory(Intent.CATEGORY_DEFAULT);
                intentMessage.setData(Uri.parse("smsto:" + GlobalData.getDevice().driverPhone));
                intentMessage.putExtra("sms_body", "MONITOR#");
                startActivity(intentMessage);
            }
            if (smsOrPhone == 1) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + GlobalData.getDevice().driverPhone);
                intent.setData(data);
                startActivity(intent);
                dialog.dismiss();
            }
        } else {
            // With no driverPhone, the dialog opens instead. Its OK label names the manual variant
            // of the chosen action.
            if (smsOrPhone == 0) {
                ok.setText(mLanguageUtil.getString("monitor_manually"));
            }
            if (smsOrPhone == 1) {
                ok.setText(mLanguageUtil.getString("call_manually"));
            }
            dialog.show();
            ImageLoaderUtils.displayround(getContext(), device_person_icon2,
                    Constant.ICON_HOST + GlobalData.getDevice().installImage);
            device_name_tv2.setText(GlobalData.getDevice().deviceName);
            // The listeners are replaced on every call, so the captured smsOrPhone always matches
            // the latest tap.
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (smsOrPhone == 0) {
                        Intent intentMessage = new Intent();
                        intentMessage.setAction(Intent.ACTION_SENDTO);
                        intentMessage.addCategory(Intent.CATEGORY_DEFAULT);
                        intentMessage.setData(Uri.parse("smsto:" + GlobalData.getDevice().driverPhone));
                        intentMessage.putExtra("sms_body", "MONITOR#");
                        startActivity(intentMessage);
                    }
                    if (smsOrPhone == 1) {
                        // ACTION_DIAL without data opens the dialer with no number filled in, for
                        // manual entry.
                        Intent callerComingIntent = new Intent(Intent.ACTION_DIAL);
                        startActivity(callerComingIntent);
                    }
                    dialog.dismiss();
                }
            });
            // "Go to set" opens the editor in its "iccid" mode, prefilled with the current
            // driverPhone. That mode saves the number as the device's driverPhone.
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle vBundle = new Bundle();
                    vBundle.putString("title", mLanguageUtil.getString("iccid"));
                    vBundle.putSerializable("devicebean", GlobalData.getDevice());
                    vBundle.putString("content_text", GlobalData.getDevice().driverPhone);
                    startActivity(MineInfoModifyActivity.class, vBundle);
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void initNavigationBar() {
    }

    private void showDeviceList() {

        // The popup is built once from HomeFragment.mAllDevice. setData reloads the list on every
        // opening so that devices added since then appear.
        if (mListPopWindow == null) {
            mListPopWindow = new DeviceListPopWindow(getActivity(), HomeFragment.mAllDevice);
        }
        mListPopWindow.setData(HomeFragment.mAllDevice);
        // Anchored below the battery area, which is one of the three views that toggle it.
        mListPopWindow.showAsDropDown(device_battery_layout);
        mListPopWindow.setOnActionListener(new DeviceListPopWindow.OnActionListener() {
            @Override
            public void onItemClick(int position) {
                // The chosen IMEI is saved as the default device, and the entry becomes
                // GlobalData's current device. The header is then redrawn from that device.
                SharedPre.getInstance(getActivity())
                        .saveDefDeviceIMEI(HomeFragment.mAllDevice.get(position).imei);
                GlobalData.setDevice(HomeFragment.mAllDevice.get(position));
                if (GlobalData.getDevice() != null) {
                    ImageLoaderUtils.displayround(getContext(), device_person_icon,
                            Constant.ICON_HOST + GlobalData.getDevice().installImage);
                    device_name_tv.setText(GlobalData.getDevice().deviceName);
                    updateBatteryData();
                }
                if (mListPopWindow != null && mListPopWindow.isShowing()) {
                    mListPopWindow.dismiss();
                }
            }

            // Resets the arrow however the popup closes, including a tap outside it or a pick from
            // the list.
            @Override
            public void onDismiss() {
                select_device.setBackgroundResource(R.mipmap.jiantou_white);
            }
        });

    }
}
