/*
 * Gives PullToRefreshBase a plain ListView and tells it when that list sits at its top or bottom
 * edge, which is the condition for a header or footer pull to start. The three setters pass the
 * adapter, the click listener and the scroll listener on to the inner list.
 */
package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * PullToRefreshBase over a ListView: a pull starts at the top of the list or at its bottom.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        // An empty list counts as ready; otherwise the first child must be adapter item 0 with its
        // top not scrolled above the top padding.
        return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        View last = list.getChildAt(list.getChildCount() - 1);
        // Ready at the end when the list has no children, or when the last item is on screen with
        // its bottom inside the bottom padding.
        return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
