/*
 * Checks the dialogs and popup on the example activity: choose dialogs with linked wheels, list
 * dialogs, a prompt dialog and a list popup. Each test opens one, either by tapping the activity's
 * example view or by building and showing it. It finds the dialog's view with top, acts on it with
 * turn, tapText or tap, then reads the activity's result text and checks that the dialog has
 * closed. DistrictDialog is a three-wheel JMBaseChooseDialog in which the second and third wheels
 * are derived from the row picked on the wheel before.
 */
package com.fennovel.jmuxkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.jmuxkit.dialog.JMBaseChooseDialog;
import com.fennovel.jmuxkit.dialog.JMListDialog;
import com.fennovel.jmuxkit.dialog.JMListDialogBean;
import com.fennovel.jmuxkit.dialog.JMPromptDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JMDialogTest extends JMExampleTestBase {

    @Test
    public void chooseDialogReturnsTheCityPickedOnLinkedWheels() {
        tap(a.findViewById(R.id.example_choose));
        View dialog = top();
        // Turning both wheels by one row must give Seoul in the activity's result.
        turn(dialog.findViewById(R.id.wheel_view_01), 1);
        turn(dialog.findViewById(R.id.wheel_view_02), 1);
        tapText(dialog, "OK");
        assertEquals("City: Seoul", a.result.getText().toString());
        assertFalse(a.chooseDialog.isAdded());
    }

    /** Region, city and district: moving the region rebuilds the cities and so the districts. */
    public static class DistrictDialog extends JMBaseChooseDialog<String, String, String> {
        static List<String> districts(String city) {
            // Only Berlin has three districts; any other city gets a single district made from its
            // name.
            return city.equals("Berlin") ? Arrays.asList("Mitte", "Pankow", "Spandau") : Arrays.asList(city + " centre");
        }

        public DistrictDialog(JMExampleActivity activity) { super(activity, 3, true); }
        protected String getAdapter01ItemStr(List<String> d, int i) { return d.get(i); }
        protected String getAdapter02ItemStr(List<String> d, int i) { return d.get(i); }
        protected String getAdapter03ItemStr(List<String> d, int i) { return d.get(i); }
        /**
         * Cities come from the picked region index; districts come from the city at the picked
         * index in the city list passed in.
         */
        protected List<String> getWheelData02(int i, List<String> d) { return JMExampleActivity.CITIES.get(i); }
        protected List<String> getWheelData03(int i, List<String> d) { return districts(d.get(i)); }
        protected void confirmClick(int i1, int i2, int i3) {
            ((JMExampleActivity) mActivity).show(districts(JMExampleActivity.CITIES.get(i1).get(i2)).get(i3));
            dismiss();
        }
    }

    @Test
    public void threeWheelChooseDialogRebuildsTheDistrictsWhenOnlyTheRegionMoves() {
        DistrictDialog choose = new DistrictDialog(a);
        choose.setWheelData01(JMExampleActivity.REGIONS);
        choose.setWheelData02(JMExampleActivity.CITIES.get(0));
        // The wheels start on region 0 with Berlin's districts.
        choose.setWheelData03(DistrictDialog.districts("Berlin"));
        choose.show();
        idle();
        View dialog = top();
        // After the region turns to 1, the expected Tokyo centre is that city's only district, so
        // the rebuilt third wheel ends on its single row even after being turned by 2.
        turn(dialog.findViewById(R.id.wheel_view_01), 1);
        turn(dialog.findViewById(R.id.wheel_view_03), 2);
        tapText(dialog, "OK");
        assertEquals("Tokyo centre", a.result.getText().toString());
    }

    @Test
    public void listDialogReturnsThePickedItemAndCloses() {
        tap(a.findViewById(R.id.example_list));
        tapText(top(), "Take photo");
        assertEquals("Photo: Take photo", a.result.getText().toString());
        assertFalse(a.listDialog.isAdded());
    }

    @Test
    public void twoLineListDialogRowsShowEitherTheTitleOrTheTextWithItsHint() {
        JMListDialog<String> list = new JMListDialog<>(a);
        List<JMListDialogBean<String>> items = new ArrayList<>();
        // Forty rows: the first twenty have no hint, and the rest have one.
        for (int i = 0; i < 40; i++) {
            JMListDialogBean<String> bean = new JMListDialogBean<>();
            bean.data = "Device " + i;
            bean.hint = i < 20 ? null : "Hint " + i;
            items.add(bean);
        }
        // Type 1 selects the two-line rows this test is about.
        list.setType(1);
        list.setList(items);
        list.show();
        idle();
        RecyclerView rows = top().findViewById(R.id.recycler_view);
        // Scrolls far down so the rows with hints are bound, and every row on screen must then
        // have its title gone.
        rows.scrollBy(0, 100000);
        idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(View.GONE, rows.getChildAt(i).findViewById(R.id.title).getVisibility());
        }
    }

    @Test
    public void promptDialogInInputModeShowsTheInputAndClosesByItsIcon() {
        // Show type 4 gives the input mode checked below: the input shown and the hint text
        // hidden.
        JMPromptDialog prompt = new JMPromptDialog(a).setShowType(4).setTitleStr("Rename")
                .setInputHintStr("New name").setCancelStr("Cancel").setConfirmStr("Save");
        prompt.show();
        idle();
        View dialog = top();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.input).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.hint).getVisibility());
        assertEquals("New name", ((EditText) dialog.findViewById(R.id.input)).getHint().toString());
        // The close icon dismisses the dialog without Cancel or Save.
        tap(dialog.findViewById(R.id.close_img));
        assertFalse(prompt.isAdded());
    }

    @Test
    public void listPopupReportsThePickedRowAndCloses() {
        tap(a.findViewById(R.id.example_popup));
        // Tapping a row reports its text and closes the popup.
        tapText(top(), "Last 7 days");
        assertEquals("Range: Last 7 days", a.result.getText().toString());
        assertFalse(a.popup.isShowing());
    }
}
