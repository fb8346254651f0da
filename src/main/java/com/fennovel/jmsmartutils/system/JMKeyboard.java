/*
 * Static helper that toggles the soft keyboard through the application's input method service.
 */
package com.fennovel.jmsmartutils.system;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.fennovel.jmsmartutils.Utils;

public class JMKeyboard {

    /**
     * 弹出软键盘，作用于当前获得焦点的输入框
     */
    public static void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) Utils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // This toggles rather than only shows: if the keyboard is already showing, the call can
        // hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
