/*
 * Finds the newest permission request the activity has started for a result, answers every
 * permission it names the same way, and delivers that answer back to the activity. Before
 * returning, it grants the names to the application when allowing. The request must already be
 * open when this is called. The scan drains the whole queue of intents started for a result, so
 * older entries, including older permission requests, are consumed and left unanswered.
 */
package com.fennovel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The person's answer to the runtime permission dialog an activity waits on, delivered as Android delivers it. */
public final class PermissionDialog {
    /**
     * Only intents started with this action are treated as a permission dialog; any other intent
     * in the queue is drained and ignored.
     */
    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private PermissionDialog() {
    }

    /** Answers the open request (allow or deny) and returns the permissions it asked for. */
    public static String[] answer(Activity activity, boolean allow) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult asked = null, next;
        // The loop keeps overwriting asked, so if two requests are queued only the last one is
        // answered.
        while ((next = shadow.getNextStartedActivityForResult()) != null) {
            if (ASK.equals(next.intent.getAction())) {
                asked = next;
            }
        }
        if (asked == null) {
            throw new AssertionError("no permission request open");
        }
        String[] names = asked.intent.getStringArrayExtra(NAMES);
        // One result per asked name, in the same order: two names allowed give
        // {PERMISSION_GRANTED, PERMISSION_GRANTED}.
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // The grant comes before receiveResult so that a permission check inside the
            // activity's callback already sees the granted state.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        // receiveResult looks up the request code by the intent that was started, so the original
        // asked.intent must be passed, not a copy.
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
        return names;
    }
}
