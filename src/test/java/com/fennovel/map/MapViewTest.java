/*
 * Tests the Map wrapper inside a plain Robolectric activity. setUp builds the map view into a
 * FrameLayout, registers a ready callback and checks that both the map and the projection are
 * still empty, then measures and lays the container out at 480 by 800 and idles the main looper;
 * only after that has the callback fired and the map exists. The tests then move the camera and
 * check screen/map conversion, the fence radius in pixels at two zoom levels, and the thread and
 * text of the reverse geocode callback.
 */
package com.fennovel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.fennovel.app.common.MapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The map the screens draw on: ready only after its callback, screen/map conversions, the fence
 * radius in pixels, and the reverse geocode callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapViewTest {
    private Activity activity;
    private Map map;
    private boolean ready;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        map = new Map();
        View view = map.getMap(activity, container, null);
        // The callback only sets the ready flag, which setUp checks after layout and the looper
        // run.
        map.setOnMapReadyCallback(() -> ready = true);
        assertTrue(map.isNull());
        assertNull(map.getProjection().mProjection);
        // The map is checked as ready only after the container has a real size and the main looper
        // has run the work queued for it.
        container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ready);
        assertFalse(map.isNull());
        assertEquals(480, view.getWidth());
    }

    @Test
    public void projectionRoundTripAndCameraAtViewCentre() {
        MyLatLng beijing = new MyLatLng(39.915, 116.404);
        map.moveCamera(new MyCameraUpdate().newLatLngZoom(beijing, 15));
        MyProjection projection = map.getProjection();
        // With the camera on this point, it maps to the centre of the 480 by 800 view, i.e. (240,
        // 400).
        Point centre = projection.toScreenLocation(beijing);
        assertEquals(240, centre.x);
        assertEquals(400, centre.y);
        MyLatLng point = new MyLatLng(39.92, 116.41);
        MyLatLng back = projection.fromScreenLocation(projection.toScreenLocation(point));
        // within half a pixel at zoom 15
        assertEquals(point.latitude, back.latitude, 1e-5);
        assertEquals(point.longitude, back.longitude, 1e-5);
        // north is up, east is right
        Point p = projection.toScreenLocation(point);
        // The point lies north and east of the camera target (39.92 > 39.915, 116.41 > 116.404),
        // so it must be right of and above the centre.
        assertTrue(p.x > 240 && p.y < 400);
        MyLatLngBounds bounds = map.getLatLngBounds();
        assertTrue(bounds.mLatLngBounds.northeast.latitude > 39.915 && bounds.mLatLngBounds.southwest.latitude < 39.915);
    }

    @Test
    public void fenceRadiusInPixelsDoublesPerZoomStep() {
        MyLatLng centre = new MyLatLng(39.915, 116.404);
        map.moveCamera(new MyCameraUpdate().newLatLngZoom(centre, 15));
        int pixels = MapUtil.metersToEquatorPixels(map, centre, 500);
        assertTrue(pixels > 0);
        map.moveCamera(new MyCameraUpdate().zoomIn());
        assertEquals(16, map.getZoom(), 0);
        // One zoom step should double the pixel radius; the tolerance of 2 allows for integer
        // rounding, e.g. 40 pixels at zoom 15 accepts 78 to 82 at zoom 16.
        assertEquals(2 * pixels, MapUtil.metersToEquatorPixels(map, centre, 500), 2);
        // A Map that was never given a view or laid out yields 0 pixels.
        assertEquals(0, MapUtil.metersToEquatorPixels(new Map(), centre, 500));
    }

    @Test
    public void addressCallbackRunsOnMainThreadWithEmptyTextWhenNothingFound() throws InterruptedException {
        // One-element arrays let the lambda record its result and thread, since captured locals
        // must be effectively final.
        final String[] result = new String[1];
        final boolean[] onMain = new boolean[1];
        Map.getAddress(activity, new MyLatLng(39.915, 116.404), "zh_TW", address -> {
            result[0] = address;
            onMain[0] = Looper.myLooper() == Looper.getMainLooper();
        });
        // Polls for up to 500 × 10 ms, about 5 s, idling the main looper each time so the posted
        // callback can run, and stops as soon as a result arrives.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // When nothing is found the callback gets an empty string, not null, so callers can show
        // it directly.
        assertEquals("", result[0]);
        assertTrue(onMain[0]);
    }
}
