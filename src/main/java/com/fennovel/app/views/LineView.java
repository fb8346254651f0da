package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fennovel.app.R;

/**
 * The underline under the selected day (or the "recently" button) of DeviceRouteView.
 */
public class LineView extends View {

    private final Paint mPaint = new Paint();
    private final int[] mLocation = new int[2];
    private int mStartX;
    private int mWidth;

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.common_app));
    }

    /**
     * Moves the line to start at the screen X startX, width pixels wide.
     */
    public void upLines(int startX, int width) {
        mStartX = startX;
        mWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // startX is a screen coordinate, so the view's own screen X is subtracted. For example,
        // startX 300 on a view at screen X 40 draws from 260.
        getLocationOnScreen(mLocation);
        int left = mStartX - mLocation[0];
        canvas.drawRect(left, 0, left + mWidth, getHeight(), mPaint);
    }
}
