/*
 * Opens the alarm list from the Me tab through PlacesAlarmSteps, then drives it with pull
 * gestures: pullUp loads the next page and pullDown reloads page 1. A device picker switches whose
 * alarms are listed. The Geocoder shadow supplies place names so the detail screen can show an
 * address. The remaining tests stop the server or clear the session to check how a failed or
 * refused page is shown.
 */
package com.fennovel.app.modules.device;

import static com.fennovel.app.modules.device.PlacesAlarmSteps.assertCoversList;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.drag;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.openFromMe;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.phoneAt;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.tapRow;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Me tab -> Alarms: the paged alarm list of the selected device, and one alarm on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlarmActivityTest.PlaceNames.class)
public class AlarmActivityTest {

    /**
     * The phone's geocoding service, which Robolectric leaves empty: names a place by its coordinates. A lookup of
     * the latitude {@code held} answers only once it is set back to NaN, as a slow service answers late.
     */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        /**
         * Volatile so that a value set on one thread is seen by a lookup looping on another. At
         * NaN nothing blocks, because abs(lat - NaN) is NaN and NaN < 1e-6 is false.
         */
        static volatile double held = Double.NaN;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws InterruptedException {
            while (Math.abs(lat - held) < 1e-6) {
                Thread.sleep(10);
            }
            Address address = new Address(Locale.US);
            // For 38.74 and -9.145 the line reads "Near 38.7400, -9.1450", the text expected in
            // the detail test.
            address.setAddressLine(0, String.format(Locale.US, "Near %.4f, %.4f", lat, lng));
            return Collections.singletonList(address);
        }
    }

    private AppHost host;
    private AlarmActivity alarms;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void pagesAlarmsOfTheSelectedDevice() throws Exception {
        open();
        // Page 1 holds 10 alarms. The second page adds one, making 11; being short, it is the
        // last, so the next pull only shows "No more data".
        assertEquals(10, list().getCount());
        pullUp();
        assertEquals("the second page is added", 11, list().getCount());
        pullUp();
        assertEquals("No more data", ShadowToast.getTextOfLatestToast());
        pullDown();
        // Pulling down replaces the list with page 1 again: 10 rows, not 11.
        assertEquals("pulled down: page 1 again", 10, list().getCount());

        alarms.findViewById(R.id.select_device).performClick();
        host.settle();
        // Choosing another device reloads the list for that device alone, which has one alarm.
        tapRow(alarms.findViewById(R.id.device_listview), "Lily");
        host.settle();
        assertEquals("Lily", ((TextView) alarms.findViewById(R.id.device_name_tv)).getText().toString());
        assertEquals(1, list().getCount());
        assertTrue(texts(list()).contains("Fall"));
    }

    @Test
    public void showsOneAlarmWithAddressAndDistanceFromThePhone() throws Exception {
        open();
        // The phone is at 38.73, -9.15 and the alarm at 38.74, -9.145. That is 0.01° of latitude,
        // about 1.11 km, and 0.005° of longitude, about 0.43 km at this latitude. Together they
        // give about 1.19 km.
        phoneAt(host, 38.7300, -9.1500);
        tapRow(list(), "SOS");
        host.settle();
        host.current(AlarmDetailActivity.class);
        List<String> shown = host.texts();
        assertTrue(shown.toString(), shown.contains("SOS"));
        // Expects one text shaped as date, time and a word, separated by " | ".
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("\\d{4}-\\d\\d-\\d\\d \\| \\d\\d:\\d\\d:\\d\\d \\| \\w+")));
        assertTrue(shown.toString(), shown.contains("Near 38.7400, -9.1450"));
        assertTrue(shown.toString(), shown.contains("1.19km"));
    }

    @Test
    public void failedPageKeepsRowsFailedFirstPageShowsRetry() throws Exception {
        open();
        // With the server down, a failed later page keeps the 10 rows already shown and shows no
        // retry text.
        host.server.stop();
        pullUp();
        assertEquals(10, list().getCount());
        assertFalse(host.texts().contains("Network error. Tap to retry"));

        pullDown();
        // A failed first page instead shows the retry view, laid over the list.
        assertTrue(host.texts().contains("Network error. Tap to retry"));
        assertCoversList(host, alarms.findViewById(R.id.common_loadingview), list());
    }

    @Test
    public void refusedLaterPageSaysTheRequestFailed() throws Exception {
        open();
        // Ends the session so the server refuses the next request, and the screen must report a
        // failed request.
        OkHttp3Utils.clearSession(); // the session has ended: the server refuses the next page (405)
        pullUp();
        assertTrue(ShadowToast.showedToast("Request failed. Please try again."));
    }

    /**
     * Every test starts here, so host and alarms are set before tearDown runs. The device name
     * check confirms the default device is selected.
     */
    private void open() throws Exception {
        host = openFromMe(R.id.mine_alert_layout);
        alarms = host.current(AlarmActivity.class);
        assertEquals("Grandpa Joe", ((TextView) alarms.findViewById(R.id.device_name_tv)).getText().toString());
    }

    /**
     * The pull-to-refresh wrapper takes the drag gestures; list() is the ListView inside it, whose
     * count is the number of alarm rows.
     */
    private PullToRefreshListView refresh() {
        return alarms.findViewById(R.id.common_listview);
    }

    private ListView list() {
        return refresh().getRefreshableView();
    }

    /** Scrolls to the top of the list and pulls it down. */
    private void pullDown() throws Exception {
        // Scrolls to the first row first, since a pull down only refreshes from the top of the
        // list.
        list().setSelection(0);
        host.settle();
        // Drags from 10 px below the top to 10 px above the bottom of the wrapper, almost its full
        // height.
        drag(refresh(), 100, 10, 100, refresh().getHeight() - 10);
        host.settle();
    }

    /** Scrolls to the end of the list and pulls it up. */
    private void pullUp() throws Exception {
        // Scrolls to the last row so the upward drag reaches the end of the list and asks for the
        // next page.
        list().setSelection(list().getCount() - 1);
        host.settle();
        View view = refresh();
        drag(view, 100, view.getHeight() - 10, 100, 10);
        host.settle();
    }
}
