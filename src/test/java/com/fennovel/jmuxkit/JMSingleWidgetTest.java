/*
 * Checks single widgets on the example screen that the base class opens: switch toggling, the
 * colours of the plain, outlined and check buttons in each state, where the step indicator places
 * its circles, and the pull-down and add menus reporting a picked row. Colours are compared by
 * reading the fill of the drawable for the view's current state through background(). The menus
 * are opened with tap() and rows are picked with tapText(), which also move the Rx test clock past
 * the click throttle, so the listener's text is in the activity's result view when a test reads
 * it.
 */
package com.fennovel.jmuxkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennovel.jmuxkit.widget.single.JMButton;
import com.fennovel.jmuxkit.widget.single.JMCheckButton;
import com.fennovel.jmuxkit.widget.single.JMSwitchButton;
import com.fennovel.jmuxkit.widget.single.JMVerticalStepIndicatorView;
import com.fennovel.jmuxkit.widget.single.menu.JMPullDownMenu;

import org.junit.Test;

import java.util.List;

public class JMSingleWidgetTest extends JMExampleTestBase {

    /**
     * Resolves a colour resource through the activity, so the test expects the same value the
     * widgets get from it.
     */
    private int color(int id) {
        return ContextCompat.getColor(a, id);
    }

    /**
     * getCurrent() gives the drawable picked for the view's present state, so this follows
     * pressed, disabled or checked changes; a background of another drawable type fails the test
     * with a ClassCastException.
     */
    private static int background(View v) {
        return ((GradientDrawable) v.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void switchButtonTogglesOnTap() {
        JMSwitchButton button = a.findViewById(R.id.example_switch);
        assertFalse(button.isChecked());
        button.performClick();
        assertTrue(button.isChecked());
        button.performClick();
        assertFalse(button.isChecked());
    }

    @Test
    public void buttonDrawsItsPressedDisabledAndOutlinedStates() {
        JMButton button = a.findViewById(R.id.example_prompt);
        assertEquals(color(R.color.blue_normal), background(button));
        assertTrue(button.getPaint().isFakeBoldText());
        // Setting the pressed state changes the drawable state, so background() now reads the
        // pressed item.
        button.setPressed(true);
        assertEquals(color(R.color.blue_pressed), background(button));
        // Pressed is cleared before disabling, so only the disabled state decides the colour read
        // next.
        button.setPressed(false);
        button.setEnabled(false);
        assertEquals(color(R.color.blue_disabled), background(button));

        JMButton outlined = a.findViewById(R.id.example_add_menu);
        assertEquals(Color.WHITE, background(outlined));
        assertEquals(color(R.color.blue_normal), outlined.getCurrentTextColor());
    }

    @Test
    public void checkButtonColoursFollowItsCheckedState() {
        JMCheckButton check = a.findViewById(R.id.example_check);
        // The first click checks the button, which assumes it starts unchecked; the second click
        // returns it to the unchecked colours.
        check.performClick();
        assertEquals(color(R.color.blue_normal), background(check));
        assertEquals(Color.WHITE, check.getCurrentTextColor());
        check.performClick();
        assertEquals(color(R.color.uxkit_bg), background(check));
        assertEquals(color(R.color.title_1), check.getCurrentTextColor());
    }

    @Test
    public void stepIndicatorPlacesOneCirclePerStepFromTheBottom() {
        JMVerticalStepIndicatorView steps = a.findViewById(R.id.example_steps);
        List<Float> centres = steps.getCircleCenterPointPositionList();
        assertEquals(4, centres.size());
        // Index 0 is the bottom circle and the last index the top one; e.g. height 200 and radius
        // 10 give centres 190 and 10, and the 0.5 tolerance allows for float rounding.
        assertEquals(steps.getHeight() - steps.getCircleRadius(), centres.get(0), 0.5f);
        assertEquals(steps.getCircleRadius(), centres.get(3), 0.5f);

        // centres is the list fetched before setStepNum, so its size dropping to 3 shows the view
        // refills that same list; idle() lets the relayout posted by the change run first.
        steps.setStepNum(3);
        idle();
        assertEquals(3, centres.size());
        assertEquals(steps.getHeight() - steps.getCircleRadius(), centres.get(0), 0.5f);
        // The invalidation flag is cleared first, so wasInvalidated() reports only what
        // setComplectingPosition did.
        shadowOf(steps).clearWasInvalidated();
        steps.setComplectingPosition(2);
        assertTrue(shadowOf(steps).wasInvalidated());
    }

    @Test
    public void pullDownMenuReportsThePickedRowAndShowsItAsTitle() {
        JMPullDownMenu<?> menu = a.findViewById(R.id.example_pull_down);
        TextView title = menu.findViewById(R.id.title);
        assertEquals("Devices", title.getText().toString());
        // The list opens in a new window, which top() gives as the newest one.
        tap(menu.findViewById(R.id.lay));
        View list = top();
        // the layout checks row 0 (JMPullDownMenuItemIndexChcek)
        assertEquals("All devices", title.getText().toString());

        tapText(list, "GT06 car");
        assertEquals("Menu 1: GT06 car", a.result.getText().toString());
        assertEquals("GT06 car", title.getText().toString());
    }

    @Test
    public void addMenuReportsThePickedRowAndMarksIt() {
        tap(a.findViewById(R.id.example_add_menu));
        View menu = top();
        tapText(menu, "Scan QR code");
        assertEquals("Add menu 1", a.result.getText().toString());
        // The same row is found again by its text, and its check image is read from the row's
        // parent, because the mark sits next to the label rather than inside it.
        ImageView mark = ((View) find(menu, "Scan QR code").getParent()).findViewById(R.id.img);
        assertEquals(R.drawable.icon_uxkit_check, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }
}
