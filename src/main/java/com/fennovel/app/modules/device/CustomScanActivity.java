/*
 * Runs a barcode scan screen with the ZXing CaptureManager, which reads its settings from the
 * launching Intent and decodes through the DecoratedBarcodeView. Each lifecycle call is passed to
 * the CaptureManager after the superclass call. A navigation-bar image toggles the torch. The
 * view's torch callbacks update isLightOn and the icon, so the button follows the torch's actual
 * state.
 */
package com.fennovel.app.modules.device;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_custom_scan)
public class CustomScanActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener{
    @ViewInject(R.id.dbv_custom)
    private DecoratedBarcodeView mDBV;

    private CaptureManager captureManager;
    /**是否亮灯*/
    private boolean isLightOn = false;
    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton("");
        getNavigation().setNavTitle(mLanguageUtil.getString("item_text_scan"));
        // The torch image is shown only on devices that report a camera flash, but its click
        // listener is attached either way.
        if (hasFlash()) {
            getNavigation().setShowRightImage(true);
        }
        getNavigation().getRightIv().setScaleType(ImageView.ScaleType.FIT_CENTER);
        getNavigation().getRightIv().setImageResource(R.mipmap.torch_off);
        getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only requests a change; isLightOn flips later, in onTorchOn or
                // onTorchOff.
                if (isLightOn){
                    mDBV.setTorchOff();
                }else {
                    mDBV.setTorchOn();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDBV.setTorchListener(this);
        captureManager = new CaptureManager(this, mDBV);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the capture state so initializeFromIntent can restore it from savedInstanceState
        // when the activity is recreated.
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public void onTorchOn() {
        isLightOn = true;
        getNavigation().getRightIv().setImageResource(R.mipmap.torch_on);
    }

    @Override
    public void onTorchOff() {
        isLightOn = false;
        getNavigation().getRightIv().setImageResource(R.mipmap.torch_off);
    }

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

}
