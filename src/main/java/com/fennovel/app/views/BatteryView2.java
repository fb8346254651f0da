package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The battery gauge of the device headers; draws and clamps as BatteryView does.
 */
public class BatteryView2 extends BatteryView {

    /**
     * This is the only constructor, so the view can be created only with an `AttributeSet`, as
     * when inflated from XML.
     */
    public BatteryView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
