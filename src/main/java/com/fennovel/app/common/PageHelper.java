package com.fennovel.app.common;

/**
 * Paging of list requests: reset() then nextPage() asks the listener for page 1, each later
 * nextPage() for the following page. A failed page keeps its index and is asked for again.
 */
public class PageHelper {
    /**
     * 0 until the first nextPage(), so the first page requested is 1.
     */
    private int mCurPageIdx = 0;
    private boolean mHasNextPage = true;
    private boolean mPageFailed = false;
    private onPageHelperListener mListener;

    public void setOnPageHelperListener(onPageHelperListener listener) {
        mListener = listener;
    }

    public void reset() {
        mCurPageIdx = 0;
        mHasNextPage = true;
        mPageFailed = false;
    }

    public void nextPage() {
        // After a failure the index stays, so the same page is asked for again.
        if (!mPageFailed) {
            mCurPageIdx++;
        }
        // One retry clears the failure.
        mPageFailed = false;
        if (mListener != null) {
            // nextPage() does not check hasNextPage(); the caller has to.
            mListener.onNextPage(mCurPageIdx, C.invariant.PAGESIZE);
        }
    }

    /** A page shorter than the page size is the last one. */
    public void pageDone(int itemCount) {
        // With a page size of 20, 19 items end the list. A full last page costs one more request,
        // which comes back empty.
        mHasNextPage = itemCount >= C.invariant.PAGESIZE;
    }

    public void pageFail() {
        mPageFailed = true;
    }

    public int getCurPageIdx() {
        return mCurPageIdx;
    }

    public boolean hasNextPage() {
        return mHasNextPage;
    }

    public interface onPageHelperListener {
        void onNextPage(int curPageIdx, int pageSize);
    }
}
