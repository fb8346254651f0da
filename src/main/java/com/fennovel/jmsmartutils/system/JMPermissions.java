/*
 * Checks runtime permissions, opens this app's system details screen, and requests permissions
 * through RxPermissions from an activity or fragment. Both request overloads return early on a
 * null or empty array, then share requestEach. requestEach subscribes to one result per requested
 * permission and sorts each refused one into one of two lists. When the stream completes it calls
 * the listener once, with either all-granted or both lists. The checks and the settings launch
 * both go through the application context from Utils.getApp().
 */
package com.fennovel.jmsmartutils.system;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.fennovel.jmsmartutils.Utils;
import com.fennovel.jmsmartutils.controller.JMBaseRxActivity;
import com.fennovel.jmsmartutils.controller.JMBaseRxFragment;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class JMPermissions {

    /**
     * 是否获取了权限
     */
    public static boolean isGranted(final String... permissions) {
        // Every permission must pass, and the first refusal ends the loop; an empty array grants
        // trivially and returns true.
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断权限是否授权
     *
     * @param permission 权限名
     * @return {@code true}: 是<br>{@code false}: 否
     */
    private static boolean isGranted(final String permission) {
        // Below Android 6.0 (API 23) there are no runtime grants, so PermissionChecker is used.
        // From API 23 on, ContextCompat's result is compared with
        // PackageManager.PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PermissionChecker.checkSelfPermission(Utils.getApp(),
                    permission) == PermissionChecker.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(Utils.getApp(),
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 启动到应用详情界面
     */
    public static void launchAppDetailsSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:<name>" URI points the details screen at this app's own entry.
        intent.setData(Uri.parse("package:" + Utils.getApp().getPackageName()));

        // When the availability check fails, nothing is launched and the caller gets no signal.
        if (!JMActivityUtils.isIntentAvailable(intent)) {
            return;
        }

        // The start is made from the application context, not an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is added.
        Utils.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 在activity中请求一系列权限
     */
    public static void requestPermissions(JMBaseRxActivity activity, String[] permissions, OnRequestPermissionsListener
            listener) {
        // A null or empty request returns without calling the listener at all, so callers must not
        // wait for a callback in that case.
        if (permissions == null || permissions.length == 0) {
            return;
        }

        // The RxPermissions instance is bound to the given activity; the fragment overload below
        // binds it to the fragment instead.
        RxPermissions rxPermissions = new RxPermissions(activity);
        requestEach(rxPermissions, permissions, listener);
    }

    /**
     * 在fragment中请求一系列权限
     */
    public static void requestPermissions(JMBaseRxFragment fragment, String[] permissions, OnRequestPermissionsListener
            listener) {
        if (permissions == null || permissions.length == 0) {
            return;
        }

        RxPermissions rxPermissions = new RxPermissions(fragment);
        requestEach(rxPermissions, permissions, listener);
    }

    @SuppressLint("CheckResult")
    private static void requestEach(RxPermissions rxPermissions, String[] permissions, OnRequestPermissionsListener
            listener) {
        // requestEach emits one Permission per name and then completes, so onComplete sees the
        // outcome for the whole batch.
        rxPermissions
                .requestEach(permissions)
                .subscribe(new Observer<Permission>() {
                    //拒绝，但下次再询问
                    ArrayList<String> deniedPermissions;
                    //没有询问选项，禁止
                    ArrayList<String> deniedWithoutAskAgainPermissions;

                    // The lists are created here, before any onNext, so every request starts with
                    // empty results.
                    @Override
                    public void onSubscribe(Disposable d) {
                        deniedPermissions = new ArrayList<>();
                        deniedWithoutAskAgainPermissions = new ArrayList<>();
                    }

                    @Override
                    public void onNext(Permission permission) {
                        // A refused permission whose rationale flag is set can be asked for again.
                        // A refused one without the flag goes to the second list, and granted ones
                        // are not recorded. Example: CAMERA granted and LOCATION refused with
                        // rationale gives [LOCATION] and [], so onPermissionsDenied is called.
                        if (permission.shouldShowRequestPermissionRationale) {
                            deniedPermissions.add(permission.name);
                        } else if (!permission.granted) {
                            deniedWithoutAskAgainPermissions.add(permission.name);
                        }
                    }

                    // An error ends the stream without onComplete, so the listener gets no
                    // callback.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Only when both lists are empty is every permission granted. A null
                        // listener skips either callback.
                        if (deniedPermissions.isEmpty() && deniedWithoutAskAgainPermissions.isEmpty()) {
                            if (listener != null) {
                                listener.onAllPermissionsGranted();
                            }
                        } else {
                            if (listener != null) {
                                listener.onPermissionsDenied(deniedPermissions, deniedWithoutAskAgainPermissions);
                            }
                        }
                    }
                });
    }

    /**
     * 请求权限回调
     */
    public interface OnRequestPermissionsListener {

        /**
         * 当所有权限请求成功时调用
         */
        void onAllPermissionsGranted();

        /**
         * 当任何权限拒绝时调用
         *
         * @param deniedPermissions               拒绝，后续可以继续申请
         * @param deniedWithoutAskAgainPermissions 没有询问选项，禁止
         */
        void onPermissionsDenied(ArrayList<String> deniedPermissions, ArrayList<String> deniedWithoutAskAgainPermissions);
    }
}
