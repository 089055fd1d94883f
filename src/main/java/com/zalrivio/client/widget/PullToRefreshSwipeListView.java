/*
 * Builds a SwipeMenuListView as the refreshable view and gives it a non-selectable header holding
 * a second start-side loading layout. onRefreshing shows that inner view for pull-down refreshes
 * over a non-empty list, onReset hides it and puts the outer header back, and the loading layout
 * proxy includes it so label changes reach both.
 */
package com.zalrivio.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Pull-to-refresh around a SwipeMenuListView. Like PullToRefreshListView, the list's first
 * position is a header holding a copy of the pull-down loading view, which shows while a refresh
 * runs with rows on screen; so list positions are adapter positions plus one.
 */
public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

    // Set from handleStyledAttributes, which the super constructor calls: no initializer here.
    private LoadingLayout mHeaderLoadingView;

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeMenuListView listView = new SwipeMenuListView(context, attrs);
        // The list takes the platform's list id, so lookups of android.R.id.list find it.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);
        // The frame stays in the list while the loading view inside it is hidden with GONE.
        FrameLayout frame = new FrameLayout(getContext());
        mHeaderLoadingView = createLoadingLayout(getContext(), Mode.PULL_FROM_START, a);
        mHeaderLoadingView.setVisibility(View.GONE);
        frame.addView(mHeaderLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        // Not selectable and with no data object; it is always position 0.
        getRefreshableView().addHeaderView(frame, null, false);
        setScrollingWhileRefreshingEnabled(true);
    }

    /**
     * A pull-down refresh with rows on screen shows the list's own header instead of the one
     * above the list, so the rows can be scrolled meanwhile.
     */
    @Override
    protected void onRefreshing(boolean doScroll) {
        ListAdapter adapter = getRefreshableView().getAdapter();
        // Any other case, such as no rows, a pull-up refresh or refreshing views turned off, keeps
        // the library's usual behaviour.
        if (!getShowViewWhileRefreshing() || adapter == null || adapter.isEmpty()
                || getCurrentMode() != Mode.PULL_FROM_START) {
            super.onRefreshing(doScroll);
            return;
        }
        // false stops the base class from scrolling the outer header into view.
        super.onRefreshing(false);
        // The outer header is reset and emptied, so only the inner loading view shows the refresh.
        getHeaderLayout().reset();
        getHeaderLayout().hideAllViews();
        mHeaderLoadingView.setVisibility(View.VISIBLE);
        mHeaderLoadingView.refreshing();
        if (doScroll) {
            disableLoadingLayoutVisibilityChanges();
            // Start where the outer header is, then scroll it away with the list at its top.
            setHeaderScroll(getScrollY() + getHeaderSize());
            getRefreshableView().setSelection(0);
            smoothScrollTo(0);
        }
    }

    @Override
    protected void onReset() {
        if (mHeaderLoadingView.getVisibility() == View.VISIBLE) {
            getHeaderLayout().showInvisibleViews();
            mHeaderLoadingView.setVisibility(View.GONE);
            // Put the outer header where the list's one was, if the list is at its top.
            if (getRefreshableView().getFirstVisiblePosition() <= 1 && getState() != State.MANUAL_REFRESHING) {
                getRefreshableView().setSelection(0);
                setHeaderScroll(-getHeaderSize());
            }
        }
        // The base reset runs last, after the inner header is hidden.
        super.onReset();
    }

    @Override
    protected LoadingLayoutProxy createLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = super.createLoadingLayoutProxy(includeStart, includeEnd);
        // Added only when the mode shows a start loading layout, so label text set through the
        // proxy reaches the inner header too.
        if (includeStart && getMode().showHeaderLoadingLayout()) {
            proxy.addLayout(mHeaderLoadingView);
        }
        return proxy;
    }
}
