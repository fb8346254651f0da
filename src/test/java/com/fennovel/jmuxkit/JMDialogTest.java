package com.fennovel.jmuxkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.fennovel.jmuxkit.dialog.JMPromptDialog;

import org.junit.Test;

public class JMDialogTest extends JMExampleTestBase {

    @Test
    public void chooseDialogReturnsTheCityPickedOnLinkedWheels() {
        tap(a.findViewById(R.id.example_choose));
        View dialog = top();
        turn(dialog.findViewById(R.id.wheel_view_01), 1);
        turn(dialog.findViewById(R.id.wheel_view_02), 1);
        tapText(dialog, "OK");
        assertEquals("City: Seoul", a.result.getText().toString());
        assertFalse(a.chooseDialog.isAdded());
    }

    @Test
    public void listDialogReturnsThePickedItemAndCloses() {
        tap(a.findViewById(R.id.example_list));
        tapText(top(), "Take photo");
        assertEquals("Photo: Take photo", a.result.getText().toString());
        assertFalse(a.listDialog.isAdded());
    }

    @Test
    public void promptDialogInInputModeShowsTheInputAndClosesByItsIcon() {
        JMPromptDialog prompt = new JMPromptDialog(a).setShowType(4).setTitleStr("Rename")
                .setInputHintStr("New name").setCancelStr("Cancel").setConfirmStr("Save");
        prompt.show();
        idle();
        View dialog = top();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.input).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.hint).getVisibility());
        assertEquals("New name", ((EditText) dialog.findViewById(R.id.input)).getHint().toString());
        tap(dialog.findViewById(R.id.close_img));
        assertFalse(prompt.isAdded());
    }

    @Test
    public void listPopupReportsThePickedRowAndCloses() {
        tap(a.findViewById(R.id.example_popup));
        tapText(top(), "Last 7 days");
        assertEquals("Range: Last 7 days", a.result.getText().toString());
        assertFalse(a.popup.isShowing());
    }
}
