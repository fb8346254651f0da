/*
 * Checks the compound input widgets on the example activity a, using the base class's tap and idle
 * helpers and its clock, time. Each test finds a widget by id, changes its text or taps a part of
 * it, then checks enabled state, visibility, text or how the text is transformed. One check builds
 * a JMSearchLayout from an attribute set that lacks its colour attribute.
 */
package com.fennovel.jmuxkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.jmuxkit.widget.compound.JMBoardLayout;
import com.fennovel.jmuxkit.widget.compound.JMCodeLayout;
import com.fennovel.jmuxkit.widget.compound.JMOperateShowLayout;
import com.fennovel.jmuxkit.widget.compound.JMPwdLayout;
import com.fennovel.jmuxkit.widget.compound.JMSearchLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

public class JMCompoundLayoutTest extends JMExampleTestBase {

    @Test
    public void codeLayoutOffersTheCodeForAnElevenDigitPhoneAndCountsDownAMinute() {
        JMCodeLayout code = a.findViewById(R.id.example_code);
        TextView getCode = code.findViewById(R.id.getCode);
        // Ten digits leave the button off, and the eleventh turns it on.
        code.getPhoneEt().setText("1380013800");
        assertFalse(getCode.isEnabled());
        code.getPhoneEt().setText("13800138000");
        assertTrue(getCode.isEnabled());

        tap(getCode);
        // Right after the tap the label reads 59s and the button is off.
        assertEquals("59s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // retyping the last digit mid-countdown does not offer a second code
        code.getPhoneEt().setText("1380013800");
        code.getPhoneEt().setText("13800138000");
        assertFalse(getCode.isEnabled());
        // A full 60 s on the clock, followed by idle, ends the countdown and brings back the label
        // and the button.
        time.advanceTimeBy(60, TimeUnit.SECONDS);
        idle();
        assertEquals("Get code", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void pwdLayoutShowsAndMasksThePassword() {
        JMPwdLayout pwd = a.findViewById(R.id.example_pwd);
        CheckBox show = pwd.findViewById(R.id.showPwd);
        pwd.getPwdEt().setText("secret");
        assertTrue(pwd.getPwdEt().getTransformationMethod() instanceof PasswordTransformationMethod);

        show.performClick();
        assertTrue(pwd.getPwdEt().getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // Showing the password puts the cursor after its six characters.
        assertEquals(6, pwd.getPwdEt().getSelectionEnd());
        show.performClick();
        assertTrue(pwd.getPwdEt().getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void searchLayoutOffersClearingOnlyWhileThereIsText() {
        JMSearchLayout search = a.findViewById(R.id.example_search);
        EditText text = search.findViewById(R.id.et_search);
        View clear = search.findViewById(R.id.close_layout);
        assertEquals(View.GONE, clear.getVisibility());
        text.setText("GT06");
        // Any text shows the clear control, and clearing hides it again.
        assertEquals(View.VISIBLE, clear.getVisibility());

        tap(clear);
        assertEquals("", text.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        // a right-hand text without its colour attribute is still drawn
        JMSearchLayout plain = new JMSearchLayout(a, Robolectric.buildAttributeSet().addAttribute(R.attr.JMSearchRightText, "Cancel").build());
        // An alpha of 255 is fully opaque.
        assertEquals(255, Color.alpha(plain.getCancenlTv().getCurrentTextColor()));
    }

    @Test
    public void operateShowLayoutEditsItsValueOrShowsItsSwitch() {
        JMOperateShowLayout row = a.findViewById(R.id.example_operate_input);
        // Whitespace alone counts as empty, so the delete control stays hidden.
        row.getInput().setText("   ");
        assertEquals(View.GONE, row.getDelInputText().getVisibility());
        row.getInput().setText("My car");
        assertEquals(View.VISIBLE, row.getDelInputText().getVisibility());
        tap(row.getDelInputText());
        assertEquals("", row.getInput().getText().toString());

        // Tapping the track view focuses the input and raises the soft keyboard.
        tap(row.findViewById(R.id.track_view));
        assertTrue(row.getInput().hasFocus());
        assertTrue(shadowOf(a.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        JMOperateShowLayout switchRow = a.findViewById(R.id.example_operate_switch);
        // The switch variant shows its switch and hides the input.
        assertEquals(View.VISIBLE, switchRow.getSwitchButton().getVisibility());
        assertEquals(View.GONE, switchRow.getInput().getVisibility());
    }

    @Test
    public void boardLayoutCountsTheTextUpToItsLimit() {
        JMBoardLayout board = a.findViewById(R.id.example_board);
        // " Battery drains " is 16 characters with its spaces; the counter reads 14, so leading
        // and trailing spaces are not counted.
        board.getBoardEt().setText(" Battery drains ");
        assertEquals("14/30", board.getInputMaxTv().getText().toString());
        // 40 characters are cut to the limit of 30, and the counter shows 30/30.
        board.getBoardEt().setText("x".repeat(40));
        assertEquals(30, board.getBoardEt().length());
        assertEquals("30/30", board.getInputMaxTv().getText().toString());
    }
}
