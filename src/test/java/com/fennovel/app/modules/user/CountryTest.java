/*
 * Tests the region picker reached from the register page of a fresh start: the list of 12 regions,
 * jumps from the letter side bar, server searches run from the keyboard's search action, and how a
 * pick is shown. openPicker starts the app and taps through login and register to reach the
 * picker, and touchLetter turns a letter into a tap on its band of the side bar. The checks read
 * the names of the rows laid out on screen, so they see only visible rows.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.views.SideBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The region picker as registration opens it (page 1): the A-Z index, search and a pick (RegisterTest covers cancel and the return). */
@RunWith(RobolectricTestRunner.class)
public class CountryTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private CountryActivity openPicker() throws Exception {
        host = AppHost.start();
        // The password-labelled view on login is the one that opens registration.
        host.current(LoginActivity.class).findViewById(R.id.user_register_password).performClick();
        host.settle();
        host.current(RegisterActivity.class).findViewById(R.id.register_region).performClick();
        host.settle();
        return host.current(CountryActivity.class);
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, so this gives the visible names in screen order.
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.country_name)).getText().toString());
        }
        return out;
    }

    private void touchLetter(SideBar bar, String letter) throws Exception {
        // The code takes the bar as 26 equal bands, A to Z, and taps the middle of one: "C" is
        // index 2, so y = height × 2.5 / 26.
        float y = bar.getHeight() * ((letter.charAt(0) - 'A') + 0.5f) / 26f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        host.settle();
    }

    @Test
    public void searchIndexAndPick() throws Exception {
        CountryActivity picker = openPicker();
        RecyclerView list = picker.findViewById(R.id.country_list);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Australia", names(list).get(0));

        SideBar bar = picker.findViewById(R.id.sidebar);
        touchLetter(bar, "U");
        assertTrue(names(list).contains("United States"));
        touchLetter(bar, "C");
        // "C" scrolls the list so Canada, at index 2, is the first row on screen.
        assertEquals(2, layout.findFirstVisibleItemPosition());
        assertEquals("Canada", names(list).get(0));

        TextView search = picker.findViewById(R.id.country_search);
        search.setText("+1"); // an area code: the "+" reaches the server as typed
        // The search runs from the editor's search action, as from the keyboard, not while typing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        assertEquals(List.of("Canada", "United States"), names(list));
        search.setText("united");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        // A word search keeps both names starting with "united".
        assertEquals(List.of("United Kingdom", "United States"), names(list));

        list.getChildAt(1).performClick();
        list.getChildAt(1).performClick(); // a second tap before the list's next layout
        host.settle();
        // Two taps on the same row leave it picked, not toggled off; only that row shows the
        // check, and the right button is enabled.
        assertTrue(list.getChildAt(1).findViewById(R.id.country_choose).isShown());
        assertFalse(list.getChildAt(0).findViewById(R.id.country_choose).isShown());
        assertTrue(picker.getNavigation().getRightButton().isEnabled());

        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        // An empty search brings back all 12 regions.
        assertEquals(12, list.getAdapter().getItemCount());
        // the pick stays on United States, not on the row at its old place
        assertFalse(list.getChildAt(1).findViewById(R.id.country_choose).isShown());
        touchLetter(bar, "U");
        // Jumping to "U" brings United States on screen, and its own row, found by name, carries
        // the check.
        assertTrue(list.getChildAt(names(list).indexOf("United States")).findViewById(R.id.country_choose).isShown());
    }
}
