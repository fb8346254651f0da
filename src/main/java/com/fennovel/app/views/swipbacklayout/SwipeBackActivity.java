/*
 * Wraps each activity of this kind in a SwipeBackLayout. The layout is created in onCreate and
 * moved into the window in onPostCreate, after the subclass has set its content view, so the
 * layout can take that content over.
 */
package com.fennovel.app.views.swipbacklayout;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * An activity that a swipe from the tracked edge closes (see SwipeBackLayout).
 */
public class SwipeBackActivity extends FragmentActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    /**
     * This works from onCreate on, once the layout exists.
     */
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }
}
