/*
 * Hosts the app's four bottom-tab screens and raises an alarm dialog when a push alarm event
 * arrives over EventBus. onCreate either relays a notification-opened intent to SplashActivity
 * when nobody is logged in, or builds the tab menu, sets the JPush tags, opens AlarmActivity for a
 * tapped notification and prepares the alarm dialog. The radio group switches root fragments
 * through pushRootFragment, which hides the previous one and shows or adds the target. Back
 * presses go first to the top back-stack fragment, then pop the back stack, and otherwise need a
 * second press within one second to clear session state and finish. Permission callbacks chain the
 * storage request into the location request, and location results are stored in both
 * MainApplication and GlobalData.
 */
package com.fennovel.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.android.gms.maps.model.LatLng;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ConfigureLog4J;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.ImageLoaderUtils;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.AlarmActivity;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.device.MineFragment;
import com.fennovel.app.modules.device.MonitorFragment;
import com.fennovel.app.modules.device.TripsFragment;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.CustomDialog;
import com.fennovel.map.AppUtil;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Layout is bound by ViewUtils.inject in onCreate; gotResult receives the tag and alias results
 * only from the destroyJPush calls, which pass this activity as their callback.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity implements TagAliasCallback {

    /**
     * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
     * press always lands outside exitApp's one-second window.
     */
    private long mPressBackTime;

    /**
     * Root fragments already added to the container, so pushRootFragment adds each one once and
     * only shows or hides it afterwards.
     */
    private List<BaseFragment> mRootFragments = new ArrayList<BaseFragment>();

    /**
     * Root fragment currently shown; it is hidden on the next switch, and pushing it again returns
     * early.
     */
    private BaseFragment mLastRootFragemtn;

    /**
     * These views are null until ViewUtils.inject runs in onCreate, and initialMenu needs them.
     */
    @ViewInject(R.id.main_rb_home)
    RadioButton mainHome;
    @ViewInject(R.id.main_rb_me)
    RadioButton mePage;
    @ViewInject(R.id.main_rb_trips)
    RadioButton tripsPage;
    @ViewInject(R.id.main_rb_monitor)
    private RadioButton monitorPage;
    /**
     * Tab bar; its checked-change listener installed in initialMenu drives every root fragment
     * switch.
     */
    @ViewInject(R.id.radio_group)
    public RadioGroup mRadioGroup;

    /**
     * Created only after the not-logged-in redirect, so getImageLoader returns null on an instance
     * that finished early.
     */
    private ImageHelper mImageHelper;

    /**
     * Push payload read from the "msg_model" extra; onNewIntent replaces it on every new intent,
     * even one without that extra.
     */
    private NotifiPushModel mModel;

    /**
     * Set in onCreate; initView and handleGrantResults reach the activity through it.
     */
    public static MainActivity instance;
    /**
     * Request code for the app-settings screen, read back in onActivityResult; it travels apart
     * from the permission request codes 1 and 2.
     */
    private static final int REQUEST_PERMISSION_SETTING = 2;
    static double DEF_2PI = 6.28318530712; //2* PI
    static double DEF_PI = 3.14159265359; // PI
    /**
     * Degrees-to-radians factor used by getDistance.
     */
    static double DEF_PI180 = 0.01745329252; // PI/180.0
    /**
     * In metres; getDistance divides the arc length by 1000 to report kilometres.
     */
    static double DEF_R = 6370693.5; // radius of earth

    /**
     * Views inside the alarm dialog, found once in onCreate and filled by onEventMainThread for
     * each alarm.
     */
    private TextView device_name_tv;
    private ImageView device_person_icon_arert;
    private TextView device_address_alert;
    private TextView alert_type_alert;
    private TextView distance;
    /**
     * Built once in onCreate and reused; the close button and the close event both dismiss it.
     */
    private Dialog dialog;
    /**
     * Created in onCreate after the login check, unlike the other tabs; onEventMainThread reaches
     * its mMapControlView.
     */
    HomeFragment mHomeFragment;
    TripsFragment mTripsFragment = new TripsFragment();
    MonitorFragment mMonitorFragment = new MonitorFragment();
    MineFragment mMineFragment = new MineFragment();
    /**
     * Imei from the last tapped notification, passed to AlarmActivity.
     */
    private String mImei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be injected before initialMenu, and the login redirect must
        // come before any view setup.
        super.onCreate(savedInstanceState);
        // 状态栏全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_FULLSCREEN is set and then removed from the attributes and reapplied, so the window
        // ends up without it; FLAG_LAYOUT_NO_LIMITS is cleared as well.
        getWindow().getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(getWindow().getAttributes());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        mSavedInstanceState = savedInstanceState;
        ViewUtils.inject(this);
        // EventBus registration is matched by the unregister in onDestroy.
        MainApplication.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        instance = this;
        mModel = (NotifiPushModel) getIntent()
                .getSerializableExtra("msg_model");
        // A notification opened while logged out is relayed to SplashActivity with the payload,
        // "nid" and msg_click=true, and this activity finishes before mHomeFragment, the dialog or
        // the menu exist.
        if (mModel != null && !GlobalData.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, SplashActivity.class);
            intent.putExtra("msg_click", true);
            intent.putExtra("msg_model", mModel);
            intent.putExtra("nid", getIntent().getIntExtra("nid", 0));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        mImageHelper = new ImageHelper(this);
        mHomeFragment = new HomeFragment();
        // The listener is installed first, so a change in the checked state of the mState button
        // calls pushRootFragment for the home tab.
        initialMenu();
        ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(true);
        // App status is true while this screen runs; exitApp and both exit buttons of the
        // permission dialogs reset it to false.
        SharedPre.getInstance(this).saveAppstatus(true);
        // Sets the push tags and, for a launch from a tapped notification, opens AlarmActivity.
        notifiClick();

        // Builds the alarm dialog once and keeps references to its views so each event only
        // refills them.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.alert_view_dialog, null);
        device_person_icon_arert = (ImageView) view.findViewById(R.id.device_person_icon);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        device_address_alert = (TextView) view.findViewById(R.id.device_address);
        alert_type_alert = (TextView) view.findViewById(R.id.alert_type );
        device_name_tv = (TextView) view.findViewById(R.id.device_name_tv);
        distance = (TextView) view.findViewById(R.id.distance);
        device_address_alert.setText("4F,shenzhen,China,gaoxingqi,lixinayilu.666666666666666666666666666666666666666");
        customBuilder.setContentView(view);
        dialog = customBuilder.create();
        // The close icon only dismisses; the dialog and its views are reused for the next alarm.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 初始化
    public void initView() {
        // ===判断当前SDK的android版本，如果大于23，则进行权限代码处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, storage decides whether log4j is configured now or request code 1
            // is sent; handleGrantResults then continues with the location request.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ConfigureLog4J.configure();
                Logger logger = Logger.getLogger(String.valueOf(this
                        .getClass()));
                logger.info("不知道呀就是测试一下啊");
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            // With location granted, MyLocation is started with the saved language, or with
            // AppUtil's language and country when the saved one is empty.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 获取当前位置的经纬度和地址
                new MyLocation(this, new OnLocationListener() {
                    @Override
                    public void onLocationResult(MyLatLng mLatLng, String address) {
                        // The address is attached to the same MyLatLng object that GlobalData
                        // receives, so both holders see it.
                        MainApplication.getInstance().mLatLng = mLatLng;
                        MainApplication.getInstance().mLatLng.address = address;
                        GlobalData.setLatLng(mLatLng);
                    }
                }).onLocation(!SharedPre.getInstance(this).getLanguage().equals("") ? SharedPre.getInstance(this).getLanguage() : AppUtil
                        .getLanguageCountry());
            } else if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // One request at a time: while storage is being asked, location is asked once it is granted.
                instance.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            }
        } else {
            // Below API 23 permissions are granted at install time, so logging and location start
            // directly.
            ConfigureLog4J.configure();
            Logger logger = Logger.getLogger(String.valueOf(this
                    .getClass()));
            logger.info("不知道呀就是测试一下啊");
            // 获取当前位置的经纬度和地址
            new MyLocation(this, new OnLocationListener() {
                @Override
                public void onLocationResult(MyLatLng mLatLng, String address) {
                    MainApplication.getInstance().mLatLng = mLatLng;
                    MainApplication.getInstance().mLatLng.address = address;
                    GlobalData.setLatLng(mLatLng);
                }
            }).onLocation(!SharedPre.getInstance(this).getLanguage().equals("") ? SharedPre.getInstance(this).getLanguage() : AppUtil
                    .getLanguageCountry());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only an intent flagged msg_click with a payload cancels notification "nid" (default 0)
        // and opens AlarmActivity for its imei.
        super.onNewIntent(intent);
        mModel = (NotifiPushModel) intent.getSerializableExtra("msg_model");
        if (mModel != null && intent.getBooleanExtra("msg_click", false)) {
            mImei = mModel.imei;
            NotificationManager manager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(intent.getIntExtra("nid", 0));
            Intent intent2 = new Intent(this, AlarmActivity.class);
            intent2.putExtra("imei", mImei);
            Log.e("yzy", "onNewIntent: " + mImei);
            startActivity(intent2);
        }
    }

    /**
     * setAliasAndTags runs first and reads GlobalData.getUser(), so this step depends on a user
     * being present.
     */
    private void notifiClick() {
        setAliasAndTags();
        // 设置推送标签以及别名

        if (mModel != null && getIntent().getBooleanExtra("msg_click", false)) {
            NotificationManager manager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(getIntent().getIntExtra("nid", 0));
            mImei = mModel.imei;
            Log.e("yzy", "notifiClick: " + mImei);
            Intent intent = new Intent(this, AlarmActivity.class);
            intent.putExtra("imei", mImei);
            startActivity(intent);
        }
    }

    /**
     * Id of the tab button checked in onCreate; no shown code changes it after that.
     */
    private int mState = R.id.main_rb_home;
    private Bundle mSavedInstanceState;

    /**
     * EventBus delivers to this method on the main thread; only events whose flag and caller both
     * equal C.message.JUPSH_FLAG are handled.
     */
    public void onEventMainThread(EventBusModel mEvent) {

        if (mEvent.type == EventBusModel.TYPE_WARRING
                && mEvent.flag
                .equals(C.message.JUPSH_FLAG)
                && mEvent.caller
                .equals(C.message.JUPSH_FLAG)) {

            // The map alert marker is turned on even when no device is selected, but the dialog is
            // filled and shown only when GlobalData holds a device.
            mHomeFragment.mMapControlView.setAlertPrompt(true);
            GlobalData.isPush = true;
            if (GlobalData.getDevice() != null) {
                // The default icon is set first, then replaced for every mAllDevice entry whose
                // trimmed imei matches; the loop does not stop at the first match.
                device_person_icon_arert.setImageResource(R.mipmap.home_device_default);

                for (int i = 0; i < HomeFragment.mAllDevice.size(); i++) {
                    if (mEvent.notifiPushModel.imei.trim().equals(HomeFragment.mAllDevice.get(i).imei.trim())) {
                        ImageLoaderUtils.displayround(this, device_person_icon_arert,
                                Constant.ICON_HOST + HomeFragment.mAllDevice.get(i).installImage);
                    }
                }

                device_name_tv.setText(mEvent.notifiPushModel.devName);

                alert_type_alert.setText(initcap(mEvent.notifiPushModel.statusName));

                // Distance from the user's last known position to the alarm position; lat and lng
                // arrive as strings, and parseDouble throws NumberFormatException on text that is
                // not a number.
                double km = getDistance(GlobalData.getLatLng().mLatLng,
                        new MyLatLng(Double.parseDouble(mEvent.notifiPushModel.lat),
                                Double.parseDouble(mEvent.notifiPushModel.lng)).mLatLng);
                // Rounded half-up to two places, so 12.3456 km is shown as "12.35km".
                distance.setText(new BigDecimal(km).setScale(2, BigDecimal.ROUND_HALF_UP) + "km");

                // The "getting address" text stays in place when there is no network, because the
                // lookup is skipped.
                device_address_alert.setText(LanguageUtil.getInstance().getString("main_device_addr_get_ing"));
                if (Functions.getNetworkState(this) != 0) {// 判断是否有网络
                    Map.getAddress(this, new MyLatLng(Double.parseDouble(mEvent.notifiPushModel.lat), Double.parseDouble(mEvent.notifiPushModel.lng)), SharedPre
                            .getInstance(this).getLanguage(), new OnGetAddressCallback() {
                        @Override
                        public void onGetAddress(String address) {
                            // An empty address from the lookup is replaced by the
                            // "none_car_position" text.
                            if (!address.isEmpty()) {
                                device_address_alert.setText(address);
                            } else {
                                device_address_alert.setText(LanguageUtil.getInstance().getString("none_car_position"));
                            }
                        }
                    });
                }
                dialog.show();
            }
        }

        // Close event: hides the map alert marker and dismisses the dialog if it is showing;
        // GlobalData.isPush is left as it is.
        if (mEvent.type == EventBusModel.TYPE_WARRING_CLOSE
                && mEvent.flag
                .equals(C.message.JUPSH_FLAG)
                && mEvent.caller
                .equals(C.message.JUPSH_FLAG)) {

            mHomeFragment.mMapControlView.setAlertPrompt(false);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }

    /**
     * Tab labels come from LanguageUtil keys; the listener maps each button id to its fixed
     * fragment instance, and any other id is ignored.
     */
    private void initialMenu() {
        mainHome.setText(LanguageUtil.getInstance().getString(
                "main_home"));
        tripsPage.setText(LanguageUtil.getInstance().getString(
                "truck_label")); // 车
        monitorPage.setText(LanguageUtil.getInstance().getString(
                "monitor_monitor"));
        mePage.setText(LanguageUtil.getInstance().getString(
                "main_me")); // 我
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_rb_home:
                        pushRootFragment(mHomeFragment);
                        break;
                    case R.id.main_rb_trips:
                        pushRootFragment(mTripsFragment);
                        break;
                    case R.id.main_rb_me:
                        pushRootFragment(mMineFragment);
                        break;
                    case R.id.main_rb_monitor:
                        pushRootFragment(mMonitorFragment);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Switching tabs first pops the whole back stack at once, then hides the old root and shows or
     * adds the target, tagged with its class name. Example: home to trips hides home and adds
     * trips; a later trips to home hides trips and only shows home. Null or the current root
     * returns without any transaction.
     */
    public synchronized void pushRootFragment(BaseFragment target) {
        if (target == null || mLastRootFragemtn == target) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // 清空后退栈
        while (fm.getBackStackEntryCount() != 0) {
            fm.popBackStackImmediate();
        }
        if (mLastRootFragemtn != null) {
            ft.hide(mLastRootFragemtn);
        }
        if (mRootFragments.contains(target)) {
            ft.show(target);
        } else {
            ft.add(R.id.app_main_fragment_container, target, target.getClass()
                    .getName());
            mRootFragments.add(target);
        }
        mLastRootFragemtn = target;
        // Allowing state loss lets a tab switch commit even after the activity state has been
        // saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns true when there was an entry to pop; the pop itself runs asynchronously.
     */
    public synchronized boolean popFragment() {
        boolean isHanding = false;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            isHanding = true;
        }
        return isHanding;
    }

    public ImageHelper getImageLoader() {
        return mImageHelper;
    }

    /**
     * 将按键分发给fragment，如果被fragment处理则activity不处理
     */
    private boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        boolean ret = false;
        FragmentManager fm = getSupportFragmentManager();
        int n = fm.getBackStackEntryCount();
        if (n == 0) {
            return false;
        }
        BaseFragment topFragment = (BaseFragment) fm.findFragmentByTag(fm
                .getBackStackEntryAt(n - 1).getName());
        if (topFragment != null) {
            ret = topFragment.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 当activity主动处理按键操作时，放在此函数里
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Order: the top fragment first, then a back-stack pop, then the double-press exit, and
        // finally the default handling.
        if (onKeyDownIntercept(keyCode, event)) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (popFragment()) {
                return true;
            } else if (exitApp(null)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first press records the time, shows the exit toast and returns true to consume the key.
     * A press within 1000 ms clears the user, the device and the app status, cancels
     * notifications, finishes, and returns false so onKeyDown falls through to super. Example:
     * presses at 5000 and 5600 exit; presses at 5000 and 6200 toast again and record 6200.
     */
    private boolean exitApp(Dialog dialog) {
        long time = System.currentTimeMillis();
        if (time - mPressBackTime < 1000) {
            if (dialog != null) {
                dialog.dismiss();
            }
            GlobalData.setUser(null);
            GlobalData.setDevice(null);
            SharedPre.getInstance(this).saveAppstatus(false);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            finish();
            return false;
        }
        mPressBackTime = time;
        ToastUtil.showToast(this,LanguageUtil.getInstance().getString("common_tip_exit_app"));
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus so no events reach a destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MainApplication.getInstance().removeActivity(this);

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app-settings screen, storage is asked again with code 1, so the answer
        // returns through handleGrantResults.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleGrantResults(requestCode, permissions, grantResults);
    }

    /**
     * 用户点击了不在提醒选项，需要再次提醒
     */
    public void permissionShouldShowRationale(String permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(LanguageUtil.getInstance().getString("set_permission") + permissions)
                .setTitle(LanguageUtil.getInstance().getString("warning"))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(LanguageUtil.getInstance().getString("toseting"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri
                                        .fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                            }
                        })
                .setNegativeButton(LanguageUtil.getInstance().getString("common_text_exit"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GlobalData.setUser(null);
                                SharedPre.getInstance(MainActivity.this).saveAppstatus(false);
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                                finish();
                            }
                        });
        // 设置点击屏幕Dialog不消失
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Code 1 is storage and code 2 is location, and only the first result is read. Empty results,
     * as from a cancelled request, are ignored. Granted storage configures log4j and then asks for
     * location if it is missing.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void handleGrantResults(int requestCode, String[] permissions,
                                    int[] grantResults) {
        if (requestCode == 1
                && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ConfigureLog4J.configure();
                Logger logger = Logger.getLogger(String.valueOf(this.getClass()));
                logger.info("不知道呀就是测试一下啊");
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                }
            } else {// Permission Denied
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    permissionShouldShowRationale(permissions[0]);
                } else {
                    showPermissionsEffectDialog();
                }
            }
        } else if (requestCode == 2 &&
                grantResults.length > 0) {
            // Granted location starts MyLocation the same way initView does, using the shared
            // instance for the language lookup.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 获取当前位置的经纬度和地址
                new MyLocation(this, new OnLocationListener() {
                    @Override
                    public void onLocationResult(MyLatLng mLatLng, String address) {
                        MainApplication.getInstance().mLatLng = mLatLng;
                        MainApplication.getInstance().mLatLng.address = address;
                        GlobalData.setLatLng(mLatLng);
                    }
                }).onLocation(!SharedPre.getInstance(instance).getLanguage().equals("") ? SharedPre.getInstance(instance).getLanguage() : AppUtil
                        .getLanguageCountry());
            } else {// Permission Denied
                // The explanation dialog is shared with the storage branch, so its OK button asks
                // for storage with code 1; if storage is already granted, that result asks for
                // location again.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    permissionShouldShowRationale(permissions[0]);
                } else {
                    showPermissionsEffectDialog();
                }
            }
        }
    }

    /**
     * Shown after a denial that still allows a rationale; OK requests storage with code 1, and
     * Exit clears the session the same way as the settings dialog.
     */
    public void showPermissionsEffectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(LanguageUtil.getInstance().getString("warning"));
        builder.setMessage(LanguageUtil.getInstance().getString("permissions_request_external_storage"))
                .setPositiveButton(LanguageUtil.getInstance().getString("common_text_OK"),
                        new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        })
                .setNegativeButton(LanguageUtil.getInstance().getString("common_text_exit"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                GlobalData.setUser(null);
                                SharedPre.getInstance(MainActivity.this).saveAppstatus(false);
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                                finish();
                            }
                        });
        // 设置点击屏幕Dialog不消失
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        System.out.println("BaseActivity.onSaveInstanceState()");
        Log.e("test", "MainActivity.onSaveInstanceState()");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        System.out.println("BaseActivity.onRestoreInstanceState()");
        Log.e("test", "MainActivity.onRestoreInstanceState()");

        // super runs after the logging, so the base class still restores from the bundle it
        // receives.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 配置别名和标签
     */
    public void setAliasAndTags() {
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
        // 标签：用户id + 当前节点id（无当前节点时用节点id）
        Set<String> tags = new HashSet<String>();
        if (GlobalData.getUser().currentNodeId == null || GlobalData.getUser().currentNodeId.trim().length() == 0) {
            Log.d("jimilog", "jimilog SharedPre.getInstance(this).getUserID()=" + GlobalData.getUser().id + "_" + GlobalData.getUser().nodeId);
            tags.add(GlobalData.getUser().id + "_" + GlobalData.getUser().nodeId);
        } else {
            Log.d("jimilog", "jimilog SharedPre.getInstance(this).getUserID()=" + GlobalData.getUser().id + "_" + GlobalData.getUser().currentNodeId);
            tags.add(GlobalData.getUser().id + "_" + GlobalData.getUser().currentNodeId);
        }
        // This overload takes the sequence number 0 rather than a TagAliasCallback, so gotResult
        // is not called for it.
        JPushInterface.setTags(MainApplication.getInstance(), 0, tags);

    }

    /**
     * 解绑别名和标签
     */
    public void destroyJPush() {
        HashSet<String> tags = new HashSet<String>();
        JPushInterface.clearAllNotifications(getApplicationContext());//清除所有通知
        JPushInterface.setAlias(getApplicationContext(), "", this);
        JPushInterface.setTags(getApplicationContext(), tags, this);
        JPushInterface.stopPush(getApplicationContext());
    }


    @Override
    public void gotResult(int responseCode, String alias, Set<String> tags) {
        LogUtil.e("test", "alias=" + alias + "    tags=" + tags);
    }

    /**
     * 两点间球面距离（公里）
     */
    public double getDistance(LatLng p1, LatLng p2) {
        double lon1 = p1.longitude * DEF_PI180;
        double lat1 = p1.latitude * DEF_PI180;
        double lon2 = p2.longitude * DEF_PI180;
        double lat2 = p2.latitude * DEF_PI180;
        double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon1 - lon2);
        // 限制在acos的定义域内
        if (cos > 1.0) {
            cos = 1.0;
        } else if (cos < -1.0) {
            cos = -1.0;
        }
        return DEF_R * Math.acos(cos) / 1000.0;
    }

    /**
     * 字符串首字母大写
     */
    public static String initcap(String str) {
        if (str != null && !" ".equals(str)) {
            if (str.length() > 1) {
                return str.substring(0, 1).toUpperCase() + str.substring(1);
            } else {
                return str.toUpperCase();
            }
        }
        return str;
    }


}
