/*
 * Builds a push button's look in code: the per-index initAttr stores fill, stroke, radius and text
 * settings in fields, and initAttr(TypedArray) turns them into a StateListDrawable background and,
 * when all text colors are set, a ColorStateList for the text. initView seeds the blue colors, an
 * 8dp radius and bold text, and each handled styleable entry replaces one of those fields. The
 * drawables are built from the field values as they stand when initAttr(TypedArray) runs, and they
 * keep no link back to the fields.
 */
package com.fennovel.jmuxkit.widget.single;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.fennovel.jmsmartutils.system.JMScreen;
import com.fennovel.jmsmartutils.widget.JMBaseTextView;
import com.fennovel.jmuxkit.R;

public class JMButton extends JMBaseTextView {

    private int clickColor;
    private int normalColor;
    private int enabledColor;
    private int strokeNormalColor;
    private int strokeClickColor;
    private int strokeEnableColor;
    /**
     * A stroke is added only when this is above zero, so 0 means no outline at all.
     */
    private int strokeWidth = 0;
    /**
     * Uniform corner radius in pixels; any non-zero value takes precedence over the four
     * per-corner fields.
     */
    private int radius;
    /**
     * Per-corner radii in pixels, read only when radius is 0; a corner with no attribute keeps the
     * Java default 0 and stays square.
     */
    private int radiusTopLeft;
    private int radiusTopRight;
    private int radiusBottomLeft;
    private int radiusBottomRight;

    private boolean textBold = true;
    /**
     * A value of 0 counts as unset here, so the state text colors apply only when all three are
     * non-zero.
     */
    private int clickTextColor;
    private int normalTextColor;
    private int enabledTextColor;

    public JMButton(Context context) {
        super(context);
    }

    public JMButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JMButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        clickColor = ContextCompat.getColor(getContext(), R.color.blue_pressed);
        normalColor = ContextCompat.getColor(getContext(), R.color.blue_normal);
        enabledColor = ContextCompat.getColor(getContext(), R.color.blue_disabled);
        strokeNormalColor = ContextCompat.getColor(getContext(), R.color.blue_normal);
        strokeClickColor = ContextCompat.getColor(getContext(), R.color.blue_pressed);
        strokeEnableColor = ContextCompat.getColor(getContext(), R.color.blue_disabled);
        // Converts 8dp to pixels for this screen; because the result is non-zero, the per-corner
        // radii are ignored unless a layout sets JMButtonRadius to 0.
        radius = JMScreen.dp2px(getContext(), 8f);
        textBold = true;
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {

    }

    /**
     * Receives one styleable index at a time and stores the matching value; the index is compared
     * with the generated JMButton_* constants, and any index not listed falls through with no
     * effect. Most fallbacks repeat the defaults from initView.
     */
    @Override
    protected void initAttr(int resId, TypedArray typedArray) {
        if (resId == R.styleable.JMButton_JMButtonTextBold) {
            textBold = typedArray.getBoolean(resId, true);
        } else if (resId == R.styleable.JMButton_JMButtonClickColor) {
            clickColor = typedArray.getColor(resId, ContextCompat.getColor(getContext(), R.color.blue_pressed));
        } else if (resId == R.styleable.JMButton_JMButtonEnabledColor) {
            enabledColor = typedArray.getColor(resId, ContextCompat.getColor(getContext(), R.color.blue_disabled));
        } else if (resId == R.styleable.JMButton_JMButtonNormalColor) {
            normalColor = typedArray.getColor(resId, ContextCompat.getColor(getContext(), R.color.blue_normal));
        } else if (resId == R.styleable.JMButton_JMButtonRadius) {
            radius = typedArray.getDimensionPixelSize(resId, JMScreen.dp2px(getContext(), 8f));
        } else if (resId == R.styleable.JMButton_JMButtonStrokeWidth) {
            strokeWidth = typedArray.getDimensionPixelSize(resId, 0);
        } else if (resId == R.styleable.JMButton_JMButtonStrokeNormalColor) {
            strokeNormalColor = typedArray.getColor(resId, ContextCompat.getColor(getContext(), R.color.blue_normal));
        } else if (resId == R.styleable.JMButton_JMButtonStrokeClickColor) {
            strokeClickColor = typedArray.getColor(resId, ContextCompat.getColor(getContext(), R.color.blue_pressed));
        } else if (resId == R.styleable.JMButton_JMButtonStrokeEnabledColor) {
            strokeEnableColor = typedArray.getColor(resId, ContextCompat.getColor(getContext(), R.color.blue_disabled));
        } else if (resId == R.styleable.JMButton_JMButtonClickTextColor) {
            // The fallback 0 leaves this text color unset, which blocks the text ColorStateList
            // below.
            clickTextColor = typedArray.getColor(resId, 0);
        } else if (resId == R.styleable.JMButton_JMButtonEnabledTextColor) {
            enabledTextColor = typedArray.getColor(resId, 0);
        } else if (resId == R.styleable.JMButton_JMButtonNormalTextColor) {
            normalTextColor = typedArray.getColor(resId, 0);
        } else if (resId == R.styleable.JMButton_JMButtonTopLeftRadius) {
            // The 8dp fallback here differs from the field's initial 0, which is what the corner
            // keeps when its attribute is absent.
            radiusTopLeft = typedArray.getDimensionPixelSize(resId, JMScreen.dp2px(getContext(), 8f));
        } else if (resId == R.styleable.JMButton_JMButtonTopRightRadius) {
            radiusTopRight = typedArray.getDimensionPixelSize(resId, JMScreen.dp2px(getContext(), 8f));
        } else if (resId == R.styleable.JMButton_JMButtonBottomLeftRadius) {
            radiusBottomLeft = typedArray.getDimensionPixelSize(resId, JMScreen.dp2px(getContext(), 8f));
        } else if (resId == R.styleable.JMButton_JMButtonBottomRightRadius) {
            radiusBottomRight = typedArray.getDimensionPixelSize(resId, JMScreen.dp2px(getContext(), 8f));
        }
    }

