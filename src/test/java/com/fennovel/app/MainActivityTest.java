package com.fennovel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.device.AlarmActivity;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.device.MineFragment;
import com.fennovel.app.modules.device.MonitorFragment;
import com.fennovel.app.modules.device.TripsFragment;
import com.fennovel.app.modules.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** Main screen jobs: tabs, double back exit, permission requests, JPush tags, the alarm push pop-up and its notification. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One SOS alarm push as JSON. Its point lies 0.0031° north (≈345 m) and 0.0023° west (≈200 m
     * at this latitude) of the phone fix used in the pop-up test, about 399 m in a straight line,
     * shown there as 0.40km.
     */
    private static final String SOS_PUSH = "{\"imei\":\"358240051111110\",\"statusName\":\"sos\",\"type\":\"1\","
            + "\"devName\":\"Grandpa Joe\",\"pushTime\":\"2024-05-01 10:00:00\",\"lat\":\"38.7400\",\"lng\":\"-9.1450\"}";

    private AppHost host;

    /**
     * Destroys the activities still held, marks the app as exited and stops the server, so nothing
     * carries into the next test.
     */
    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Clicks each bottom tab and checks that only its fragment is visible; the last tab is home,
     * so the walk also returns to the first screen.
     */
    @Test
    public void tabsSwitchTheirFragments() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        MainActivity main = host.current(MainActivity.class);
        assertShown(main, HomeFragment.class);
        int[] tabs = {R.id.main_rb_trips, R.id.main_rb_monitor, R.id.main_rb_me, R.id.main_rb_home};
        Class<?>[] fragments = {TripsFragment.class, MonitorFragment.class, MineFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            host.settle();
            assertShown(main, fragments[i]);
        }
        // The monitor tab must show its title, the call action and the device name used in
        // SOS_PUSH; describe() lists the screen's texts if the check fails.
        main.findViewById(R.id.main_rb_monitor).performClick();
        host.settle();
        assertTrue(host.describe(), host.texts().containsAll(List.of("Monitor", "Call", "Grandpa Joe")));
    }

    /**
     * Login sets exactly one JPush tag and leaves push running; logging out from the mine tab
     * clears the tags and stops push.
     */
    @Test
    public void pushTagFollowsTheLogin() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        MainActivity main = host.current(MainActivity.class);
        assertEquals(Collections.singleton("1001_1"), jpushTags());
        assertFalse(JPushInterface.isPushStopped(host.app));

        main.findViewById(R.id.main_rb_me).performClick();
        host.settle();
        main.findViewById(R.id.user_button_exit_login).performClick();
        // Confirms the exit with the right-hand button of the dialog the exit button has just
        // shown, before any settle.
        ShadowDialog.getLatestDialog().findViewById(R.id.views_wb_right).performClick();
        host.settle();
        host.current(LoginActivity.class);
        assertTrue(jpushTags().isEmpty());
        assertTrue(JPushInterface.isPushStopped(host.app));
    }

    /**
     * The first back only warns with a toast, and the second finishes the screen and clears the
     * user. A later push, once tapped, must pass through SplashActivity and end logged in on
     * AlarmActivity for the pushed IMEI.
     */
    @Test
    public void doubleBackExitsAndALaterPushOpensAlarmsThroughSplash() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        MainActivity main = host.current(MainActivity.class);
        back(main);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        assertNull(GlobalData.getUser());
        assertFalse(SharedPre.getInstance(main).getAppstatus());
        host.settle();

        JPushInterface.deliverMessage(host.app, "SOS", SOS_PUSH);
        host.settle();
        Intent open = tapNotification();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        host.settle();
        Activity alarms = host.current(AlarmActivity.class);
        assertEquals("358240051111110", alarms.getIntent().getStringExtra("imei"));
        assertTrue(GlobalData.isLogin());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void alarmPushShowsPopUpAndItsNotificationOpensAlarms() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        MainActivity main = host.current(MainActivity.class);

        // The main screen asks for storage; allowed. My location on the map asks for location; allowed.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionDialog.answer(main, true)[0]);
        // Tapping the my-location button is what triggers the location permission request;
        // granting it lets the simulated fix reach the app.
        main.findViewById(R.id.id_location).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, PermissionDialog.answer(main, true)[0]);
        phoneAt(38.7369, -9.1427);
        // Waits until the stored position matches the fix to within 1e-6 degrees, or until 1.5 s
        // pass with no change.
        host.settle(() -> Math.abs(GlobalData.getLatLng().latitude - 38.7369) < 1e-6, 1500);
        assertEquals(38.7369, GlobalData.getLatLng().latitude, 1e-6);

        JPushInterface.deliverMessage(host.app, "SOS", SOS_PUSH);
        host.settle();
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        assertEquals("Grandpa Joe", text(popUp, R.id.device_name_tv));
        assertEquals("Sos", text(popUp, R.id.alert_type));
        assertEquals("0.40km", text(popUp, R.id.distance));
        assertEquals("No position", text(popUp, R.id.device_address));
        // Besides the dialog, the main screen shows its alert prompt, which must hide again once
        // the alarm is opened.
        assertEquals(View.VISIBLE, main.findViewById(R.id.alert_prompt).getVisibility());
        assertTrue(GlobalData.isPush);

        // MainActivity rests on top here, so the tap goes through onNewIntent; it must still open
        // AlarmActivity, cancel the notification and dismiss the pop-up.
        Intent open = tapNotification();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        host.settle();
        Activity alarms = host.current(AlarmActivity.class);
        assertEquals("358240051111110", alarms.getIntent().getStringExtra("imei"));
        assertTrue(notifications().isEmpty());
        assertFalse(popUp.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.alert_prompt).getVisibility());
    }

    /**
     * A denial shows a message naming the permission; its positive button opens the app's settings
     * page with request code 2. Coming back cancelled asks for the same permissions again, and the
     * negative button then finishes the screen and clears the user.
     */
    @Test
    public void deniedStoragePermissionOffersSettingsOrExit() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        MainActivity main = host.current(MainActivity.class);

        String[] asked = PermissionDialog.answer(main, false);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please allow these permissions: " + Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(2, settings.requestCode);
        // Plays a return from the settings page with nothing changed.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        // Back from the settings the app asks again; denied again, the person leaves.
        assertArrayEquals(asked, PermissionDialog.answer(main, false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertNull(GlobalData.getUser());
    }

    /**
     * Storage is asked first, then location; granting location registers a listener, which exiting
     * by double back before any fix arrives must remove.
     */
    @Test
    public void locationIsAskedAfterStorageAndReleasedOnExit() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        MainActivity main = host.current(MainActivity.class);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionDialog.answer(main, true)[0]);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, PermissionDialog.answer(main, true)[0]);
        LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // No fix before the person leaves: the screen's request for updates goes with it.
        back(main);
        back(main);
        host.settle();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Each fragment the manager holds must be visible exactly when its class is the expected one;
     * fragments never added are not checked.
     */
    private static void assertShown(MainActivity main, Class<?> shown) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertEquals(f.getClass().getSimpleName(), f.getClass() == shown, f.isVisible());
        }
    }

    /**
     * Sends only the key-down event; the tests expect a press to take effect on that event alone.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Builds a GPS fix stamped with the current wall and elapsed-realtime clocks, and delivers it
     * to the listeners registered with the shadowed LocationManager.
     */
    private void phoneAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Taps the one notification as Android would: MainActivity is singleTask, so an intent for it while it rests
     * on top reaches the running instance through onNewIntent; any other target is started.
     */
    private Intent tapNotification() throws Exception {
        // Exactly one notification must be showing, and its intent must carry msg_click set to
        // true.
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        PendingIntent content = shown.get(0).contentIntent;
        Intent intent = shadowOf(content).getSavedIntent();
        assertTrue(intent.getBooleanExtra("msg_click", false));
        if (host.current() instanceof MainActivity
                && MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
            ((MainActivity) host.current()).onNewIntent(intent);
        } else {
            // Sending the PendingIntent records an app-level start, which AppHost.step opens when
            // the caller settles.
            content.send();
        }
        return intent;
    }

    /**
     * Reads JPushInterface's private static sTags by reflection and returns that set itself, not a
     * copy; the unchecked cast assumes it holds strings.
     */
    @SuppressWarnings("unchecked")
    private static java.util.Set<String> jpushTags() throws Exception {
        Field tags = JPushInterface.class.getDeclaredField("sTags");
        tags.setAccessible(true);
        return (java.util.Set<String>) tags.get(null);
    }
}
