/*
 * Tests the geofence screen, opened from the Me tab through PlacesAlarmSteps. Each fence row has
 * an alarm switch whose state belongs to the current device, so picking another device, through
 * the header's device list or the in-screen picker, reloads the switches. A refused change shows
 * the reason and turns the switch back. Pulling the list down reloads it and keeps each device's
 * state, and swiping a row reveals its Delete button. One test replaces place-name lookup with
 * AlarmActivityTest.PlaceNames to check that an address arriving after its fence is deleted does
 * not land on the row that now shows another fence.
 */
package com.fennovel.app.modules.device;

import static com.fennovel.app.modules.device.PlacesAlarmSteps.drag;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.openFromMe;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.press;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.row;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.tap;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.tapRow;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Me tab -> Geofences: the fence list with its per-device alarm switch, device switch, refresh and swipe to delete. */
@RunWith(RobolectricTestRunner.class)
public class PlacesActivityTest {

    /**
     * Set by open at the start of each test; places is the activity whose views every helper
     * reads.
     */
    private AppHost host;
    private PlacesActivity places;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void switchesFenceAlarmPerDeviceRefreshesAndDeletes() throws Exception {
        open();
        // The first device starts with the Home alarm on and the School alarm off.
        assertTrue(alarmSwitch("Home").isChecked());
        assertFalse(alarmSwitch("School").isChecked());

        // the device header opens the device list for a result (101)
        places.findViewById(R.id.device_battery_layout).performClick();
        host.settle();
        tapRow(host.current(DeviceListActivity.class).findViewById(R.id.device_listview), "Lily");
        host.settle();
        host.current(PlacesActivity.class);
        assertEquals("Lily", ((TextView) places.findViewById(R.id.device_name_tv)).getText().toString());
        assertEquals("54%", ((TextView) places.findViewById(R.id.device_batteryView_tv)).getText().toString());
        assertFalse(alarmSwitch("Home").isChecked());
        // a finger on the switch reaches it (the row's Delete button stays hidden until a swipe)
        tap(alarmSwitch("School"));
        host.settle();
        assertTrue(alarmSwitch("School").isChecked());

        PullToRefreshListView refresh = places.findViewById(R.id.common_listview);
        // Dragging down from y 10 to y 400 at x 100 pulls the list and starts its refresh.
        drag(refresh, 100, 10, 100, 400);
        host.settle();
        assertTrue("School alarm kept for Lily after the reload", alarmSwitch("School").isChecked());

        View school = row(list(), "School");
        // Swipes right to left across the row, from 10 px inside its right edge to x 10, to reveal
        // Delete.
        drag(school, school.getWidth() - 10, 30, 10, 30);
        host.settle();
        tap(school.findViewById(R.id.tv_delete));
        host.settle();
        assertFalse(texts(list()).contains("School"));
        assertTrue(texts(list()).contains("Home"));
    }

    @Test
    public void refusedAlarmSwitchTurnsBackWithTheReason() throws Exception {
        open();
        // Grandpa Joe already has his one fence alarm (on Home): a second is refused with 5020
        press(alarmSwitch("School"));
        host.settle();
        assertTrue(ShadowToast.showedToast("The fence limit has been reached."));
        // The switch turns back only after a delay, so the main looper is run 500 ms ahead before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(alarmSwitch("School").isChecked());

        // Rex has expired: 5019
        pickDevice("Rex");
        press(alarmSwitch("School"));
        host.settle();
        assertEquals("The fence alarm could not be set", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(alarmSwitch("School").isChecked());

        // After leaving Geofences, the Me tab shows the device last picked here, so the pick
        // changes the app's current device.
        places.onBackPressed();
        host.settle();
        host.current(MainActivity.class);
        assertTrue("Me shows the device picked in Geofences", host.texts().contains("Rex"));
    }

    @Test
    @Config(shadows = AlarmActivityTest.PlaceNames.class)
    public void lateAddressOfADeletedFenceStaysOffTheRowNowShowingAnother() throws Exception {
        // The Home address comes late; the test deletes Home, changes held and settles.
        AlarmActivityTest.PlaceNames.held = 38.7369; // Home's address comes late
        open();
        View home = row(list(), "Home");
        drag(home, home.getWidth() - 10, 30, 10, 30);
        host.settle();
        tap(home.findViewById(R.id.tv_delete));
        host.settle();
        AlarmActivityTest.PlaceNames.held = Double.NaN;
        host.settle();
        assertFalse(texts(list()).contains("Home"));
        // School must keep its own text, here its coordinates with four decimals each, and not
        // Home's late address.
        assertEquals("Near 38.7480, -9.1530", ((TextView) row(list(), "School").findViewById(R.id.fence_address)).getText().toString());
    }

    private void open() throws Exception {
        host = openFromMe(R.id.mine_places_layout);
        places = host.current(PlacesActivity.class);
        // Every test starts on the first device, so the switch states checked first belong to it.
        assertEquals("Grandpa Joe", ((TextView) places.findViewById(R.id.device_name_tv)).getText().toString());
    }

    private ListView list() {
        return ((PullToRefreshListView) places.findViewById(R.id.common_listview)).getRefreshableView();
    }

    private Switch alarmSwitch(String fence) {
        // switch1 is the fence's alarm toggle inside its row. row throws an AssertionError when no
        // visible row shows that name.
        return row(list(), fence).findViewById(R.id.switch1);
    }

    /** The in-screen device picker: the arrow opens it, a device row makes that device the current one. */
    private void pickDevice(String name) throws Exception {
        places.findViewById(R.id.select_device).performClick();
        host.settle();
        tapRow(places.findViewById(R.id.device_listview), name);
        host.settle();
    }
}
