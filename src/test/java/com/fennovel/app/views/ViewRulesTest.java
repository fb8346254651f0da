/*
 * Drives three custom views with synthetic touch events and checks what they report. touch moves a
 * private clock forward 100 ms per event and dispatches a MotionEvent at the given point, layout
 * measures and places a view at an exact size, and settle runs the main looper in 16 ms steps
 * while calling computeScroll so scroll animations can finish. The tests cover the SideBar letter
 * index, SwipeListLayout opening and closing, and PullToRefreshListView refreshing according to
 * its mode.
 */
package com.fennovel.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The touch rules the country index, the geofence rows and the paged lists rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Event clock; each touch moves it forward, so events in a gesture are 100 ms apart.
     */
    private long time = SystemClock.uptimeMillis();

    private void touch(View v, int action, float x, float y) {
        time += 100;
        // The down time is always 1000 ms before the event time, so it moves along with each
        // event.
        MotionEvent e = MotionEvent.obtain(time - 1000, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Handed back to the MotionEvent pool once it has been dispatched.
        e.recycle();
    }

    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void sideBarReportsEachLetterUnderTheFingerOnce() {
        SideBar bar = new SideBar(ctx, null);
        layout(bar, 30, 260); // 10 px a letter
        List<String> picked = new ArrayList<>();
        bar.setOnSelectIndexItemListener(picked::add);
        // With 10 px a letter, y 5 is in A and 15 and 18 are both in B, so B is reported once; 255
        // is in Z, and 900, below the bar, adds nothing new after Z. The fresh down at -20, above
        // the top, reports A again.
        touch(bar, MotionEvent.ACTION_DOWN, 15, 5);
        touch(bar, MotionEvent.ACTION_MOVE, 15, 15);
        touch(bar, MotionEvent.ACTION_MOVE, 15, 18);
        touch(bar, MotionEvent.ACTION_MOVE, 15, 255);
        touch(bar, MotionEvent.ACTION_MOVE, 15, 900);
        touch(bar, MotionEvent.ACTION_UP, 15, 900);
        touch(bar, MotionEvent.ACTION_DOWN, 15, -20);
        assertEquals(List.of("A", "B", "Z", "A"), picked);
    }

    @Test
    public void swipeListLayoutOpensOnALeftSwipeAndReportsStatusChanges() {
        SwipeListLayout row = new SwipeListLayout(ctx, null);
        // The first child, 80 wide, is the button the row uncovers; the second, 300 wide, is the
        // item that slides left by that width.
        row.addView(new Button(ctx), new FrameLayout.LayoutParams(80, 60));
        View item = new LinearLayout(ctx);
        row.addView(item, new FrameLayout.LayoutParams(300, 60));
        FrameLayout list = new FrameLayout(ctx);
        list.addView(row);
        layout(list, 300, 60);
        List<Object> events = new ArrayList<>();
        row.setOnSwipeStatusListener(new SwipeListLayout.OnSwipeStatusListener() {
            public void onStatusChanged(SwipeListLayout.Status status) { events.add(status); }
            public void onStartCloseAnimation() { events.add("closing"); }
            public void onStartOpenAnimation() { events.add("opening"); }
        });

        // setStatus without animation moves the item at once; setting Open twice reports one Open,
        // so listeners hear changes and not repeats.
        row.setStatus(SwipeListLayout.Status.Open, false);
        assertEquals(-80, item.getLeft());
        row.setStatus(SwipeListLayout.Status.Open, false);
        row.setStatus(SwipeListLayout.Status.Close, false);
        assertEquals(0, item.getLeft());
        assertEquals(List.of(SwipeListLayout.Status.Open, SwipeListLayout.Status.Close), events);

        // A slow drag short of half the delete button springs back; past half it opens.
        events.clear();
        // A 15 px drag, under half of the 80 px button, springs back and reports closing.
        touch(row, MotionEvent.ACTION_DOWN, 200, 30);
        touch(row, MotionEvent.ACTION_MOVE, 185, 30);
        touch(row, MotionEvent.ACTION_MOVE, 185, 30);
        touch(row, MotionEvent.ACTION_MOVE, 185, 30);
        touch(row, MotionEvent.ACTION_UP, 185, 30);
        settle(row);
        touch(row, MotionEvent.ACTION_DOWN, 200, 30);
        // Six moves of 10 px take the finger from 200 to 140, a 60 px drag past half of 80, so the
        // row opens and reports opening and then Open.
        for (int x = 190; x >= 140; x -= 10) touch(row, MotionEvent.ACTION_MOVE, x, 30);
        touch(row, MotionEvent.ACTION_UP, 140, 30);
        settle(row);
        assertEquals(-80, item.getLeft());
        assertEquals(List.of("closing", "opening", SwipeListLayout.Status.Open), events);
    }

    private static void settle(View v) {
        // 100 frames of 16 ms, 1.6 s in all; computeScroll is called by hand because nothing draws
        // the view.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            v.computeScroll();
        }
    }

    @Test
    public void pullToRefreshRefreshesFromTheEndsItsModeAllows() {
        PullToRefreshListView view = new PullToRefreshListView(ctx, null);
        layout(view, 300, 600);
        List<Boolean> refreshes = new ArrayList<>();
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                refreshes.add(refreshView.isHeaderShown());
            }
        });

        // The listener records isHeaderShown, so true marks a refresh from the start and false one
        // from the end.
        pull(view, 100, 500); // down: the default mode pulls from the start
        pull(view, 500, 100); // up: refused while refreshing
        view.onRefreshComplete();
        pull(view, 500, 100); // up: refused by the default mode
        view.setMode(PullToRefreshBase.Mode.BOTH);
        pull(view, 500, 100);
        view.onRefreshComplete();
        // A 30 px pull is too short to trigger a refresh.
        pull(view, 100, 130); // too short
        assertEquals(List.of(true, false), refreshes);

        view.setRefreshing(); // shows the header; the caller reloads itself
        assertTrue(view.isHeaderShown());
        // setRefreshing does not call the listener, so the count stays at two.
        assertEquals(2, refreshes.size());
    }

    private void pull(View v, int fromY, int toY) {
        touch(v, MotionEvent.ACTION_DOWN, 150, fromY);
        // Ten moves split the distance evenly, for example 100 to 500 in steps of 40 px.
        for (int i = 1; i <= 10; i++) touch(v, MotionEvent.ACTION_MOVE, 150, fromY + (toY - fromY) * i / 10f);
        touch(v, MotionEvent.ACTION_UP, 150, toY);
        // The view is laid out again after each gesture, so header or footer changes apply before
        // the next pull.
        layout(v, 300, 600);
    }
}
