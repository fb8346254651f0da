/*
 * Exercises the Home tab's HomeFragment after a demo login: which device is current and drawn on
 * the map, how the swipe banner and popup switcher change it and save its IMEI as the default, the
 * repeated refetch while Home shows, warnings for an expired device, the zoom, map type, traffic
 * and my-location buttons, and the move to DeviceAddActivity once every device is unbound. Every
 * test calls loginDemo first, which starts the host and finds the fragment by its class-name tag.
 * Map state comes from the static HomeFragment.mMap, and marker and circle lists are read from
 * GoogleMap's private fields by reflection.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.PermissionDialog;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Home tab jobs: the current device on the map, banner and switcher, polling, warnings, map controls, my location. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private AppHost host;
    /**
     * main and home are captured once in loginDemo and reused by the helpers; screens reached
     * later are fetched through host.current instead.
     */
    private MainActivity main;
    private HomeFragment home;

    @After
    public void tearDown() {
        host.stop();
    }

    private void loginDemo() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        main = host.current(MainActivity.class);
        // The fragment is looked up with its class name as the tag, and the cast assumes that tag
        // holds a HomeFragment.
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
    }

    @Test
    public void mapShowsTheCurrentDeviceAndTheSwitcherChangesIt() throws Exception {
        loginDemo();
        // Right after login the first device is current, with its battery and motion status text
        // on screen.
        assertTrue(host.describe(), host.texts().containsAll(List.of("Grandpa Joe", "86%", "Moving")));
        assertDeviceOnMap(GlobalData.getDevice(), 0);

        // One swipe makes the second device current and saves its IMEI as the default; its
        // accuracy circle is then expected at radius 75 instead of 0.
        swipeBanner();
        assertEquals("358240051111128", SharedPre.getInstance(main).getDefDeviceIMEI());
        assertEquals("Lily", GlobalData.getDevice().deviceName);
        assertTrue(host.describe(), host.texts().containsAll(List.of("Lily", "54%", "Stopped")));
        assertDeviceOnMap(GlobalData.getDevice(), 75);

        // Row 0 of the switcher opened from the select_device header brings the first device back,
        // default IMEI included.
        pick(R.id.select_device, 0);
        assertEquals("Grandpa Joe", GlobalData.getDevice().deviceName);
        assertEquals("358240051111110", SharedPre.getInstance(main).getDefDeviceIMEI());
        assertDeviceOnMap(GlobalData.getDevice(), 0);

        // While Home is shown the device detail is fetched again about every 10 s.
        Device shown = GlobalData.getDevice();
        // The predicate compares references, so the wait ends only when a new Device object
        // replaces the shown one; the 15000 limit exceeds the 10 s cycle, and the IMEI check then
        // shows the refetch kept the same device.
        host.settle(() -> GlobalData.getDevice() != shown, 15000);
        assertNotSame(shown, GlobalData.getDevice());
        assertEquals("358240051111110", GlobalData.getDevice().imei);
    }

    @Test
    public void expiredDeviceWarnsOnSwitchAndOnItsBanner() throws Exception {
        loginDemo();
        // Here the switcher is opened from the device name; row 2 is the expired device, which
        // still becomes current but raises a toast and shows as offline.
        pick(R.id.device_name_tv, 2);
        assertEquals("Rex", GlobalData.getDevice().deviceName);
        assertEquals("The device is not active or has expired", ShadowToast.getTextOfLatestToast());
        assertDeviceOnMap(GlobalData.getDevice(), 50);
        assertTrue(host.describe(), host.texts().contains("Offline"));

        // The BannerLayout under R.id.recycler holds its RecyclerView as the first child; adapter
        // position 2 is the expired device's item.
        RecyclerView banner = (RecyclerView) ((ViewGroup) main.findViewById(R.id.recycler)).getChildAt(0);
        View rex = banner.findViewHolderForAdapterPosition(2).itemView;
        // Tapping the item body only warns, while tapping its image still opens the device info
        // with that device passed as the devicebean extra.
        rex.performClick();
        assertEquals("This device has expired", ShadowToast.getTextOfLatestToast());
        rex.findViewById(R.id.image).performClick();
        host.settle();
        Activity detail = host.current(MineInfoActivity.class);
        assertEquals("358240051111136", ((Device) detail.getIntent().getSerializableExtra("devicebean")).imei);
    }

    @Test
    public void mapControlsAndMyLocation() throws Exception {
        loginDemo();
        GoogleMap map = HomeFragment.mMap.getMainMap();
        View zoomIn = main.findViewById(R.id.id_zoom_in), zoomOut = main.findViewById(R.id.id_zoom_out);
        assertEquals(View.VISIBLE, zoomIn.getVisibility());
        float zoom = map.getCameraPosition().zoom;
        zoomIn.performClick();
        // Each zoom button moves the camera by exactly one level.
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 1e-3);
        zoomOut.performClick();
        // Two zoom-outs from one above the start must land on the map's minimum zoom, where
        // zoom-out is disabled until a zoom-in enables it again.
        zoomOut.performClick();
        assertEquals(map.getMinZoomLevel(), map.getCameraPosition().zoom, 1e-3);
        assertFalse(zoomOut.isEnabled());
        zoomIn.performClick();
        assertTrue(zoomOut.isEnabled());

        // The map-type button switches between satellite and normal, and the traffic button
        // switches the traffic layer on and off.
        main.findViewById(R.id.id_change).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        main.findViewById(R.id.id_change).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        main.findViewById(R.id.id_traffic).performClick();
        assertTrue(map.isTrafficEnabled());
        main.findViewById(R.id.id_traffic).performClick();
        assertFalse(map.isTrafficEnabled());

        // My location: asks for the permission and finds the phone; a tap centres on it, the next on the device.
        PermissionDialog.answer(main, true);
        main.findViewById(R.id.id_location).performClick();
        // answer returns an array whose first entry must be fine location, the permission this tap
        // asked for.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, PermissionDialog.answer(main, true)[0]);
        // The fake phone fix goes in through the location manager; the wait ends once the app's
        // stored phone position has the new latitude.
        phoneAt(38.70, -9.20);
        host.settle(() -> Math.abs(GlobalData.getLatLng().latitude - 38.70) < 1e-6, 1500);
        Thread.sleep(600); // taps less than 500 ms apart are ignored
        // After the fix, taps alternate: the first centres the camera on the phone, the next on
        // the current device's coordinates.
        main.findViewById(R.id.id_location).performClick();
        assertCamera(38.70, -9.20);
        Thread.sleep(600);
        main.findViewById(R.id.id_location).performClick();
        Device device = GlobalData.getDevice();
        assertCamera(Double.parseDouble(device.lat), Double.parseDouble(device.lng));

        // The alert switch on Home leads to the alarm screen.
        main.findViewById(R.id.alert_switch).performClick();
        host.settle();
        host.current(AlarmActivity.class);
    }

    @Test
    public void withoutDevicesHomeAsksToAddOne() throws Exception {
        loginDemo();
        // Three passes unbind the three devices one by one: each opens the current device's info
        // from the Home header, unbinds it and confirms with the dialog's right button.
        for (int left = 3; left > 0; left--) {
            host.current(MainActivity.class).findViewById(R.id.device_person_icon).performClick();
            host.settle();
            Activity detail = host.current(MineInfoActivity.class);
            detail.findViewById(R.id.user_button_unbind).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.views_wb_right).performClick();
            host.settle();
        }
        Activity add = host.current(DeviceAddActivity.class);
        // The extra defaults to true here, so the assert passes only if the app set show to false
        // explicitly.
        assertFalse(add.getIntent().getBooleanExtra("show", true));
        assertEquals(View.VISIBLE, add.findViewById(R.id.user_button_exit_login).getVisibility());
    }

    @Test
    @Config(shadows = AlarmActivityTest.PlaceNames.class)
    public void lateAddressOfAnUnboundDeviceStaysOffTheBannerItemNowShowingAnother() throws Exception {
        loginDemo();
        AlarmActivityTest.PlaceNames.held = 38.748; // Lily's address comes late
        // The swipe makes the second device current, so it is the one unbound below.
        swipeBanner();
        main.findViewById(R.id.device_person_icon).performClick();
        host.settle();
        host.current(MineInfoActivity.class).findViewById(R.id.user_button_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_wb_right).performClick();
        host.settle();
        // With the second device gone, the third becomes current.
        assertEquals("Rex", GlobalData.getDevice().deviceName);
        // held goes back to NaN before settling so the delayed lookup can complete; position 1 now
        // belongs to the third device and must keep its own address text.
        AlarmActivityTest.PlaceNames.held = Double.NaN;
        host.settle();
        RecyclerView banner = (RecyclerView) ((ViewGroup) main.findViewById(R.id.recycler)).getChildAt(0);
        View rex = banner.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Near 38.7223, -9.1393", ((TextView) rex.findViewById(R.id.device_address)).getText().toString());
    }

    /** Drags the device banner one page to the left, as a finger does. */
    private void swipeBanner() throws Exception {
        RecyclerView banner = (RecyclerView) ((ViewGroup) main.findViewById(R.id.recycler)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Touch points are fractions of the banner width: down at 90%, ten moves of 8% each 10 ms
        // apart, reaching 90 - 80 = 10%, then up there at 110 ms.
        float y = banner.getHeight() / 2f, w = banner.getWidth();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            banner.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
        }
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Idling the main looper for a second lets the scroll that follows the release run before
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.settle();
    }

    /** Opens the device switcher from the header view and picks a row. */
    private void pick(int opener, int row) throws Exception {
        main.findViewById(opener).performClick();
        host.settle();
        // mListPopWindow is read straight off the fragment; it must show three devices and close
        // once a row is picked.
        assertTrue(home.mListPopWindow.isShowing());
        ListView list = home.mListPopWindow.getContentView().findViewById(R.id.views_device_pop_list);
        assertEquals(3, list.getCount());
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        host.settle();
        assertFalse(home.mListPopWindow.isShowing());
    }

    /** One device marker at the device's position, the camera on it, and the accuracy circle of its fix type. */
    private void assertDeviceOnMap(Device device, double accuracy) throws Exception {
        LatLng at = new LatLng(Double.parseDouble(device.lat), Double.parseDouble(device.lng));
        List<Marker> markers = overlays("markers");
        // Exactly one marker and one circle may exist, so a device switch must replace the old
        // overlays rather than add to them.
        assertEquals(1, markers.size());
        assertEquals(at.latitude, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(at.longitude, markers.get(0).getPosition().longitude, 1e-6);
        List<Circle> circles = overlays("circles");
        assertEquals(1, circles.size());
        // The circle radius must equal the value given within 1e-6: 0, 75 or 50 in these tests.
        assertEquals(accuracy, circles.get(0).getRadius(), 1e-6);
        assertCamera(at.latitude, at.longitude);
    }

    private static void assertCamera(double lat, double lng) {
        LatLng target = HomeFragment.mMap.getMainMap().getCameraPosition().target;
        // Camera checks allow 1e-3 degrees, looser than the 1e-6 used for marker positions.
        assertEquals(lat, target.latitude, 1e-3);
        assertEquals(lng, target.longitude, 1e-3);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> overlays(String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if GoogleMap has no field of that name,
        // failing the test.
        Field field = GoogleMap.class.getDeclaredField(name);
        field.setAccessible(true);
        return (List<T>) field.get(HomeFragment.mMap.getMainMap());
    }

    private void phoneAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Android treats a Location without time and elapsed realtime as incomplete, so both are
        // filled with current values.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }
}
