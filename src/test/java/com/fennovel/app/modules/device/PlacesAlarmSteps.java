package com.fennovel.app.modules.device;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.map.MyLatLng;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Steps a person takes on the places, alarm and trip screens: touches, drags, picks, and the phone's position fix. */
final class PlacesAlarmSteps {

    private PlacesAlarmSteps() {
    }

    /**
     * Starts the app with location allowed, logs in as demo and opens an entry of the Me tab. A new process has
     * no phone position yet.
     */
    static AppHost openFromMe(int entry) throws Exception {
        // Granted before start, so location needs no permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Resets the position held in GlobalData, so each start matches a new process.
        GlobalData.setLatLng(new MyLatLng(0, 0));
        AppHost host = AppHost.start();
        host.login("demo", "demo123");
        MainActivity main = host.current(MainActivity.class);
        main.findViewById(R.id.main_rb_me).performClick();
        host.settle();
        main.findViewById(entry).performClick();
        host.settle();
        return host;
    }

    /** The phone's GPS reports a position. */
    static void phoneAt(AppHost host, double lat, double lng) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamped with the current time, as a real fix would be.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        host.settle();
    }

    /** A finger put down, moved in steps and lifted. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Every event shares the down time t, so together they form one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart. For example, from (100, 10) to (100, 400) each step moves 39
            // px down.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // The lift comes at t + 220, 20 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * A finger's tap at the middle of the view, where it lies on the screen: the window decides who gets it. Then a
     * moment passes, as after any tap (a list runs its item click a moment after the finger lifts).
     */
    static void tap(View view) {
        int[] at = new int[2];
        // Window coordinates, because the events go to the root view and the window decides which
        // view gets them.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // A drag that does not move reads as a tap, with the finger down for 220 ms.
        drag(view.getRootView(), x, y, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The loading view over a list hides its rows (opaque) and takes their touches: a finger on a row opens nothing. */
    static void assertCoversList(AppHost host, View loading, ListView list) throws Exception {
        // The first child must be opaque, so the rows behind it cannot show through.
        assertTrue(((ViewGroup) loading).getChildAt(0).isOpaque());
        Activity screen = host.current();
        tap(list.getChildAt(0));
        host.settle();
        // Still on the same screen means the tap opened nothing.
        assertSame(host.describe(), screen, host.current());
    }

    /** A tap: the view is pressed while the click runs, as under a finger. */
    static void press(CompoundButton button) {
        button.setPressed(true);
        button.performClick();
        // Released right after, so the pressed state lasts only while the click runs.
        button.setPressed(false);
    }

    /** The visible row of the list that shows the text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The surrounding newlines make the match whole-line. "Home" does not match a row that
            // shows "Home office".
            if (("\n" + texts(list.getChildAt(i))).contains("\n" + text + "\n")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Taps the visible row of the list that shows the text. */
    static void tapRow(ListView list, String text) {
        View row = row(list, text);
        // The adapter position, which counts any header rows. The id comes from the same position.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The texts shown in a view and its children. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            // Each text ends with a newline, which row relies on to match whole lines.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
