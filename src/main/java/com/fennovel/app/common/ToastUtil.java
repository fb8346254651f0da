package com.fennovel.app.common;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast reused for every message. A duration of 0 or 1 is a Toast.LENGTH_* constant; larger
 * values are milliseconds (2000 and up show long).
 */
public class ToastUtil {
    private static Toast mToast;

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration) {
        show(context, msg == null ? "" : msg, duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    private static void show(Context context, CharSequence text, int duration) {
        // Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1, so 0 and 1 pass straight through. 3000
        // gives long and 1500 short. Negative values also pass through unchanged.
        int length = duration <= Toast.LENGTH_LONG ? duration
                : (duration >= 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (mToast != null) {
            // Cancelling the previous toast makes a new message replace it instead of queueing
            // behind it.
            mToast.cancel();
        }
        // The application context keeps the static toast from holding an activity.
        mToast = Toast.makeText(context.getApplicationContext(), text, length);
        mToast.show();
    }
}
