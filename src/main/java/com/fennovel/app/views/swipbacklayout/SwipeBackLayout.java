/*
 * Takes an activity's content view out of the decor view, hosts it as its child and adds itself to
 * the decor in its place. ViewDragHelper never captures the content from an ordinary touch; it
 * captures only when a drag begins at a tracked edge, which is the left edge unless changed. The
 * content then follows the finger between 0 and the layout width. On release it settles back to 0
 * or off to the right, and reaching the full width finishes the activity with no closing
 * transition. computeScroll drives the settle frames.
 */
package com.fennovel.app.views.swipbacklayout;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Holds an activity's window content; a drag started at the left edge (edge flag 1, the one
 * tracked) slides the content right, and released past a third of the width (or flung) it
 * finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

    private final ViewDragHelper mDragHelper;
    private Activity mActivity;
    private View mContent;
    private boolean mEnable = true;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Refusing normal capture sends drags that start away from the edge to the
                // content; only onEdgeDragStarted captures.
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                // The content set in attachToActivity is captured, whichever child lies under the
                // touch.
                mDragHelper.captureChildView(mContent, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Travel is rightward only, with left kept between 0 and the width.
                return Math.max(0, Math.min(getWidth(), left));
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // With a 1080 pixel width the threshold is 360, so a slow release at 300 returns
                // to 0; a rightward fling faster than four times the helper's minimum velocity
                // closes from any position.
                boolean close = releasedChild.getLeft() > getWidth() / 3 || xvel > mDragHelper.getMinVelocity() * 4;
                if (mDragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0)) {
                    ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // The isFinishing check stops later updates at full width from calling finish
                // again; a zero transition avoids a second slide after the content has already
                // left.
                if (left >= getWidth() && !mActivity.isFinishing()) {
                    mActivity.finish();
                    mActivity.overridePendingTransition(0, 0);
                }
            }
        });
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /** Moves the activity's window content into this layout. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is taken as the content; it is removed before being added here
        // because a view can have only one parent.
        mContent = decor.getChildAt(0);
        decor.removeView(mContent);
        addView(mContent);
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled or not yet attached, nothing is intercepted, so touches reach the content
        // as usual.
        return mEnable && mContent != null && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable || mContent == null) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
