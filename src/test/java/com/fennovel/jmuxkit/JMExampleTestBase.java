package com.fennovel.jmuxkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Opens the library's example screen for a test. Rx timers (click throttling, the code countdown) run on
 * {@link #time}, which a test moves forward. Native graphics: text is measured as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class JMExampleTestBase {
    final TestScheduler time = new TestScheduler();
    JMExampleActivity a;

    @Before
    public void openExample() {
        // Must be set before the activity is built, so that timers created during setup already
        // run on the test scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        a = Robolectric.buildActivity(JMExampleActivity.class).setup().get();
    }

    @After
    public void resetRx() {
        // Without this reset, the handler would stay in place for other test classes in the same
        // JVM.
        RxJavaPlugins.reset();
    }

    /** Taps a view, then lets the throttle window pass and the main thread run what the tap posted. */
    void tap(View v) {
        v.performClick();
        idle();
        // The first idle runs what the click posted; the second runs what the timers fire once the
        // 500 ms have passed.
        time.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
    }

    /** Taps the row that shows the text in the given window. */
    void tapText(View window, String text) {
        View v = find(window, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on screen");
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        tap(v);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window on top: the last dialog or pop-up opened. */
    static View top() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // Throws if no window is open; after setup there is always at least the activity's window.
        return views.get(views.size() - 1);
    }

    static View find(View v, String text) {
        // Only an exact match of the whole text counts. contentEquals also compares styled
        // CharSequences, and the first match in depth-first order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Drags a wheel up by the given number of rows (it shows five; the screen is tall enough for all). */
    static void turn(View wheel, int rows) {
        // The drag is one fifth of the height per row: a 500 px wheel with rows 1 gives dy 100. A
        // wheel showing another number of rows moves by a different amount.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, dy = rows * wheel.getHeight() / 5f;
        // The event times 0, 10 and 20 ms are fixed; moving y upward advances the wheel to later
        // items.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y - dy, 0));
        idle();
    }
}
