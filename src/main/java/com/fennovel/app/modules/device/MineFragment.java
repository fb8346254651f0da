package com.fennovel.app.modules.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.library.banner.BannerLayout;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.DownloadCompleteReceiver;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageLoaderUtils;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.UpdateShare;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.WebBannerAdapter2;
import com.fennovel.app.modules.setting.AboutActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView2;
import com.fennovel.app.views.WhitebackgroundDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

/*
个人中心
 */
public class MineFragment extends BaseFragment {

    /**
     * Stores the host as mMainActivity when it is a MainActivity, and caches the SharedPre
     * instance. The Activity overload below does the same, so running both leaves the same state.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mMainActivity = (MainActivity) context;
        }
        sharedPre = SharedPre.getInstance(context);
    }

    /**
     * Request code for the places screen; any result with it refreshes the page through
     * onHiddenChanged(false).
     */
    public final static int PLACES_REQUESTCODE = 110;
    /**
     * Request code for the device detail and add-device screens; a reply with it reloads the
     * banner and current device only when it is RESULT_OK.
     */
    public final static int REQUESTCODE = 101;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mMainActivity = (MainActivity) context;
        }
        sharedPre = SharedPre.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means layout_ attributes on the layout's root are not
        // applied.
        return inflater.inflate(R.layout.device_mine_page, null);
    }

    /**
     * Set only in onAttach when the host is a MainActivity; stays null otherwise.
     */
    MainActivity mMainActivity;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("test", "WWWWWWWWWWWWWWWWWWWWWWWMineFragment");

    }

    /**
     * Set through setCallBack; receives the update dialog on a repeated back key, see
     * showNoticeDialog.
     */
    public ICallBack mICallBack;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // initView reads the @ViewInject fields, so it runs here, once the view exists, rather
        // than in onCreate.
        initView();





    }

    /**
     * Gives this subscriber an onEvent method, which EventBus register requires; posted
     * EventBusModel events are received and ignored.
     */
    public void onEventMainThread(EventBusModel ebModel) {
    }


    private void initView() {
        // Labels come from mLanguageUtil keys, so the visible text follows the app's language
        // setting.
        tv_places.setText(mLanguageUtil.getString("mine_fence_text"));
        tv_account_security.setText(mLanguageUtil.getString("me_account_info"));
        tv_guardian.setText(mLanguageUtil.getString("me_guardian"));
        tv_updated_version.setText(mLanguageUtil.getString("version_update"));
        tv_about_us.setText(mLanguageUtil.getString("common_about_text"));
        user_button_exit_login.setText(mLanguageUtil.getString("common_exit_text"));
        device_list_text.setText(mLanguageUtil.getString("mine_device_list"));
        alert_text.setText(mLanguageUtil.getString("mine_alert_list"));

        // Kept in a field because onClick and logout build intents and read SharedPre from it.
        context = getContext();
        webBannerAdapter = new WebBannerAdapter2(getContext());
        recycler.setAdapter(webBannerAdapter);

        webBannerAdapter.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // position indexes HomeFragment.mAllDevice, the same list handed to the adapter in
                // onHiddenChanged, so the tapped item and the saved device match. The IMEI is
                // saved as the default device and the device becomes the global current one before
                // MineInfoActivity opens.
                sharedPre.saveDefDeviceIMEI(HomeFragment.mAllDevice.get(position).imei);
                GlobalData.setDevice(HomeFragment.mAllDevice.get(position));
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putSerializable("devicebean", HomeFragment.mAllDevice.get(position));
                // Started with REQUESTCODE so onActivityResult reloads the banner when this screen
                // returns RESULT_OK.
                startActivity(MineInfoActivity.class, bundle, REQUESTCODE);

            }
        });
        // Built once here and reused for each exit tap; button presses arrive in
        // callBackErrodialog.
        exit_login_dialog = new WhitebackgroundDialog(getContext(), R.style.MyDialogStyle, 2, callBackErrodialog);
        exit_login_dialog.setTitletext(mLanguageUtil.getString("warning"));
        exit_login_dialog.setMessagetext(mLanguageUtil.getString("is_exit_current_account"));
        exit_login_dialog.setButtonText(mLanguageUtil.getString("common_cancel_text"), mLanguageUtil.getString("common_text_exit"));

        user_account.setText(SharedPre.getInstance(getContext()).getAccount());
        // Fills the device part of the page on first display, the same way a later unhide does.
        onHiddenChanged(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on becoming visible. With a current device it reloads the banner from
        // HomeFragment.mAllDevice and shows the picture, name and battery. With no device it opens
        // DeviceAddActivity with show set to false.
        if (!hidden) {
            if (GlobalData.getDevice() != null) {
                webBannerAdapter.setData(HomeFragment.mAllDevice);

                ImageLoaderUtils.displayround(getContext(), device_person_icon, Constant.ICON_HOST + GlobalData.getDevice().installImage);
                device_name_tv.setText(GlobalData.getDevice().deviceName);
                updateBatteryData();
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("show", false);
                startActivity(DeviceAddActivity.class, bundle);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each cleanup step mirrors a setup step: EventBus from onActivityCreated, the observer
        // from startDownload and the receiver from initApkData. The receiver exists only after a
        // download was started, hence the null check.
        EventBus.getDefault().unregister(this);
        unregisterContentObserver();
        if (mCompleteReceiver != null) {
            getContext().unregisterReceiver(mCompleteReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the device detail screen and the add screen reply with REQUESTCODE. After RESULT_OK
        // the global device may have changed or been removed, so the banner is reloaded first.
        if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
            webBannerAdapter.setData(HomeFragment.mAllDevice);
            if (GlobalData.getDevice() != null) {
                ImageLoaderUtils.displayround(getContext(), device_person_icon, Constant.ICON_HOST + GlobalData.getDevice().installImage);
                Log.e("test", GlobalData.getDevice().installImage + "**");
                device_name_tv.setText(GlobalData.getDevice().deviceName);
                updateBatteryData();
            } else {
                // With no device left, the page is reset to the default picture, a no-device label
                // and zero battery before the add screen opens.
                device_person_icon.setImageResource(R.mipmap.home_device_default);
                device_name_tv.setText("暂无设备");
                mBatteryView.setPower(0);
                mBatteryText.setText("0%");

                Bundle bundle = new Bundle();
                bundle.putBoolean("show", false);
                startActivity(DeviceAddActivity.class, bundle);
            }
        } else if (requestCode == PLACES_REQUESTCODE) {
            // Any result from the places screen, including a cancel, refreshes the page.
            onHiddenChanged(false);
        }
    }

    /**
     * Created in initView; every later setData call depends on initView having run.
     */
    WebBannerAdapter2 webBannerAdapter;

    @Override
    public void initNavigationBar() {

    }


    @OnClick({R.id.device_list_layout, R.id.user_avatar, R.id.user_account,
            R.id.mine_places_layout, R.id.mine_guardian_layout, R.id.mine_alert_layout,
            R.id.mine_updated_version_layout, R.id.mine_about_us_layout,
            R.id.mine_account_security_layout, R.id.user_button_exit_login, R.id.add})
    public void onClick(View view) {
        // The avatar, the account name and the security row all open AccountSecurityActivity.
        switch (view.getId()) {
            case R.id.add:
                Bundle bundle = new Bundle();
                bundle.putBoolean("show", true);
                // show is true here, unlike the automatic openings with show false that happen
                // when no device exists.
                startActivity(DeviceAddActivity.class, bundle, REQUESTCODE);
                break;
            case R.id.device_list_layout:  //跳转设备列表页面
                startActivity(new Intent(context, MineDeviceListActivity.class));
                break;
            case R.id.user_avatar:
            case R.id.user_account:  //跳转  账号与安全页面
                startActivity(AccountSecurityActivity.class);
                break;
            case R.id.mine_places_layout:  //跳转  位置预警页面
                startActivity(PlacesActivity.class, PLACES_REQUESTCODE);
                break;
            case R.id.mine_guardian_layout:  //跳转  被监护人页面
                startActivity(GuardianActivity.class);
                break;
            case R.id.mine_alert_layout:  //跳转  告警信息页面
                startActivity(new Intent(context, AlarmActivity.class));
                break;
            case R.id.mine_updated_version_layout:  //更新版本
                // A network state of 0 is treated as no connection, and no request is sent.
                // Otherwise a progress dialog opens, and versionUpdate closes it from its
                // callbacks.
                if (Functions.getNetworkState(getContext()) == 0) {
                    showToast(mLanguageUtil.getString("protocol_network_none"));
                } else {
                    showProgressDialog(mLanguageUtil.getString("version_update"));
                    versionUpdate();
                }
                break;
            case R.id.mine_account_security_layout: //账号安全页面
                startActivity(AccountSecurityActivity.class);
                break;
            case R.id.mine_about_us_layout:  //关于我们  页面
                startActivity(AboutActivity.class);
                break;

            case R.id.user_button_exit_login: // 退出登录
                exit_login_dialog.show();
                break;

        }
    }

    WhitebackgroundDialog exit_login_dialog;
    /**
     * Index 1 only closes the dialog; index 2 logs out before closing. The two-argument form does
     * nothing.
     */
    WhitebackgroundDialog.DialogCallBack callBackErrodialog = new WhitebackgroundDialog.DialogCallBack() {
        @Override
        public void bttonclick(int indext, int text) {

        }

        @Override
        public void bttonclick(int indext) {
            switch (indext) {
                case 1:
                    exit_login_dialog.dismiss();
                    break;
                case 2:
                    logout();
                    exit_login_dialog.dismiss();
                    break;
            }
        }

    };

    @ViewInject(R.id.recycler)
    BannerLayout recycler;

    @ViewInject(R.id.add)
    ImageView add;

    @ViewInject(R.id.user_account)
    TextView user_account;

    @ViewInject(R.id.device_person_icon)
    ImageView device_person_icon;


    @ViewInject(R.id.device_name_tv)
    TextView device_name_tv;

    @ViewInject(R.id.alert_text)
    TextView alert_text;

    @ViewInject(R.id.device_list_text)
    TextView device_list_text;

    @ViewInject(R.id.tv_places)
    TextView tv_places;

    @ViewInject(R.id.tv_account_security)
    TextView tv_account_security;

    @ViewInject(R.id.tv_guardian)
    TextView tv_guardian;

    @ViewInject(R.id.tv_updated_version)
    TextView tv_updated_version;

    @ViewInject(R.id.tv_about_us)
    TextView tv_about_us;

    @ViewInject(R.id.user_button_exit_login)
    Button user_button_exit_login;

    @ViewInject(R.id.arrow1)
    ImageView arrow1;
    @ViewInject(R.id.arrow2)
    ImageView arrow2;
    @ViewInject(R.id.arrow3)
    ImageView arrow3;
    @ViewInject(R.id.arrow4)
    ImageView arrow4;
    @ViewInject(R.id.arrow5)
    ImageView arrow5;

    @ViewInject(R.id.device_batteryView)
    BatteryView2 mBatteryView;
    @ViewInject(R.id.device_batteryView_tv)
    TextView mBatteryText;

    @ViewInject(R.id.device_list_layout)
    RelativeLayout device_list_layout;

    /**
     * Set in initView from getContext().
     */
    Context context;

    /**
     * Needs a current device, which each caller checks first. electQuantity is a percent string:
     * "85" gives setPower(0.85) and the label "85%"; null or empty shows 0. A non-numeric value
     * makes parseFloat throw NumberFormatException.
     */
    private void updateBatteryData() {
        if (GlobalData.getDevice().electQuantity == null || GlobalData.getDevice().electQuantity.equals("")) {
            mBatteryView.setPower(0);
            mBatteryText.setText("0%");
        } else {
            mBatteryView.setPower(Float.parseFloat(GlobalData.getDevice().electQuantity) / 100f);
            mBatteryText.setText(GlobalData.getDevice().electQuantity + "%");
        }
    }

    // 用户注销
    private void logout() {
        // Clears the saved password, user id, name, company, type and parent flag, and turns off
        // auto-login.
        SharedPre.getInstance(context).saveUserPswd("");
        SharedPre.getInstance(context).saveUserID("");
        SharedPre.getInstance(context).saveUserName("");
        SharedPre.getInstance(context).saveUserCompany("");
        SharedPre.getInstance(context).saveUserType("");
        SharedPre.getInstance(context).saveUserParentFlag("");
        SharedPre.getInstance(context).saveAutoLogin(false);
        SharedPre.getInstance(context).setShowpanorama(true);
        // Cancels every notification this app has posted, clears the HTTP session held by
        // OkHttp3Utils and calls destroyJPush on the static MainActivity.instance, which must be
        // set at this point.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        OkHttp3Utils.clearSession();
        MainActivity.instance.destroyJPush();
        Intent intent = new Intent(context, LoginActivity.class); // 但跳转到登录界面
        // NEW_TASK together with CLEAR_TASK finishes every activity in the existing task, so back
        // cannot return to this page from the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Global state is cleared after the login screen has been requested.
        GlobalData.logout();
    }

    // 版本升级
    private void versionUpdate() {
        String packageName = null;
        try {
            packageName = MainApplication.getInstance().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // The query string names the app and the platform; the reply is handled in onNext.
        String url = Constant.API_HOST + "maintain/checkAppVersion?appName=trackare&plat=android";
        ConnectServiceImpl.getNewFunction(url, new Observer<ResponseBody>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On a failed request the user sees an error toast, and the progress dialog opened
                // in onClick is closed.
                showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
                closeProgressDialog();
            }

            @Override
            public void onNext(ResponseBody response) {
                // Closed first so that it goes away even if the parsing below throws.
                closeProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.string());
                    Log.e("UpdateManager", "--response--: " + jsonObject.toString());
                    int code = jsonObject.getInt("code");
                    // Code 0 stores the new version's data in the fields used by isUpdate,
                    // showNoticeDialog and startDownload. Code 1003 with pMode not 0 shows the
                    // already-latest toast. isUpdate runs after either case, and if no version
                    // code was ever stored it returns its previous result.
                    if (code == 0) {
                        JSONObject jData = jsonObject.getJSONObject("data");
                        mVersionName = jData.getString("appName");
                        mCreationTime = jData.getString("updateDate");
                        mFileName = jData.getString("fileName");
                        mVersionNo = jData.getString("versionNo");
                        mVersionCode = jData.getString("versionCode");
                        mVersionUrl = jData.getString("downUrl");

                        Log.e("UpdateManager", "--mVersionUrl--: " + mVersionUrl);
                    } else if (pMode != 0 && code == 1003) {
                        showToast(mLanguageUtil.getString("version_is_latest"));
                    }

                    String packageName = null;
                    try {
                        packageName = getActivity().getPackageManager()
                                .getPackageInfo(getActivity().getPackageName(), 0).packageName;
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    if (isUpdate(packageName, pMode)) {
                        // getContext() is cast to Activity, and the dialog is skipped while that
                        // activity is finishing.
                        if (!((Activity) getContext()).isFinishing()) {
                            showNoticeDialog(pMode);
                        }
                    }
                } catch (JSONException e) {
                    // Parse and read errors are only logged; the progress dialog is already
                    // closed.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static final int HANDLE_DOWNLOAD = 11;
    /**
     * Update mode. Its starting value of 1 makes isUpdate report up-to-date builds with a toast
     * and prompt for any newer build, even an ignored one. It also hides the ignore checkbox.
     */
    int pMode = 1;
    /**
     * Id returned by DownloadManager.enqueue; used to poll progress and to cancel.
     */
    private long mDownloadId;
    private String mContent;
    private String mVersionNo;
    private String mVersionName;
    private String mCreationTime;
    private String mVersionCode;
    private String mFileName;
    private String mVersionUrl;
    private Dialog mDialog;
    /**
     * Set in showNoticeDialog and read by that dialog's not-now button.
     */
    private CheckBox mCbIgnore;
    private int mLocalVersion;
    /**
     * Version code the user chose to skip, read from and written to UpdateShare.
     */
    private int mIgnoreVersionCode;
    /**
     * Kept across calls, so isUpdate returns the last result when mVersionCode is null.
     */
    private boolean mIsUpdateVersion = false;
    private SharedPre sharedPre;

    /**
     * 是否有新版本
     */
    protected boolean isUpdate(String packageName, int mode) {
        // Parses the server code and compares it with the installed versionCode. Example: server
        // 25, local 24 and ignored 0 gives true from the first branch. With server 25 and 25
        // ignored, the first branch fails; mode 1 still gives true because 24 < 25, while any
        // other mode gives false. With local 25 in mode 1, the result is false plus a
        // latest-version toast.
        if (mVersionCode != null) {
            int nVersionCode = Integer.parseInt(mVersionCode);
            // 获取版本信息
            try {
                mLocalVersion = getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // 获取UpdateShare里面记录的忽略的版本号
            mIgnoreVersionCode = UpdateShare.getInstance(getContext()).getVersionCode();
            if (nVersionCode > mLocalVersion && nVersionCode != mIgnoreVersionCode) {
                mIsUpdateVersion = true;
            } else if (mode == 1) {
                if (mLocalVersion >= nVersionCode) {
                    mIsUpdateVersion = false;
                    showToast(mLanguageUtil.getString("version_is_latest"));
                } else if (mLocalVersion < nVersionCode) {
                    mIsUpdateVersion = true;
                }
            } else {
                mIsUpdateVersion = false;
            }
        }
        return mIsUpdateVersion;
    }

    /**
     * Created on the thread that builds the fragment; runs the delayed reset of flag.
     */
    private Handler handler = new Handler();
    /**
     * True for one second after a back key event on the update dialog.
     */
    private boolean flag = false;

    /**
     * 显示提示对话框
     */
    protected void showNoticeDialog(int mode) {
        // Builds the version dialog from version_update_dialog and fills its labels from
        // mLanguageUtil keys.
        LinearLayout mLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.version_update_dialog, null);
        ImageView mIvWifi = (ImageView) mLayout.findViewById(R.id.version_update_wifi_indicator);
        mIvWifi.setContentDescription(mLanguageUtil.getString("versionGprsCondition"));
        TextView mTvTitle = (TextView) mLayout.findViewById(R.id.version_update_dialog_title);
        mTvTitle.setText(mLanguageUtil.getString("versionUpdateTitle"));
        TextView mTvIgno = (TextView) mLayout.findViewById(R.id.version_update_id_ignore);
        mTvIgno.setText(mLanguageUtil.getString("versionIgnore"));
        // 判断是否是wifi环境，如果不是显示提示信息
        if (Functions.getNetworkState(getContext()) != 1) {
            mIvWifi.setVisibility(View.VISIBLE);
        }
        // 获取提示对话框的立即更新按钮，点击跳转应用商店或者下载apk文件
        Button nUpdateBt = (Button) mLayout.findViewById(R.id.version_update_id_ok);
        nUpdateBt.setText(mLanguageUtil.getString("versionUpdateNow"));
        // 假如不是马上更新按钮
        Button nNotupdateBt = (Button) mLayout.findViewById(R.id.version_update_id_cancel);
        nNotupdateBt.setText(mLanguageUtil.getString("versionNotNow"));
        // 仍旧忽略更新
        mCbIgnore = (CheckBox) mLayout.findViewById(R.id.version_update_id_check);
        mCbIgnore.setText(mLanguageUtil.getString("versionIgnore"));
        //显示的版本描述信息
        TextView mContentTv = (TextView) mLayout.findViewById(R.id.version_update_content);
        //显示的服务器端版本号
        TextView tvVersion = (TextView) mLayout.findViewById(R.id.version);
        mDialog = new AlertDialog.Builder(getContext()).create();

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back key event sets flag and is consumed. A second one within a
                // second, before the posted reset has run, passes the dialog to mICallBack. Each
                // event posts its own reset. Without a callback the event is not consumed, so the
                // dialog's default back handling applies.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            flag = false;
                        }
                    }, 1000);
                    if (mICallBack != null) {
                        if (flag) {
                            mICallBack.callBack(mDialog);
                        }
                        flag = true;
                        return true;
                    }
                }
                return false;
            }
        });


        // The layout is set on the window after show() because AlertDialog installs its own
        // content when first shown, and that would replace a view set earlier.
        mDialog.show();
        mDialog.getWindow().setContentView(mLayout);
        mDialog.setCanceledOnTouchOutside(false);
        // Mode 1 hides the ignore checkbox, so a version can be ignored only in other modes.
        if (mode == 1) {
            mCbIgnore.setVisibility(View.GONE);
        }

        if (mVersionNo != null && mCreationTime != null) {
            // The format arguments are the version number, a line break and the update date.
            tvVersion.setText(String.format(mLanguageUtil.getString("app_version"), mVersionNo, "\n", mCreationTime));
        }
        if (mContent != null) {
            // mContent is rendered as HTML when present.
            mContentTv.setText(Html.fromHtml(mContent));
        }
        // 更新点击事件
        nUpdateBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                boolean isApplicationSelf = false;
                // When this app's package name matches APP_PACKAGE_NAME, ignoring case, the store
                // listing opens through the market URI. Any other package downloads the APK inside
                // the app.
                if (getContext().getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME)) {
                    isApplicationSelf = true;
                }
                if (isApplicationSelf) {
                    Intent download = new Intent();
                    download.setAction(Intent.ACTION_VIEW);
                    download.setData(Uri.parse(APP_IN_GOOGLE_PLAY + APP_PACKAGE_NAME));
                    startActivity(download);
                } else {
                    toDownloadService();
                }
            }
        });
        // 不做更新点击事件
        nNotupdateBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checking the box stores the server version code as ignored, and the first branch
                // of isUpdate then skips that version.
                if (mCbIgnore.isChecked()) {
                    mIgnoreVersionCode = Integer.parseInt(mVersionCode);
                    UpdateShare.getInstance(getContext()).saveVersionCode(mIgnoreVersionCode);
                    mDialog.dismiss();
                }
                mDialog.dismiss();
            }
        });

    }

    /**
     * Register before the dialog is shown; without a callback the back key is left to the dialog.
     */
    public void setCallBack(ICallBack mCallBack) {
        this.mICallBack = mCallBack;
    }

    /**
     * Receives the open update dialog after a repeated back key.
     */
    public interface ICallBack {
        public void callBack(Dialog mDialog);
    }

    private void toDownloadService() {
        // Shows the progress dialog unless the host activity is finishing, then starts the
        // download either way.
        if (!((Activity) getContext()).isFinishing()) {
            showDownLoadDialog();
        }
        initApkData();
    }

    /**
     * 应用内升级
     */
    private ProgressBar mDownloadPer;
    /**
     * mDownloadPer and this label are created in showDownLoadDialog and updated from
     * downLoadHandler.
     */
    private TextView mLoadPercent;
    private Dialog mProDialog;

    // 展示下载对话框
    private void showDownLoadDialog() {
        LinearLayout mLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.version_download_dialog, null);
        TextView msg = (TextView) mLayout.findViewById(R.id.version_update_wait_hint);
        msg.setText(mLanguageUtil.getString("version_common_wait"));
        TextView downloading = (TextView) mLayout.findViewById(R.id.version);
        downloading.setText(mLanguageUtil.getString("version_common_downloading"));
        mDownloadPer = (ProgressBar) mLayout.findViewById(R.id.download_progress);
        mLoadPercent = (TextView) mLayout.findViewById(R.id.load_percent);
        TextView tvHidden = (TextView) mLayout.findViewById(R.id.fill_hidden);
        tvHidden.setText(mLanguageUtil.getString("version_common_hide"));
        TextView tvCancel = (TextView) mLayout.findViewById(R.id.fill_cancle);
        tvCancel.setText(mLanguageUtil.getString("common_cancel_text"));
        mProDialog = new AlertDialog.Builder(getContext()).create();
        tvHidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide stops progress tracking and closes the dialog, while the download itself
                // keeps running in DownloadManager.
                dismissDialog();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mManager is null until startDownload runs, for example when the URL was opened
                // in a browser. Otherwise the download is removed before the dialog closes.
                if (mManager != null) {
                    mManager.remove(mDownloadId);
                }

                dismissDialog();
            }
        });


        mProDialog.show();
        mProDialog.getWindow().setContentView(mLayout);
        mProDialog.setCanceledOnTouchOutside(false);
    }

    // 初始化下载的apk文件
    private void initApkData() {
        // Nothing happens without a download URL from the server. The completion receiver is
        // registered at most once per fragment and is unregistered in onDestroy.
        if (mVersionUrl != null) {
            if (mCompleteReceiver == null) {
                mCompleteReceiver = new DownloadCompleteReceiver();
                getContext().registerReceiver(mCompleteReceiver, new IntentFilter(
                        DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
            // When the system download provider is unavailable, the URL is handed to whatever app
            // can view it, with NEW_TASK set.
            if (!isDownloadManagerAvailable(getContext())) { // 不支持DownloadManager安装功能，跳转到浏览器
                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                Uri mUri = Uri.parse(mVersionUrl);
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                viewIntent.setData(mUri);
                startActivity(viewIntent);
            } else { // 支持DownloadManager安装功能，下载安装
                startDownload();
            }

        }
    }

    public static final String DOWNLOAD_FOLDER_NAME = Environment.DIRECTORY_DOWNLOADS; // "download" is no standard directory: DownloadManager refuses it
    /**
     * Set in startDownload; null until then.
     */
    private DownloadManager mManager;
    private DownloadChangeObserver downloadObserver;
    /**
     * Registered in initApkData for download-complete broadcasts.
     */
    private DownloadCompleteReceiver mCompleteReceiver;

    // 开始下载
    private void startDownload() {
        // Creates the public Downloads folder if it is missing, so that DownloadManager can write
        // there.
        File folder = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
        mManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // A new observer, and with it a new single-thread scheduler, is created for each download
        // and registered for changes to this app's downloads.
        downloadObserver = new DownloadChangeObserver();
        registerContentObserver();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mVersionUrl));
        request.setMimeType("application/vnd.android.package-archive");
        // Both HONEYCOMB checks guard calls that older releases lack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
        }

        // Only the last path part of the server file name is used: "files/app-2.apk" is saved as
        // "app-2.apk" in the Downloads folder.
        request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME, new File(mFileName).getName());
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(true);
        request.setTitle(getContext().getString(R.string.app_name));
        // The id is kept in mDownloadId for progress polling and for cancel.
        mDownloadId = mManager.enqueue(request);
    }

    /**
     * 获取mnager是否可用
     */
    public boolean isDownloadManagerAvailable(Context context) {
        // Reads the enabled setting of the system download provider package. Any disabled state
        // gives false, and default or enabled gives true. Releases before GINGERBREAD give false,
        // and so does any exception, such as a missing package.
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(
                    "com.android.providers.downloads");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                        || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                    return false;
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 注册应用升级监听，用来更新Progress
     */
    private void registerContentObserver() {
        // Watches the downloads content URI without descendants. Nothing is registered until
        // startDownload has created the observer.
        if (downloadObserver != null)
            getContext().getContentResolver().registerContentObserver(
                    Uri.parse("content://downloads/my_downloads"),
                    false, downloadObserver);
    }

    /**
     * 注销应用升级监听
     */
    private void unregisterContentObserver() {
        // Also shuts down the scheduler, which stops the periodic progress polls; called from
        // dismissDialog and onDestroy.
        if (downloadObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(
                    downloadObserver);
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * 下载监听
     */
    private class DownloadChangeObserver extends ContentObserver {

        /**
         * onChange is delivered on downLoadHandler's thread. The scheduler created here is shut
         * down in unregisterContentObserver.
         */
        public DownloadChangeObserver() {
            super(downLoadHandler);
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Each change notification schedules another repeating run of progressRunnable,
            // starting at once and then every two seconds.
            scheduledExecutorService.scheduleAtFixedRate(progressRunnable, 0,
                    2, TimeUnit.SECONDS);
        }
    }

    /**
     * Called from the hide and cancel buttons and when progress reaches 100%. It needs mProDialog,
     * which showDownLoadDialog creates.
     */
    private void dismissDialog() {
        unregisterContentObserver();
        if (mProDialog.isShowing()) {
            mProDialog.dismiss();
        }
    }

    private int[] getBytesAndStatus(long downloadId) {
        // Defaults of -1 downloaded bytes, -1 total bytes and status 0 remain when the query finds
        // no row, and the handler skips them.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = mManager.query(query);
            // The cursor is closed in finally even if reading a column throws.
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    private ScheduledExecutorService scheduledExecutorService;

    private Runnable progressRunnable = new Runnable() {

        public void run() {
            // Runs on the scheduler thread. The message carries downloaded bytes in arg1, total
            // bytes in arg2 and the status as obj, which the handler does not read.
            int[] bytesAndStatus = getBytesAndStatus(mDownloadId);

            downLoadHandler.sendMessage(downLoadHandler.obtainMessage(
                    HANDLE_DOWNLOAD, bytesAndStatus[0], bytesAndStatus[1],
                    bytesAndStatus[2]));
        }
    };
    // 下载事件对应的类
    public Handler downLoadHandler = new Handler() {
        // Bound to the thread that builds the fragment, so progress views are updated there.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_DOWNLOAD: // 进度更新
                    // Example: 512 of 2048 bytes gives 0.25, so the bar shows 25%. An unknown
                    // total of -1 or a zero total is skipped, which avoids dividing by zero. At
                    // exactly 1.0, tracking stops and the dialog closes.
                    if (msg.arg1 >= 0 && msg.arg2 > 0) {
                        float result = (float) msg.arg1 / (float) msg.arg2;
                        mDownloadPer.setProgress((int) (result * 100));
                        mLoadPercent.setText((int) (result * 100) + "%");
                        if (result == 1.0) {
                            dismissDialog();
                        }
                    }
                    break;

            }

        }

    };

    /**
     * Compared with the running package name in showNoticeDialog.
     */
    public static final String APP_PACKAGE_NAME = "com.fennovel.positioner";
    /**
     * Prefix of the store URI; the package name is appended to it.
     */
    public static final String APP_IN_GOOGLE_PLAY = "market://details?id=";

}
