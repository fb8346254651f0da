/*
 * Static helper that asks the package manager whether any activity can handle an intent.
 */
package com.fennovel.jmsmartutils.system;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.fennovel.jmsmartutils.Utils;

public class JMActivityUtils {

    /**
     * 是否有Activity能处理该Intent
     */
    public static boolean isIntentAvailable(Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities in the DEFAULT category; an empty list gives
        // false.
        return !Utils.getApp().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
