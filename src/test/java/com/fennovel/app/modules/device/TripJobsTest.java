/*
 * Runs the Trips tab end to end against the seeded demo account: the app is started, logged in and
 * switched to the tab, then driven by real clicks and finger drags on the list, the week strip,
 * the month calendar and the device popup. openTrips keeps the tab's own root view, the
 * pull-to-refresh wrapper and its inner ListView in fields, and the tests read rows and their
 * Segment items through these. The expected counts and days follow the seeded trips: 12 in all,
 * which TRIP_DAYS mirrors as day offsets. Touch input is built by hand in pull, and the small
 * static helpers find calendar cells by their hints or by position in the view tree.
 */
package com.fennovel.app.modules.device;

import static com.fennovel.app.modules.device.PlacesAlarmSteps.assertCoversList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.Track;
import com.fennovel.map.MyMarker;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

/**
 * Trip jobs of the Trips tab, run from the start as demo (default device Grandpa Joe, whose seeded trips are
 * one that began 12 minutes ago, then 1 day (2 trips), 3, 9, 20 (4 trips), 35, 70 and 140 days ago; the server
 * keeps raw positions 120 days).
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    /**
     * Day offsets of the seeded trips, newest first; days with several trips appear once, since
     * only whether a day has a trip is checked against them.
     */
    private static final int[] TRIP_DAYS = {0, -1, -3, -9, -20, -35, -70, -140};

    private AppHost host;
    /**
     * The activity found right after login, whose fragment manager openTrips uses to find the
     * Trips fragment.
     */
    private MainActivity main;
    /** The Trips tab's own views (the other tabs' headers use the same ids). */
    private View trips;
    /**
     * openTrips fills these, so every test calls it before using them.
     */
    private PullToRefreshListView pullView;
    private ListView list;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void tripListRefreshesLoadsTheNextPageAndEnds() throws Exception {
        openTrips();
        // today's trips; the loading view makes way for them (or says there are none)
        View loading = trips.findViewById(R.id.common_loadingview);
        // Either the list has rows and the loading view is gone, or the list is empty and the page
        // shows "No results"; host.describe() becomes the failure message.
        assertTrue(host.describe(), list.getCount() > 0 ? loading.getVisibility() == View.GONE : host.texts().contains("No results"));

        // A pull down refreshes and loads the first page, which holds 10 of the 12 seeded trips.
        pull(300);
        assertEquals(10, list.getCount());
        // Pulling up at the end adds the last page, the 2 oldest trips: 10 + 2 = 12.
        pullUpAtEnd();
        assertEquals(12, list.getCount());
        // The last row is the oldest trip, the one begun 140 days ago.
        assertTrue(segment(11).startTime.startsWith(LocalDate.now().minusDays(140).toString()));
        pullUpAtEnd();
        // A further pull up finds nothing left: the toast says so and the row count stays 12.
        assertEquals("No more data", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getCount());
    }

    @Test
    public void dayPickedInTheWeekStripListsThatDaysTrips() throws Exception {
        openTrips();
        View strip = trips.findViewById(R.id.lorizontal_calendar);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        TextView cell = dayCell(strip, yesterday);
        // days with trips in the last 6 months carry a dot
        assertEquals(View.VISIBLE, dot(cell).getVisibility());
        assertEquals(View.INVISIBLE, dot(dayCell(strip, LocalDate.now().minusDays(2))).getVisibility());

        cell.performClick();
        host.settle();
        int count = list.getCount();
        // At least two rows for yesterday's two trips; the 12-minute-old trip can add a third when
        // it began before midnight.
        assertTrue(count >= 2);
        for (int i = 0; i < count; i++) {
            assertTrue(segment(i).startTime.startsWith(yesterday.toString()));
        }
        assertTrue(host.describe(), host.texts().contains("Home") && host.texts().contains("Day centre"));
        // The header shows the year and the two-digit month of the picked day joined by a dot, so
        // month 3 reads as ".03".
        assertEquals(String.format("%d.%02d", yesterday.getYear(), yesterday.getMonthValue()),
                ((TextView) trips.findViewById(R.id.calendar_select_date)).getText().toString());

        // a blank cell, after the last day (or before the first), picks nothing: the day's trips stay
        ViewPager pager = strip.findViewById(R.id.calendar_viewpager);
        // Blank cells are looked for on the last page first, then on the first page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        host.settle();
        TextView blank = blankCell(strip);
        if (blank == null) {
            pager.setCurrentItem(0, false);
            host.settle();
            blank = blankCell(strip);
        }
        if (blank != null) { // none when the six months start on a Sunday and end on a Saturday
            blank.performClick();
            host.settle();
            assertEquals(count, list.getCount());
        }
    }

    @Test
    public void dayPickedInTheMonthCalendarComesBackToTrips() throws Exception {
        openTrips();
        trips.findViewById(R.id.calendar_select_date).performClick();
        host.settle();
        CalendarActivity calendar = host.current(CalendarActivity.class);
        assertTrue(host.texts().contains("Calendar"));
        // The latest dialog must be closed by the time the calendar shows; this fails with a
        // NullPointerException if no dialog was ever shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListView months = calendar.findViewById(R.id.calendar_list);
        assertEquals(6, months.getCount());

        LocalDate day = LocalDate.now().minusDays(9);
        YearMonth month = YearMonth.from(day);
        // The code takes index 5 as the current month and lower indexes as earlier months: a day 9
        // days ago in the previous month gives 5 - 1 = 4.
        months.setSelection(5 - (int) month.until(YearMonth.now(), java.time.temporal.ChronoUnit.MONTHS));
        host.settle();
        // Month titles read month/year with no zero padding, and only rows laid out on screen are
        // searched, which is why the selection comes first.
        View row = monthRow(months, month.getMonthValue() + "/" + month.getYear());
        // the days of that month with trips are marked, the others not
        List<Integer> marked = new ArrayList<>();
        TextView pick = null;
        for (TextView cell : textViews(row.findViewById(R.id.calendar_month_weeks))) {
            // A day with a trip reads as its number, a newline and a bullet, so it splits into two
            // parts; other days have one part.
            String[] text = cell.getText().toString().split("\n");
            if (text.length == 2 && text[1].equals("\u2022")) {
                marked.add(Integer.parseInt(text[0]));
            }
            // The cell whose first line is the day number is the one tapped later; if several
            // match, the last one wins.
            if (text[0].equals(String.valueOf(day.getDayOfMonth()))) {
                pick = cell;
            }
        }
        List<Integer> expected = new ArrayList<>();
        for (int offset : TRIP_DAYS) {
            // Offset 0 stands for the trip begun 12 minutes ago, so its day comes from now minus
            // 12 minutes: just after midnight that is yesterday.
            LocalDate d = offset == 0 ? LocalDateTime.now().minusMinutes(12).toLocalDate() : LocalDate.now().plusDays(offset);
            // Duplicate days are skipped, and inserting at the front turns the newest-first
            // offsets into ascending days: if today is the 15th, offsets 0, -1, -3 and -9 give [6,
            // 12, 14, 15], the order the cells are read in.
            if (YearMonth.from(d).equals(month) && !expected.contains(d.getDayOfMonth())) {
                expected.add(0, d.getDayOfMonth());
            }
        }
        assertEquals(expected, marked);

        pick.performClick();
        host.settle();
        host.current(MainActivity.class);
        // Only one seeded trip began 9 days ago, so the list holds exactly that one.
        assertEquals(1, list.getCount());
        assertTrue(segment(0).startTime.startsWith(day.toString()));
        assertEquals(String.format("%d.%02d", day.getYear(), day.getMonthValue()),
                ((TextView) trips.findViewById(R.id.calendar_select_date)).getText().toString());
    }

    @Test
    public void switchingDeviceReloadsHeaderTripsAndMarks() throws Exception {
        openTrips();
        trips.findViewById(R.id.device_name_tv).performClick();
        host.settle();
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        ListView devices = popup.getContentView().findViewById(R.id.views_device_pop_list);
        int lily = 0;
        // Walks the popup's items until the device named Lily; if Lily is absent the index runs
        // past the end and the cast or lookup fails.
        while (!"Lily".equals(((Device) devices.getItemAtPosition(lily)).deviceName)) {
            lily++;
        }
        // performItemClick with a null view still calls the list's item click listener with this
        // position and id.
        devices.performItemClick(null, lily, lily);
        host.settle();

        // Picking a device closes the popup, then the header shows that device's name and battery.
        assertFalse(popup.isShowing());
        assertEquals("Lily", ((TextView) trips.findViewById(R.id.device_name_tv)).getText().toString());
        assertEquals("54%", ((TextView) trips.findViewById(R.id.device_batteryView_tv)).getText().toString());
        // Lily has no trips: the list says so, over Grandpa Joe's trip, and no day is marked any more
        assertTrue(host.describe(), host.texts().contains("No results"));
        assertCoversList(host, trips.findViewById(R.id.common_loadingview), list);
        // Yesterday's dot, visible for Grandpa Joe, is hidden once Lily is picked.
        assertEquals(View.INVISIBLE, dot(dayCell(trips.findViewById(R.id.lorizontal_calendar), LocalDate.now().minusDays(1))).getVisibility());
    }

    @Test
    public void tripOpensWithItsTrackOnTheMap() throws Exception {
        openTrips();
        // A refresh first, so row 0 is the newest trip.
        pull(300);
        Segment trip = segment(0);
        // Row 0's on-screen child goes with the click, the view the adapter built for it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.settle();
        TrackDetailsActivity details = host.current(TrackDetailsActivity.class);
        List<String> texts = host.texts();
        // Distance is shown in kilometres with two decimals, so 1234.0 metres reads
        // "Distance:1.23km"; the times are the part of each timestamp after the space.
        assertTrue(host.describe(), texts.contains("Track")
                && texts.contains(String.format("Distance:%.2fkm", trip.distance / 1000))
                && texts.contains(trip.startTime.split(" ")[1]) && texts.contains(trip.endTime.split(" ")[1]));
        // the host has no geocoder service: both addresses say so, instead of waiting
        assertEquals(2, texts.stream().filter("No address"::equals).count());

        // Moving the main looper clock on by one second lets delayed work run before the track is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.settle();
        List<Track> track = field(details, "mTracks");
        List<MyMarker> markers = field(details, "mMarkers");
        // one point a minute from start to end, each a footprint on the map
        assertEquals(trip.runTimeSecond / 60 + 1, track.size());
        assertEquals(Double.parseDouble(trip.startLat), track.get(0).lat, 1e-6);
        // The first point sits on the trip's start and the last on its end, within 1e-6 degrees.
        assertEquals(Double.parseDouble(trip.endLng), track.get(track.size() - 1).lng, 1e-6);
        assertEquals(track.size(), markers.size());
        for (MyMarker marker : markers) {
            assertNotNull(marker.mMarker);
        }
    }

    @Test
    public void trackWithoutPointsAndUnreachableServerGiveTheAppsMessages() throws Exception {
        openTrips();
        pull(300);
        // Loads the second page, so position 11, the trip begun 140 days ago, is in the list; the
        // server keeps raw positions 120 days, so that trip has none.
        pullUpAtEnd();
        list.performItemClick(null, 11, 11);
        host.settle();
        TrackDetailsActivity details = host.current(TrackDetailsActivity.class);
        assertEquals("Not enough points to draw a track", ShadowToast.getTextOfLatestToast());
        assertTrue(((List<?>) field(details, "mMarkers")).isEmpty());

        details.onBackPressed();
        host.settle();
        host.current(MainActivity.class);
        host.server.stop();
        // Back at the top, so the next drag down is read as a refresh, not a scroll.
        list.setSelection(0);
        host.settle();
        pull(300);
        // With the server stopped the refresh fails, and the list offers a retry text.
        assertTrue(host.describe(), host.texts().contains("Network error. Tap to retry"));
    }

    @Test
    @Config(shadows = AlarmActivityTest.PlaceNames.class)
    public void rowsScrolledIntoViewOfflineShowNoAddressOfAnotherTrip() throws Exception {
        openTrips();
        pull(300);
        // A null active network makes the app see itself offline from here on.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int i = 0; i < 3; i++) { // past yesterday's 08:10 trip, whose addresses are stored
            // Each step scrolls by one list height.
            list.scrollListBy(list.getHeight());
            host.settle();
        }
        // Every row now on screen is checked, not just the first.
        for (int p = list.getFirstVisiblePosition(); p <= list.getLastVisiblePosition(); p++) {
            assertEquals("Getting address...", address(p, R.id.end_address));
            assertEquals("Getting address...", address(p, R.id.start_address));
        }
    }

    @Test
    @Config(shadows = AlarmActivityTest.PlaceNames.class)
    public void lateAddressStaysOffTheRowNowShowingAnotherTrip() throws Exception {
        openTrips();
        View strip = trips.findViewById(R.id.lorizontal_calendar);
        // the start address of yesterday's 17:30 trip comes late, after its row shows the trip of 3 days ago
        AlarmActivityTest.PlaceNames.held = 38.7223;
        dayCell(strip, LocalDate.now().minusDays(1)).performClick();
        host.settle();
        dayCell(strip, LocalDate.now().minusDays(3)).performClick();
        host.settle();
        AlarmActivityTest.PlaceNames.held = Double.NaN;
        host.settle();
        // Row 0 shows the trip of 3 days ago, and its start address is that trip's own.
        assertEquals("Near 38.7369, -9.1427", address(0, R.id.start_address));
    }

    private String address(int position, int id) {
        // The position becomes a child index by subtracting the first visible position, so only
        // rows on screen can be read.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    /** Start, log in as demo and open the Trips tab. */
    private void openTrips() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        main = host.current(MainActivity.class);
        main.findViewById(R.id.main_rb_trips).performClick();
        host.settle();
        // The Trips fragment is found by its class name used as tag; its root view keeps lookups
        // off the other tabs' views that share ids.
        trips = main.getSupportFragmentManager().findFragmentByTag(TripsFragment.class.getName()).getView();
        pullView = trips.findViewById(R.id.common_listview);
        list = pullView.getRefreshableView();
    }

    /** A finger drag over the trip list: dy > 0 pulls down, dy < 0 pulls up. */
    private void pull(float dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The drag runs from the middle of the view.
        float x = pullView.getWidth() / 2f, y = pullView.getHeight() / 2f;
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each a tenth further; with dy = 300 they go from y + 30 to y +
        // 300, then the finger lifts at 120 ms.
        for (int i = 1; i <= 10; i++) {
            pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        host.settle();
    }

    private void pullUpAtEnd() throws Exception {
        // Selecting the last row scrolls the list to its end, where a drag up asks for the next
        // page.
        list.setSelection(list.getCount() - 1);
        host.settle();
        pull(-300);
    }

    private Segment segment(int position) {
        return (Segment) list.getItemAtPosition(position);
    }

    /** The week strip's cell of a day (its hint is the day as "y-M-d"). */
    private static TextView dayCell(View strip, LocalDate day) {
        // The hint has no zero padding: day 5 of month 3 is year-3-5.
        String hint = day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
        for (TextView cell : textViews(strip)) {
            // Cells without a hint are skipped before the hint is compared.
            if (cell.getHint() != null && hint.equals(cell.getHint().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no cell for " + hint);
    }

    private static TextView blankCell(View strip) {
        for (TextView cell : textViews(strip)) {
            // Blank cells carry an empty hint, not a missing one.
            if (cell.getHint() != null && cell.getHint().length() == 0) {
                return cell;
            }
        }
        return null;
    }

    /** The dot under a week strip cell: same column, the page's third row. */
    private static View dot(TextView cell) {
        ViewGroup row = (ViewGroup) cell.getParent();
        // The cell's parent is a row, that row's parent holds the page's rows, child 2 is the dot
        // row, and the dot takes the cell's column index.
        return ((ViewGroup) ((ViewGroup) row.getParent()).getChildAt(2)).getChildAt(row.indexOfChild(cell));
    }

    private static View monthRow(ListView months, String title) {
        for (int i = 0; i < months.getChildCount(); i++) {
            View row = months.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.calendar_month_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("month " + title + " not shown");
    }

    private static List<TextView> textViews(View view) {
        List<TextView> out = new ArrayList<>();
        // TextView subclasses such as buttons count too; ViewGroups are walked depth first, so
        // cells come back in layout order.
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(textViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses; the unchecked
        // cast gives the caller's type and fails only where the value is used.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
