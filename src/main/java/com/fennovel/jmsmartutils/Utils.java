/*
 * Returns the process's Application by calling ActivityThread.currentApplication through
 * reflection and keeps the result in a static field. A reflection failure or a null result raises
 * IllegalStateException, and later calls return the stored object.
 */
package com.fennovel.jmsmartutils;

import android.annotation.SuppressLint;
import android.app.Application;

/**
 * 获取Application：无需初始化，首次调用时从 ActivityThread 取当前进程的 Application
 */
public class Utils {

    @SuppressLint("StaticFieldLeak")
    private static Application sApp;

    public static Application getApp() {
        if (sApp == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                sApp = (Application) app;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no Application in this process", e);
            }
            // A null result is thrown rather than stored, so a later call tries the lookup again.
            if (sApp == null) {
                throw new IllegalStateException("no Application in this process");
            }
        }
        return sApp;
    }
}
