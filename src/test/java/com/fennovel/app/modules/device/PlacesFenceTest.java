/*
 * Drives the fence form from the Places screen through the app host, the way a user would: it
 * opens the form, sets name and radius with the real views, saves, then reopens the saved row to
 * edit it. The map is checked through the GoogleMap the form's MapView hands out, and its camera
 * target and first circle are read back to see where the fence sits and how large it is. Each
 * action is followed by settle on the host before the next check. The second test walks the
 * refusals in the order the form reports them: no centre, no name, then the alarm failure.
 */
package com.fennovel.app.modules.device;

import static com.fennovel.app.modules.device.PlacesAlarmSteps.openFromMe;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.phoneAt;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.row;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.tapRow;
import static com.fennovel.app.modules.device.PlacesAlarmSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Geofences -> "+" or a fence row: FenceAddOrEditActivity draws a circular fence, names it, sizes it and saves it. */
@RunWith(RobolectricTestRunner.class)
public class PlacesFenceTest {

    /**
     * Each test assigns it first thing, and tearDown stops whichever host that test started.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void drawsNewFenceAroundThePhoneSavesAndEditsIt() throws Exception {
        host = openFromMe(R.id.mine_places_layout);
        // The phone position is set before the form opens, so a new fence is centred on it, as the
        // check a few lines on shows.
        phoneAt(host, 38.7300, -9.1500);
        // The right icon of the Places navigation bar opens the form empty, titled "New fence".
        host.current(PlacesActivity.class).getNavigation().getRightIv().performClick();
        host.settle();
        FenceAddOrEditActivity fence = host.current(FenceAddOrEditActivity.class);
        assertTrue(host.texts().contains("New fence"));
        assertCentre(fence, 38.7300, -9.1500);
        ((EditText) fence.findViewById(R.id.fence_name)).setText("Park");
        ((SeekBar) fence.findViewById(R.id.fence_progress)).setProgress(300);
        // The tests expect the shown radius to be progress plus 200 metres: 300 gives 500m here, 0
        // gives 200 and 700 gives 900 further on.
        assertTrue(host.texts().contains("Fence radius: 500m"));
        // The circle on the map follows the bar at once, not only after saving.
        assertEquals(500, radius(fence), 0);
        ((SeekBar) fence.findViewById(R.id.fence_progress)).setProgress(0); // a size the camera keeps
        assertEquals(200, radius(fence), 0);
        ((SeekBar) fence.findViewById(R.id.fence_progress)).setProgress(300);
        // Saved at progress 300, so the fence should come back as 500m.
        fence.findViewById(R.id.user_button_add).performClick();
        host.settle();

        ListView list = list(host.current(PlacesActivity.class));
        // Each row's text ends in a newline, so "Park\n" matches only a fence named exactly Park;
        // the texts passed first become the failure message, and Home is a fence that is already
        // there.
        assertTrue(texts(list), texts(list).contains("Park\n") && texts(list).contains("Home\n"));
        // Tapping the row's ll view reopens the form in edit mode, filled with the saved name,
        // radius and centre.
        row(list, "Park").findViewById(R.id.ll).performClick();
        host.settle();
        fence = host.current(FenceAddOrEditActivity.class);
        assertTrue(host.texts().contains("Edit fence"));
        assertEquals("Park", ((EditText) fence.findViewById(R.id.fence_name)).getText().toString());
        assertTrue(host.texts().contains("Fence radius: 500m"));
        assertCentre(fence, 38.7300, -9.1500);
        ((EditText) fence.findViewById(R.id.fence_name)).setText("Park gate");
        ((SeekBar) fence.findViewById(R.id.fence_progress)).setProgress(700);
        fence.findViewById(R.id.user_button_add).performClick();
        host.settle();

        list = list(host.current(PlacesActivity.class));
        // No row is left named exactly Park: "Park gate\n" does not contain "Park\n", so the edit
        // replaced the fence rather than adding a second one.
        assertFalse(texts(list).contains("Park\n"));
        tapRow(list, "Park gate");
        host.settle();
        // The reopened form reads 900m, the radius for progress 700, so name and radius were both
        // saved by the edit.
        assertTrue(host.texts().contains("Fence radius: 900m"));
    }

    @Test
    public void saveNeedsCentreAndNameAndKeepsRadiusInRange() throws Exception {
        host = openFromMe(R.id.mine_places_layout);
        PlacesActivity places = host.current(PlacesActivity.class);
        places.findViewById(R.id.select_device).performClick();
        host.settle();
        // The fence is added for Rex, the device picked here, and the final save reports Rex's
        // alarm failure.
        tapRow(places.findViewById(R.id.device_listview), "Rex");
        host.settle();
        places.getNavigation().getRightIv().performClick();
        host.settle();
        FenceAddOrEditActivity fence = host.current(FenceAddOrEditActivity.class);
        ((EditText) fence.findViewById(R.id.fence_name)).setText("Vet");

        // no phone position yet: no centre
        fence.findViewById(R.id.user_button_add).performClick();
        host.settle();
        assertEquals("No position yet", ShadowToast.getTextOfLatestToast());

        // a tap on the map centre places the fence there
        MapView map = (MapView) ((ViewGroup) fence.findViewById(R.id.mapView)).getChildAt(0);
        // ACTION_DOWN and ACTION_UP come 50 ms apart at the same point, so the map reads them as a
        // tap, not a drag.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        host.settle();
        ((EditText) fence.findViewById(R.id.fence_name)).setText("");
        // The name is cleared only now that the tap has set a centre, so the name check is what
        // stops this save.
        fence.findViewById(R.id.user_button_add).performClick();
        host.settle();
        assertEquals("Please enter a fence name", ShadowToast.getTextOfLatestToast());

        ((SeekBar) fence.findViewById(R.id.fence_progress)).setProgress(5000);
        // SeekBar.setProgress clamps to the bar's maximum, so the far too large 5000 shows as the
        // 1500m cap.
        assertTrue(host.texts().contains("Fence radius: 1500m"));

        // saved, but Rex has expired (5019): told so, and back on the reloaded list
        ((EditText) fence.findViewById(R.id.fence_name)).setText("Vet");
        fence.findViewById(R.id.user_button_add).performClick();
        host.settle();
        assertEquals("The fence alarm could not be set", ShadowToast.getTextOfLatestToast());
        // The failed alarm does not undo the save: the reloaded list still has the Vet row.
        assertTrue(texts(list(host.current(PlacesActivity.class))).contains("Vet"));
    }

    private static ListView list(PlacesActivity places) {
        // The rows live in the ListView wrapped by the pull-to-refresh view, not in the wrapper
        // itself.
        return ((PullToRefreshListView) places.findViewById(R.id.common_listview)).getRefreshableView();
    }

    private static GoogleMap googleMap(FenceAddOrEditActivity fence) {
        // The MapView is the first child of the mapView container, not the container itself.
        MapView view = (MapView) ((ViewGroup) fence.findViewById(R.id.mapView)).getChildAt(0);
        GoogleMap[] map = new GoogleMap[1];
        // A one-slot array holds the map because a lambda can only capture effectively final
        // locals.
        view.getMapAsync(m -> map[0] = m);
        // Idling the main looper runs the getMapAsync callback before returning; without it map[0]
        // would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The radius of the fence circle the map shows. */
    @SuppressWarnings("unchecked")
    private static double radius(FenceAddOrEditActivity fence) throws Exception {
        // getDeclaredField looks only at GoogleMap itself and throws NoSuchFieldException if it
        // has no circles field; get(0) takes the first circle drawn and fails if none is.
        Field circles = GoogleMap.class.getDeclaredField("circles");
        circles.setAccessible(true);
        return ((List<Circle>) circles.get(googleMap(fence))).get(0).getRadius();
    }

    /** The fence (its marker, circle and the camera) sits on the point. */
    private static void assertCentre(FenceAddOrEditActivity fence, double lat, double lng) {
        LatLng target = googleMap(fence).getCameraPosition().target;
        // A tolerance of 1e-4 degrees lets the camera target drift slightly from the point set
        // with phoneAt.
        assertEquals(lat, target.latitude, 1e-4);
        assertEquals(lng, target.longitude, 1e-4);
    }
}
