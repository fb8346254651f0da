/*
 * Switch drawn entirely in onDraw as a rounded track with a white knob, which is blue and on the
 * right when checked. onDraw does not call the superclass, so no button drawable or text appears.
 * A click toggles the checked state through CompoundButton, and setChecked invalidates so the new
 * state repaints.
 */
package com.fennovel.jmuxkit.widget.single;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.fennovel.jmsmartutils.system.JMScreen;
import com.fennovel.jmuxkit.R;

/**
 * iOS样式开关：点击切换选中状态，选中时轨道为蓝色、圆钮在右侧
 */
public class JMSwitchButton extends CompoundButton {

    /**
     * The paint and rect are reused on every draw, so onDraw allocates neither.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public JMSwitchButton(Context context) {
        this(context, null);
    }

    public JMSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setClickable(true) lets a click reach CompoundButton's toggle.
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the 48×28 dp default when the spec is unspecified, takes the exact
        // size, or takes the smaller value under at-most; at density 2 the default is 96×56 px.
        setMeasuredDimension(resolveSize(JMScreen.dp2px(getContext(), 48), widthMeasureSpec),
                resolveSize(JMScreen.dp2px(getContext(), 28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With r at half the height the track ends are semicircles, and the knob sits gap pixels
        // inside the track: h = 56, gap = 4 gives r = 28 and a knob radius of 24.
        float w = getWidth(), h = getHeight(), r = h / 2f, gap = JMScreen.dp2px(getContext(), 2);
        rect.set(0, 0, w, h);
        paint.setColor(ContextCompat.getColor(getContext(), isChecked() ? R.color.blue_normal : R.color.word_2));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob centre is r from the left edge when off and r from the right edge when on, at
        // height r.
        canvas.drawCircle(isChecked() ? w - r : r, r, r - gap, paint);
    }
}
