// Stand-in for contrarywind's Android-PickerView WheelView (not served by any reachable registry):
// only the members this app calls.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A vertical picker: the adapter's items in rows, the current one centred between two lines.
 * Dragging moves the rows and snaps to the nearest one on release; tapping a row picks it.
 */
public class WheelView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private WheelAdapter mAdapter;
    private OnItemSelectedListener mListener;
    private int mCurrentItem;
    private float mLineSpacingMultiplier = 1.6f;
    private int mVisibleCount = 7;
    private boolean mCyclic = true;
    private boolean mAlphaGradient;
    private float mOffset;
    private float mDownY;
    private boolean mDragging;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int index) {
        mCurrentItem = index;
        mOffset = 0;
        invalidate();
    }

    /** The current index, kept within the adapter's items. */
    public int getCurrentItem() {
        int count = getCount();
        if (count == 0) {
            return mCurrentItem;
        }
        return mCyclic ? ((mCurrentItem % count) + count) % count : Math.max(0, Math.min(count - 1, mCurrentItem));
    }

    public void setLineSpacingMultiplier(float multiplier) {
        mLineSpacingMultiplier = multiplier;
        requestLayout();
    }

    /** An even count shows one row more, so the current row stays in the middle. */
    public void setItemsVisibleCount(int count) {
        mVisibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    /** size in sp. */
    public void setTextSize(float size) {
        mPaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        requestLayout();
    }

    /** Rows fade out toward the top and bottom. */
    public void setAlphaGradient(boolean alphaGradient) {
        mAlphaGradient = alphaGradient;
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private float getItemHeight() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return (fm.descent - fm.ascent) * mLineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getItemHeight() * mVisibleCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        float center = getHeight() / 2f;
        mPaint.setColor(Color.LTGRAY);
        mPaint.setAlpha(255);
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, mPaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, mPaint);
        int count = getCount();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        int half = mVisibleCount / 2 + 1;
        int current = getCurrentItem();
        for (int i = -half; i <= half; i++) {
            int index = current + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            Object item = mAdapter.getItem(index);
            float y = center + i * itemHeight + mOffset;
            float distance = Math.min(1f, Math.abs(y - center) / (center + 1));
            mPaint.setColor(i == 0 && Math.abs(mOffset) < itemHeight / 2 ? Color.BLACK : Color.GRAY);
            if (mAlphaGradient) {
                mPaint.setAlpha((int) (255 * (1 - distance * 0.8f)));
            }
            canvas.drawText(item == null ? "" : item.toString(), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                mDragging |= Math.abs(dy) > mTouchSlop;
                if (mDragging) {
                    mOffset = dy;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag moves by the rows passed; a tap picks the row under the finger.
                float rowsMoved = mDragging ? -mOffset / getItemHeight() : event.getAction() == MotionEvent.ACTION_UP
                        ? (event.getY() - getHeight() / 2f) / getItemHeight() : 0;
                int rows = Math.round(rowsMoved);
                // Release jumps straight to the new row; the library's WheelView scrolls there
                // with an animation.
                mOffset = 0;
                int before = getCurrentItem();
                mCurrentItem = before + rows;
                mCurrentItem = getCurrentItem();
                invalidate();
                if (mCurrentItem != before && mListener != null) {
                    // The listener is called at once, on the touch event's thread; the library's
                    // WheelView posts this call to run after a short delay.
                    mListener.onItemSelected(mCurrentItem);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
