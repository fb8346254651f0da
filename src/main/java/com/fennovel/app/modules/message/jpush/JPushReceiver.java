/*
 * Turns JPush broadcasts into in-app alarm events and, for custom messages, into system
 * notifications. onReceive drops broadcasts without extras and the registration-id broadcast,
 * parses the extras once with parse, then branches on the action. A custom message is posted and
 * shown by showNotification, a received notification is only posted, and an opened notification
 * starts the screen built by openIntent. openIntent serves both the tap on JPush's own
 * notification and the PendingIntent of this class's notification, so both deliver the same
 * extras.
 */
package com.fennovel.app.modules.message.jpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

/**
 * Alarm pushes. The push's extras (a JSON object with the NotifiPushModel fields) become a
 * NotifiPushModel, posted as an EventBusModel of type 3 whose flag and caller are this class's
 * name (MainActivity shows the alarm pop-up, AlarmActivity reloads). A custom message also gets a
 * notification here; a notification JPush showed itself only needs the event. Tapping either opens
 * MainActivity, or SplashActivity when logged out, with msg_model, msg_click and nid.
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";
    /**
     * Id of the channel that showNotification creates on Android 8 and later and that each
     * notification built here uses.
     */
    private static final String CHANNEL_ID = "alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        Log.d(TAG, "onReceive " + action);
        if (bundle == null) {
            return;
        }
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            return;
        }
        NotifiPushModel model = parse(bundle);
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            post(model);
            // The current time cut to an int serves as both notification id and PendingIntent
            // request code, so successive messages get separate notifications instead of replacing
            // one another.
            showNotification(context, model, (int) System.currentTimeMillis());
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            post(model);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            // The id of the tapped notification is passed on as nid; Bundle.getInt gives 0 if the
            // extras hold none.
            Intent open = openIntent(context, model, bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
            // A receiver's context is not an activity, so starting an activity from it needs a new
            // task.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        }
    }

    private NotifiPushModel parse(Bundle bundle) {
        NotifiPushModel model = null;
        try {
            // Gson returns null for a null or empty string and throws on malformed JSON; both
            // cases end in an empty model below, so callers never get null.
            model = new Gson().fromJson(bundle.getString(JPushInterface.EXTRA_EXTRA), NotifiPushModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (model == null) {
            model = new NotifiPushModel();
        }
        // The text falls back from the custom message body to the notification's alert text, then
        // to an empty string.
        if (TextUtils.isEmpty(model.message)) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            model.message = message != null ? message : bundle.getString(JPushInterface.EXTRA_ALERT, "");
        }
        return model;
    }

    private void post(NotifiPushModel model) {
        EventBusModel event = new EventBusModel(EventBusModel.TYPE_WARRING);
        event.flag = C.message.JUPSH_FLAG;
        event.caller = C.message.JUPSH_FLAG;
        event.notifiPushModel = model;
        EventBus.getDefault().post(event);
    }

    private Intent openIntent(Context context, NotifiPushModel model, int nid) {
        Intent intent = new Intent(context, GlobalData.isLogin() ? MainActivity.class : SplashActivity.class);
        intent.putExtra("msg_model", model);
        intent.putExtra("msg_click", true);
        intent.putExtra("nid", nid);
        return intent;
    }

    private void showNotification(Context context, NotifiPushModel model, int nid) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second channel, so this can run
            // for every message.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = openIntent(context, model, nid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With nid as request code each notification keeps its own PendingIntent;
        // FLAG_UPDATE_CURRENT on a shared code would overwrite an earlier notification's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nid, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Title is the device name, else the app name; text is the status name, else the message;
        // auto-cancel removes it once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TextUtils.isEmpty(model.devName) ? context.getString(R.string.app_name) : model.devName)
                .setContentText(TextUtils.isEmpty(model.statusName) ? model.message : model.statusName)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(nid, builder.build());
    }
}
