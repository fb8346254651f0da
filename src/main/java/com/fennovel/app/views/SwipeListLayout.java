/*
 * Lets the front child of a list row be dragged left with ViewDragHelper to uncover a hidden child
 * pinned to the right edge, and reports progress to an OnSwipeStatusListener. The drag is clamped
 * between closed, at left 0, and fully open, at minus the hidden child's width. On release the row
 * settles to one end, and computeScroll keeps that settle running frame by frame. Status changes
 * only when the row reaches an end exactly, while the start-animation callbacks fire when an
 * animated move begins. setStatus moves the row from code, and onLayout keeps an open row open
 * across layout passes.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A list row that a left swipe slides open to reveal the view behind it. Child 0 is the hidden
 * view (kept at the right edge), child 1 the row drawn over it.
 */
public class SwipeListLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    private final ViewDragHelper mDragHelper;
    /**
     * This changes only when the row sits exactly at an end; a partial drag leaves the last value.
     */
    private Status mStatus = Status.Close;
    private OnSwipeStatusListener mListener;

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the front row can be captured; the hidden child never moves.
                return child == getItemView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range lets the helper claim horizontal drags; the range equals the
                // hidden child's width.
                return getHiddenWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps left within [-hiddenWidth, 0]: with an 80 pixel hidden view, a drag to
                // -120 stops at -80 and a drag to 10 stops at 0.
                return Math.max(-getHiddenWidth(), Math.min(0, left));
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Once this row is captured, the parent list is told not to take the gesture over,
                // for example as a vertical scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (left == 0) {
                    changeStatus(Status.Close);
                } else if (left == -getHiddenWidth()) {
                    changeStatus(Status.Open);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Opens on a leftward fling, or when dragged past half of the hidden view.
                boolean open = xvel < -mDragHelper.getMinVelocity()
                        || (xvel <= 0 && releasedChild.getLeft() < -getHiddenWidth() / 2);
                // Settling returns true only while movement remains, and only then are the start
                // callback and the invalidate that drives computeScroll sent. For example, with an
                // 80 pixel hidden view, a slow release at -50 is past -40, so the row opens.
                if (mDragHelper.settleCapturedViewAt(open ? -getHiddenWidth() : 0, 0)) {
                    startAnimation(open ? Status.Open : Status.Close);
                    ViewCompat.postInvalidateOnAnimation(SwipeListLayout.this);
                }
            }
        });
    }

    private View getItemView() {
        return getChildAt(1);
    }

    private int getHiddenWidth() {
        return getChildAt(0).getWidth();
    }

    public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
        mListener = listener;
    }

    /**
     * Opens or closes the row; smooth slides it there, and the status changes when it arrives.
     */
    public void setStatus(Status status, boolean smooth) {
        int target = status == Status.Open ? -getHiddenWidth() : 0;
        View item = getItemView();
        // The row animates only when it is not already at the target; otherwise it jumps there and
        // the status is set at once.
        if (smooth && item.getLeft() != target) {
            startAnimation(status);
            if (mDragHelper.smoothSlideViewTo(item, target, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // Shifts the row by the difference, so it lands exactly on the target from any current
            // position.
            item.offsetLeftAndRight(target - item.getLeft());
            changeStatus(status);
        }
    }

    private void startAnimation(Status status) {
        if (mListener != null) {
            if (status == Status.Open) {
                mListener.onStartOpenAnimation();
            } else {
                mListener.onStartCloseAnimation();
            }
        }
    }

    private void changeStatus(Status status) {
        // Repeated reports of the same end are ignored, so listeners hear each transition once.
        if (mStatus != status) {
            mStatus = status;
            if (mListener != null) {
                mListener.onStatusChanged(status);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View hidden = getChildAt(0);
        int width = right - left;
        // Pins the hidden child to the right edge using its measured width, keeping the top and
        // bottom that the normal layout gave it.
        hidden.layout(width - hidden.getMeasuredWidth(), hidden.getTop(), width, hidden.getBottom());
        if (mStatus == Status.Open) {
            // The FrameLayout pass puts the row back at left 0, so an open row is shifted again to
            // stay open.
            getItemView().offsetLeftAndRight(-getHiddenWidth());
        }
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle; onViewPositionChanged records the end status when the
        // row arrives.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, which the helper needs in
        // order to track the drag.
        return true;
    }

    public interface OnSwipeStatusListener {
        void onStatusChanged(Status status);

        void onStartCloseAnimation();

        void onStartOpenAnimation();
    }
}
