// Stand-in for the JPush client API (cn.jpush.android.api.JPushInterface), not served by any registry. There is
// no push service here: it keeps the registration (stopped flag, alias, tags) in this process, answers the
// tag/alias setters with success (0) on the main thread, and clears notifications through NotificationManager.
// A push reaches the app through deliverMessage (called by a test or run in the push service's place).
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static boolean sDebug;
    private static boolean sStopped;
    private static String sAlias;
    private static Set<String> sTags = new HashSet<String>();

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        // Only logs; unlike JPush, no push service is started.
        if (sDebug) Log.d("JPush", "init");
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        sTags = new HashSet<String>(tags);
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        sTags = new HashSet<String>(tags);
        answer(callback);
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        sAlias = alias;
        answer(callback);
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** A custom message as the push service hands it over (none while stopped): a broadcast to this package's receivers. */
    public static void deliverMessage(Context context, String message, String extras) {
        if (sStopped) {
            return;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED).addCategory(context.getPackageName())
                .setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extras);
        context.sendBroadcast(intent);
    }

    /**
     * This stub always answers code 0 with the stored alias and tags, unlike JPush, which reports
     * its server's result and can give an error code.
     */
    private static void answer(final TagAliasCallback callback) {
        final String vAlias = sAlias;
        final Set<String> vTags = new HashSet<String>(sTags);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, vAlias, vTags);
            }
        });
    }
}
