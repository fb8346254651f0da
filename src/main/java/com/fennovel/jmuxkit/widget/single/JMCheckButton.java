/*
 * Styles a checkable compound button from XML attributes in one of two modes chosen by the width
 * attribute. With a non-zero width it draws only a rounded, optionally dashed outline in
 * normalColor that never changes with state. With width 0 it fills a rounded background whose
 * color follows the checked and enabled states, and may set matching state text colors. Attribute
 * values collect in fields through the per-index initAttr, and initAttr(TypedArray) turns them
 * into drawables.
 */
package com.fennovel.jmuxkit.widget.single;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.fennovel.jmsmartutils.widget.JMBaseCompoundButton;
import com.fennovel.jmuxkit.R;

public class JMCheckButton extends JMBaseCompoundButton {
    /**
     * Dash lengths in pixels for the outline; a dashWidth of 0 makes GradientDrawable draw a solid
     * line.
     */
    private int dashGap;
    private int dashWidth;
    private int radius;
    /**
     * Outline stroke width in pixels; any non-zero value switches to outline mode.
     */
    private int width;
    /**
     * Colors with no attribute stay 0, which is fully transparent.
     */
    private int normalColor;
    private int checkColor;
    private int enabledColor;
    private boolean textBold = true;

    private int normalTextColor;
    private int checkTextColor;
    private int enabledTextColor;

    public JMCheckButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public JMCheckButton(Context context) {
        // Passes null attrs on so every constructor ends in the three-argument one.
        this(context, null);
    }

    public JMCheckButton(Context context, AttributeSet attrs) {
        // Uses the library's R.attr.checkboxStyle as the default style attribute, so a theme's
        // checkbox style applies when the layout names no style.
        this(context, attrs, R.attr.checkboxStyle);
    }

    @Override
    protected void initView() {
        textBold = true;
    }

    @Override
    protected void processLogic(AttributeSet attrs) {
    }

    /**
     * Matches one styleable index against the JMCheckButton_* constants and stores its value; an
     * index not listed is ignored.
     */
    @Override
    protected void initAttr(int attr, TypedArray a) {
        if (attr == R.styleable.JMCheckButton_JMCheckButtonWidth) {
            width = a.getDimensionPixelSize(attr, 0);
        } else if (attr == R.styleable.JMCheckButton_JMCheckButtonDashGap) {
            dashGap = a.getDimensionPixelSize(attr, 0);
        } else if (attr == R.styleable.JMCheckButton_JMCheckButtonDashWidth) {
            dashWidth = a.getDimensionPixelSize(attr, 0);
        } else if (attr == R.styleable.JMCheckButton_JMCheckButtonRadius) {
            radius = a.getDimensionPixelSize(attr, 0);
        } else if (attr == R.styleable.JMCheckButton_JMCheckButtonNormalColor) {
            normalColor = a.getColor(attr, 0);
        } else if (attr == R.styleable.JMCheckButton_JMCheckButtonCheckColor) {
            checkColor = a.getColor(attr, 0);
        } else if (attr == R.styleable.JMCheckButton_JMCheckButtonEnabledColor) {
            enabledColor = a.getColor(attr, 0);
        } else if (attr == R.styleable.JMCheckButton_JMCheckButtonNormalTextColor) {
            normalTextColor = a.getColor(attr, 0);
        } else if (attr == R.styleable.JMCheckButton_JMCheckButtonCheckTextColor) {
            checkTextColor = a.getColor(attr, 0);
        } else if (attr == R.styleable.JMCheckButton_JMCheckButtonEnabledTextColor) {
            enabledTextColor = a.getColor(attr, 0);
        } else if (attr == R.styleable.JMCheckButton_JMCheckButtonTextBold) {
            textBold = a.getBoolean(attr, true);
        }
    }

    @Override
    protected int[] getAttrs() {
        return R.styleable.JMCheckButton;
    }

    @Override
    protected void initAttr(TypedArray a) {
        getPaint().setFakeBoldText(textBold);
        GradientDrawable normal = new GradientDrawable();
        // Outline mode leaves the view with a single drawable, so checkColor, enabledColor and all
        // three text colors go unused.
        if (width != 0) {
            normal.setCornerRadius(radius);
            normal.setStroke(width, normalColor, dashWidth, dashGap);
            setBackground(normal);
        } else {
            GradientDrawable check = new GradientDrawable();
            GradientDrawable enable = new GradientDrawable();
            normal.setCornerRadius(radius);
            check.setCornerRadius(radius);
            enable.setCornerRadius(radius);
            normal.setColor(normalColor);
            check.setColor(checkColor);
            enable.setColor(enabledColor);
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The first matching entry wins, so a checked but disabled button shows checkColor;
            // the last entry matches any unchecked state, so every combination of checked and
            // enabled gets a drawable.
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, check);
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, enable);
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, normal);
            setBackground(stateListDrawable);
            // As in the background, any text color left at 0 skips the ColorStateList and keeps
            // the current text color.
            if (checkTextColor != 0 && enabledTextColor != 0 && normalTextColor != 0) {
                int[][] colorStates = new int[3][];
                colorStates[0] = new int[]{android.R.attr.state_checked};
                colorStates[1] = new int[]{-android.R.attr.state_enabled};
                colorStates[2] = new int[]{-android.R.attr.state_checked};
                int[] colors = new int[]{checkTextColor, enabledTextColor, normalTextColor};
                ColorStateList colorStateList = new ColorStateList(colorStates, colors);
                setTextColor(colorStateList);
            }
        }
    }
}
