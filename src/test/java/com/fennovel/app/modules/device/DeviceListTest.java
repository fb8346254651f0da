/*
 * Drives the app under Robolectric to check both device lists: the Me tab's My devices screen,
 * which opens the tapped device's info and makes it current, and the DeviceListActivity picker
 * that the alarm and places screens open and return from. Both tests call meTab first, which
 * starts and logs in a fresh AppHost that tearDown stops; pick and settleOn rely on that host
 * already existing.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device lists: My devices (Me tab) and the picker alarms and places start for a result. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Assigned by meTab at the start of each test and stopped after it in tearDown.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void myDevicesOpensThePickedDevice() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.device_list_layout).performClick();
        RecyclerView rows = settleOn(MineDeviceListActivity.class).findViewById(R.id.device_list_recycler);
        // The recycler is filled after the screen opens, so the test waits for three rows instead
        // of asserting at once.
        host.settle(() -> rows.getChildCount() == 3, 1500);
        assertEquals(3, rows.getChildCount());
        assertTrue(host.describe(), host.texts().containsAll(java.util.Arrays.asList("Grandpa Joe", "Lily", "Rex")));

        // Index 1 is the second row; tapping it must open that device's info and store its IMEI
        // both as the global current device and as the saved default.
        rows.getChildAt(1).findViewById(R.id.device_layout).performClick();
        host.settle();
        host.current(MineInfoActivity.class);
        assertTrue(host.describe(), host.texts().contains("Lily"));
        assertEquals("358240051111128", GlobalData.getDevice().imei);
        assertEquals("358240051111128", SharedPre.getInstance(host.app).getDefDeviceIMEI());
    }

    @Test
    public void alarmsAndPlacesTakeTheDevicePickedFromTheList() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.mine_alert_layout).performClick();
        // pick chooses row 1 in the picker and returns the name the alarm screen then shows, so
        // the choice must travel back to the caller.
        assertEquals("Lily", pick(settleOn(AlarmActivity.class), 1));
        // Going back returns to the same MainActivity, so the places entry is tapped on the
        // instance captured by meTab.
        host.current().onBackPressed();
        host.settle();

        main.findViewById(R.id.mine_places_layout).performClick();
        assertEquals("Rex", pick(settleOn(PlacesActivity.class), 2));
    }

    /** Taps the device header, picks the row in DeviceListActivity, returns the name the caller then shows. */
    private String pick(Activity caller, int row) throws Exception {
        caller.findViewById(R.id.device_battery_layout).performClick();
        ListView devices = settleOn(DeviceListActivity.class).findViewById(R.id.device_listview);
        // performItemClick needs a row view; getView builds one for that row, and the row index is
        // passed as both position and id.
        devices.performItemClick(devices.getAdapter().getView(row, null, devices), row, row);
        host.settle();
        // Identity check: the picker must finish back into the very caller instance, not a new
        // copy of that screen.
        assertTrue(host.current() == caller);
        return ((TextView) caller.findViewById(R.id.device_name_tv)).getText().toString();
    }

    /** Settles until the app rests on that screen (or nothing more happens) and returns it. */
    private <T extends Activity> T settleOn(Class<T> screen) throws Exception {
        // The wait ends as soon as the current activity is an instance of the requested class, or
        // when the 1500 limit runs out.
        host.settle(() -> screen.isInstance(host.current()), 1500);
        return host.current(screen);
    }

    private MainActivity meTab() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        MainActivity main = host.current(MainActivity.class);
        main.findViewById(R.id.main_rb_me).performClick();
        host.settle();
        return main;
    }
}
