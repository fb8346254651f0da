// Stand-in for com.example.library.banner.BannerLayout (the RecyclerView banner library, not
// served by any reachable registry): only the members this app calls.
package com.example.library.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal banner: one item of a RecyclerView adapter per page, swiped page by page. When a
 * swipe settles on another item, OnScrollStateChangedListener is told its index.
 */
public class BannerLayout extends FrameLayout {

    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final TextView mIndicator;
    private OnScrollStateChangedListener mScrollListener;
    private int mCurrent;

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSnapHelper.attachToRecyclerView(mRecyclerView);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new TextView(context);
        mIndicator.setTextColor(Color.GRAY);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                View snap = mSnapHelper.findSnapView(mLayoutManager);
                int position = snap == null ? RecyclerView.NO_POSITION : mLayoutManager.getPosition(snap);
                if (position != RecyclerView.NO_POSITION && position != mCurrent) {
                    mCurrent = position;
                    updateIndicator();
                    if (mScrollListener != null) {
                        mScrollListener.onItemOnScrollStateChanged(position);
                    }
                }
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setShowIndicator(boolean show) {
        mIndicator.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mScrollListener = listener;
    }

    /** Shows item index of size items (clamped into the list) without telling the listener. */
    public void setCurrentBannerItem(int index, int size) {
        if (size <= 0) {
            return;
        }
        mCurrent = Math.max(0, Math.min(size - 1, index));
        mRecyclerView.scrollToPosition(mCurrent);
        updateIndicator();
    }

    /** The index of the item shown, within 0..count-1 (0 when empty). */
    public int getCurrentPosition() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        return count == 0 ? 0 : Math.min(mCurrent, count - 1);
    }

    private void updateIndicator() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        mIndicator.setText((mCurrent + 1) + "/" + (adapter == null ? 0 : adapter.getItemCount()));
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    public interface OnScrollStateChangedListener {
        void onItemOnScrollStateChanged(int currPosition);
    }
}
