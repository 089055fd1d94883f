/*
 * Checks on every scroll event whether the last items are near, calls onLoadMore with the next
 * page number, and then blocks further calls until the adapter's item count changes.
 */
package com.zalrivio.client.widget.scroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. After a request it waits until
 * the item count grows (the page arrived) before it asks again; if the count shrinks (the list was
 * refreshed), paging starts over and any page still awaited is given up.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many items may still lie below the last visible one when the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 2;

    private final LinearLayoutManager mLinearLayoutManager;
    private int mPreviousTotal = 0;
    /**
     * Starts true with a previous total of 0, so the first scroll with any items counts as page 1
     * having arrived.
     */
    private boolean mLoading = true;
    private int mCurrentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // After a shrink the next check may ask for page 2 at once.
        if (totalItemCount < mPreviousTotal) {
            mCurrentPage = 1;
            mPreviousTotal = totalItemCount;
            mLoading = false;
        }
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }
        // With 20 items, 5 visible and the first at 14, 20 - 5 = 15 is at most 14 + 2 = 16, so
        // page 2 is asked for.
        if (!mLoading && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
            mCurrentPage++;
            onLoadMore(mCurrentPage);
            mLoading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
