// Stand-in for the JPush client API (cn.jpush.android.api.JPushInterface), not served by any registry. There is
// no push service here: it keeps the registration (stopped flag, alias, tags) in this process, answers the
// tag/alias setters with success (0) on the main thread, and clears notifications through NotificationManager.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static boolean sDebug;
    private static boolean sStopped;
    private static String sAlias;
    private static Set<String> sTags = new HashSet<String>();

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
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
