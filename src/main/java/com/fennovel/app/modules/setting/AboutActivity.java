/*
 * Shows the app name, the version name read from the package manager and a circular app icon on an
 * about screen. Tapping the add-guardian button opens DeviceAddActivity with a "show" flag set to
 * true. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.fennovel.app.modules.setting;

import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DeviceAddActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 关于页面
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.app_name)
    TextView app_name;

    @ViewInject(R.id.version_name)
    TextView version_name;

    @ViewInject(R.id.copyright)
    TextView copyright;

    @ViewInject(R.id.app_icon)
    ImageView app_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        try {
            // The package name of this app is looked up first and then used again to read
            // versionName. A NameNotFoundException skips every later step of initView, so the
            // name, version and icon are all left unset.
            String packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            String versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
            app_name.setText(getString(R.string.app_name));
            // Example: versionName "2.1.0" is displayed as "v 2.1.0".
            version_name.setText("v " + versionName);
            // The mipmap is decoded into a bitmap and wrapped in a RoundedBitmapDrawable, and
            // setCircular crops it to a circle before it is shown.
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), BitmapFactory.decodeResource(getResources(),
                    R.mipmap.login_icon_two));
            drawable.setCircular(true);
            app_icon.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.user_button_add_guardian)
    public void onClick(View v) {
        if (v.getId() == R.id.user_button_add_guardian) {
            Bundle bundle = new Bundle();
            // DeviceAddActivity receives a "show" extra set to true.
            bundle.putBoolean("show", true);
            startActivity(DeviceAddActivity.class, bundle);
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(mLanguageUtil.getString("main_me"));
        getNavigation().setNavTitle(mLanguageUtil.getString("common_about_text"));
    }


    /**
     * The empty handler gives this class an onEventMainThread method that the EventBus
     * registration in onCreate can find.
     */
    public void onEventMainThread(EventBusModel event) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消eventbus订阅
        EventBus.getDefault().unregister(this);
    }

}
