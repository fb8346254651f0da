/*
 * Static conversions from dp and sp to pixels, using the display metrics of the application or of
 * a given context.
 */
package com.fennovel.jmsmartutils.system;

import android.content.Context;

import com.fennovel.jmsmartutils.Utils;

public class JMScreen {

    /**
     * 屏幕宽度（px）
     */
    public static int getWidth() {
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getHeight() {
        return Utils.getApp().getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px. Negative values are truncated toward zero
        // instead.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dpValue) {
        return dp2px(Utils.getApp(), dpValue);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font scale: 14 sp at 3.0 gives 42 + 0.5 = 42.5, which
        // becomes 42 px.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int sp2px(float spValue) {
        return sp2px(Utils.getApp(), spValue);
    }
}