    /**
     * Each state gets its own GradientDrawable instance, since one drawable holds one color and
     * stroke at a time.
     */
    @Override
    protected void initAttr(TypedArray typedArray) {
        GradientDrawable normal = new GradientDrawable();
        GradientDrawable click = new GradientDrawable();
        GradientDrawable enable = new GradientDrawable();
        // Fake bold is synthesized by the paint, so it works with a typeface that has no bold
        // style.
        getPaint().setFakeBoldText(textBold);
        if (radius != 0) {
            normal.setCornerRadius(radius);
            click.setCornerRadius(radius);
            enable.setCornerRadius(radius);
        } else {
            // GradientDrawable reads this array as x/y pairs in the order top-left, top-right,
            // bottom-right, bottom-left; for example radiusTopLeft 12 with the others 0 gives
            // {12,12,0,0,0,0,0,0}, rounding only the top-left corner.
            float rdii[] = new float[]{radiusTopLeft, radiusTopLeft,
                    radiusTopRight, radiusTopRight,
                    radiusBottomRight, radiusBottomRight,
                    radiusBottomLeft, radiusBottomLeft};
            normal.setCornerRadii(rdii);
            click.setCornerRadii(rdii);
            enable.setCornerRadii(rdii);
        }
        normal.setColor(normalColor);
        click.setColor(clickColor);
        enable.setColor(enabledColor);
        if (strokeWidth > 0) {
            normal.setStroke(strokeWidth, strokeNormalColor);
            click.setStroke(strokeWidth, strokeClickColor);
            enable.setStroke(strokeWidth, strokeEnableColor);
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states all match, so order matters: pressed
        // or focused wins even over not-enabled, and the empty set at the end matches every state,
        // so placed earlier it would hide the entries after it.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, click);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, click);
        // The minus sign means the state must be absent, so this entry applies when the view is
        // not enabled and draws enabledColor.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, enable);
        stateListDrawable.addState(new int[]{}, normal);
        setBackground(stateListDrawable);

        // If any one color is 0 no ColorStateList is set, and the text keeps whatever color the
        // view already has.
        if (clickTextColor != 0 && enabledTextColor != 0 && normalTextColor != 0) {
            int[][] colorStates = new int[4][];
            colorStates[0] = new int[]{android.R.attr.state_pressed};
            colorStates[1] = new int[]{android.R.attr.state_focused};
            colorStates[2] = new int[]{-android.R.attr.state_enabled};
            colorStates[3] = new int[]{};
            // Each color lines up with the same index in colorStates, so pressed and focused both
            // use clickTextColor.
            int[] colors = new int[]{clickTextColor, clickTextColor, enabledTextColor, normalTextColor};
            ColorStateList colorStateList = new ColorStateList(colorStates, colors);
            setTextColor(colorStateList);
        }
    }

    @Override
    protected int[] getAttrs() {
        return R.styleable.JMButton;
    }
}
