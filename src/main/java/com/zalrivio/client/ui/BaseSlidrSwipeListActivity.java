/*
 * Base activity that combines a pull-to-refresh list, swipe-out row menus and left-edge
 * swipe-to-dismiss. onCreate finds the list, attaches a private adapter that passes row binding to
 * convertView, and registers the click and refresh callbacks. It then attaches Slidr and hooks up
 * menus built by createSwipeMenu, whose taps go to onMenuItemClickListener. Umeng analytics hears
 * of each resume and pause. Data enters through addItem or addAdapterItems, which rely on onCreate
 * having created the adapter.
 */
package com.zalrivio.client.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalrivio.client.R;
import com.zalrivio.client.widget.PullToRefreshSwipeListView;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.gardefen.general.base.BaseActivity;
import com.gardefen.general.base.BaseListAdapter;
import com.gardefen.general.base.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseSlidrSwipeListActivity<T> extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> {

    private ListAdapter mAdapter;
    private PullToRefreshSwipeListView mListview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is looked up right after super.onCreate, so the layout holding swipelistview
        // must already be set by then. Otherwise every list setup step here is skipped and
        // getListView returns null.
        mListview = (PullToRefreshSwipeListView) findViewById(R.id.swipelistview);
        mAdapter = new ListAdapter(this, getLayoutId());
        if (null != mListview) {
            mListview.setAdapter(mAdapter);
            mListview.setOnItemClickListener(mOnClickListener);
            mListview.setOnRefreshListener(this);
            mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        int colorSecondary = getResources().getColor(R.color.transparent);
        SlidrConfig config = new SlidrConfig.Builder()
                .secondaryColor(colorSecondary)
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .edge(true)
                .touchSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()))
                .build();
        Slidr.attach(this, config);

        if (null != mListview) {
            // Menu setup goes to the inner SwipeMenuListView, not the pull-to-refresh wrapper, and
            // only left swipes open a row's menu.
            mListview.getRefreshableView().setMenuCreator(mMenuCreator);
            mListview.getRefreshableView().setOnMenuItemClickListener(mOnMenuItemClickListener);
            mListview.getRefreshableView().setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        }

    }

    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

        // The refresh header occupies position 0, so positions move down by one. A header tap
        // reports no item.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //当下拉刷新item数为0的时候，点击会崩溃
            position = position - 1;
            if (position < 0) {
                return;
            }
            // A tap at list position 3 reaches onListItemClick as 2, the index getItem expects.
            onListItemClick((ListView) parent, view, position, id);
        }
    };

    /**
     * -------------------------------- SWIPE BEGIN --------------------------------
     */
    private final SwipeMenuCreator mMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // Called by the list when it builds a row's menu; subclasses add the menu items here.
            createSwipeMenu(menu);
        }
    };

    private final SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            onMenuItemClickListener(position, menu, index);
            // Returning false lets SwipeMenuListView close the open menu after the tap.
            return false;
        }
    };

    protected abstract void createSwipeMenu(SwipeMenu menu);

    /**
     * index is the tapped item within the menu, counted in the order createSwipeMenu added the
     * items.
     */
    protected abstract void onMenuItemClickListener(int position, SwipeMenu menu, int index);

    /**
     * -------------------------------- SWIPE END  --------------------------------
     */



    protected abstract int getLayoutId();

    protected abstract void convertView(int position, ViewHolder viewHolder, T item);

    /**
     * Adds all elements before one notifyDataSetChanged. An empty list still notifies, and a null
     * list throws NullPointerException.
     */
    protected void addAdapterItems(List<T> list) {
        for (T t : list)
            mAdapter.add(t);
        mAdapter.notifyDataSetChanged();
    }

    protected void addItem(T t) {
        mAdapter.add(t);
        mAdapter.notifyDataSetChanged();
    }

    protected T getItem(int position) {
        return mAdapter.getItem(position);
    }

    protected ArrayAdapter getListAdapter() {
        return mAdapter;
    }

    protected PullToRefreshSwipeListView getListView() {
        return mListview;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below, so Umeng can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Converts dp to pixels and truncates, e.g. 15dp at density 1.5 gives 22.5, returned as 22.
     * This is useful for sizing swipe menu items.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Inner rather than static, so convert can call this activity's convertView for each row.
     */
    private class ListAdapter extends BaseListAdapter<T> {
        ListAdapter(Context context, int itemLayoutId) {
            super(context, itemLayoutId);
        }

        @Override
        public void convert(int position, ViewHolder viewHolder, T item) {
            convertView(position, viewHolder, item);
        }
    }

}
