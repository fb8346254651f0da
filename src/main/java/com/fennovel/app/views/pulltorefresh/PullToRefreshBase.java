/*
 * Stacks a header, a scrolling view made by the subclass and a footer vertically; the header and
 * footer start at height 0 and grow while the user pulls. Intercept and touch handling share
 * mDownY and mPulling. Once a move passes the touch slop toward an end that the mode allows and
 * the subclass reports as ready, that end becomes mPulling and its height follows half the
 * finger's travel. On release, a height of at least the 48 dp loading size switches that end to
 * its spinner and calls the listener; a shorter pull collapses. While a refresh is in progress no
 * new pull starts, and onRefreshComplete collapses both ends.
 */
package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * A vertical layout around a refreshable view: pulling it down at its start (header) or up at its
 * end (footer), as the mode allows, past the loading height starts a refresh that lasts until
 * onRefreshComplete. The mode comes from the XML attribute ptrMode (default pullFromStart).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** A pull moves the header or footer by half the finger's travel. */
    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final FrameLayout mHeader;
    private final FrameLayout mFooter;
    private final int mTouchSlop;
    private final int mLoadingSize;
    private Mode mMode;
    private OnRefreshListener<T> mListener;
    private boolean mShowIndicator = true;
    private boolean mRefreshing;
    private boolean mHeaderShown;
    private FrameLayout mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // The XML integer is used directly as an ordinal of Mode, so the attribute values must
        // follow the order DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH.
        mMode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.ordinal())];
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 48 dp in pixels, which is 144 at density 3; a pull must reach this height, and a
        // refreshing end is held at it.
        mLoadingSize = (int) (48 * getResources().getDisplayMetrics().density);
        mHeader = createLoadingLayout(context);
        // mLoadingSize is assigned above because createLoadingLayout sizes the progress bar from
        // it; the subclass view is made here, between the header and the footer.
        mRefreshableView = createRefreshableView(context, attrs);
        mFooter = createLoadingLayout(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Weight 1 with a height of 0 gives the content all the space left after the header and
        // footer heights.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    private FrameLayout createLoadingLayout(Context context) {
        FrameLayout layout = new FrameLayout(context);
        ProgressBar progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        // The progress bar is child 0 and the arrow text is child 1; setSize and showRefreshing
        // find them by these indexes.
        layout.addView(progress, new FrameLayout.LayoutParams(mLoadingSize * 2 / 3, mLoadingSize * 2 / 3, Gravity.CENTER));
        TextView arrow = new TextView(context);
        arrow.setTextColor(getResources().getColor(R.color.views_text_light));
        layout.addView(arrow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Whether the arrow telling which way to pull shows while pulling. */
    public void setShowIndicator(boolean show) {
        mShowIndicator = show;
    }

    /** true when the current (or last) refresh was pulled down from the start. */
    public boolean isHeaderShown() {
        return mHeaderShown;
    }

    /** Shows the header refreshing; the caller does the reload itself, so the listener is not called. */
    public void setRefreshing() {
        showRefreshing(mHeader);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mPulling = null;
        // Both ends collapse, whichever one was refreshing.
        setSize(mHeader, 0);
        setSize(mFooter, 0);
    }

    private void showRefreshing(FrameLayout layout) {
        mRefreshing = true;
        // Records which end is refreshing for isHeaderShown; setRefreshing always counts as the
        // header.
        mHeaderShown = layout == mHeader;
        setSize(layout, mLoadingSize);
        // This runs after setSize, which hides the progress bar and may show the arrow, so in this
        // order only the spinner stays visible.
        layout.getChildAt(0).setVisibility(VISIBLE);
        layout.getChildAt(1).setVisibility(GONE);
    }

    private void setSize(FrameLayout layout, int size) {
        // The height is changed through the layout params and takes effect with the requestLayout
        // below.
        layout.getLayoutParams().height = size;
        layout.getChildAt(0).setVisibility(GONE);
        TextView arrow = (TextView) layout.getChildAt(1);
        arrow.setVisibility(mShowIndicator ? VISIBLE : GONE);
        // The arrow points the way to pull, and turns once a release would refresh.
        arrow.setText((layout == mHeader) == (size < mLoadingSize) ? "\u2193" : "\u2191");
        layout.requestLayout();
    }

    /** Starts a pull when the finger has moved past the slop toward an end the mode allows. */
    private boolean startPull(float y) {
        // During a refresh no pull starts, and an end already chosen stays chosen for the rest of
        // the gesture.
        if (mRefreshing || mPulling != null) {
            return mPulling != null;
        }
        // For example, with a 24 pixel slop, a move 30 pixels below the down point picks the
        // header if the mode and the view allow it; a move 30 pixels above picks the footer.
        float dy = y - mDownY;
        if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
            mPulling = mHeader;
        } else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
            mPulling = mFooter;
        }
        return mPulling != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            // A new gesture forgets any earlier pull; returning false lets the child see the down
            // event.
            mPulling = null;
            return false;
        }
        // Intercepts once a move starts a pull, so the content stops getting the gesture and
        // onTouchEvent handles the rest.
        return ev.getAction() == MotionEvent.ACTION_MOVE && startPull(ev.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This is reached when no child consumed the down event; returning true keeps the
                // following moves coming here.
                mDownY = ev.getY();
                mPulling = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startPull(ev.getY())) {
                    // The pull is half the finger's travel: 200 pixels down sets the header to
                    // 100, and moving back past the start clamps it at 0.
                    float pulled = (ev.getY() - mDownY) / FRICTION;
                    setSize(mPulling, (int) Math.max(0, mPulling == mHeader ? pulled : -pulled));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                FrameLayout pulling = mPulling;
                mPulling = null;
                if (pulling != null) {
                    // With a 144 pixel loading size, a header left at 150 refreshes and one left
                    // at 100 collapses.
                    if (pulling.getLayoutParams().height >= mLoadingSize) {
                        showRefreshing(pulling);
                        if (mListener != null) {
                            // The listener is called only for pulls by the user, after the end has
                            // switched to its spinner.
                            mListener.onRefresh(this);
                        }
                    } else {
                        setSize(pulling, 0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
