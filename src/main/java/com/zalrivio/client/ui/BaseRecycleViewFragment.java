/*
 * Base fragment that sets up the same animated pull-to-refresh list as the animation list
 * fragment, found in the host activity once it is created. It registers only an item-click
 * listener, so a subclass that wants refresh callbacks attaches them through getListView.
 * Subclasses supply the row layout and binding and fill the list through addItem or
 * addAdapterItems after onActivityCreated.
 */
package com.zalrivio.client.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrivio.client.R;
import com.gardefen.general.base.BaseFragment;
import com.gardefen.general.base.BaseListAdapter;
import com.gardefen.general.base.ViewHolder;

import edward.com.abslistview.AnimationAdapter;
import edward.com.animation.effects.Direction;
import edward.com.animation.effects.Slide;

import java.util.List;

/**
 * Base fragment that shows a pull-to-refresh ListView whose items
 * slide in with an animation. Subclasses supply the item layout and
 * bind each item in {@link #convertView}.
 */
public abstract class BaseRecycleViewFragment<T> extends BaseFragment {
    private ListAdapter mAdapter;
    private PullToRefreshListView mListview;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getListViewId returning zero selects the default list id. Any other value is looked up
        // in the whole activity.
        if (getListViewId() == 0) {
            mListview = (PullToRefreshListView) getActivity().findViewById(R.id.pull_to_refresh_list_view);
        } else {
            mListview = (PullToRefreshListView) getActivity().findViewById(getListViewId());
        }
        mAdapter = new ListAdapter(getLayoutId());
        // If no list is found, the adapter is still created, so item helpers work but getListView
        // returns null.
        if (null != mListview) {
            // The list opens in its refreshing state.
            mListview.setRefreshing(true);
            AnimationAdapter animAdapter = new AnimationAdapter(mAdapter, new Slide(Direction.RIGHT)
                    .setParent(mListview)
                    .setDuration(500));
            animAdapter.setAbsListView(mListview.getRefreshableView());
            animAdapter.addScrollHelper();
            mListview.setAdapter(animAdapter);
            // The bottom slide replaces the right slide passed to the constructor after the
            // adapter is set.
            animAdapter.setEffect(new Slide(Direction.BOTTOM));
            mListview.setOnItemClickListener(mOnClickListener);
            mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //当下拉刷新item数为0的时候，点击会崩溃
            position = position - 1;
            // A header tap reports no item.
            if (position < 0) {
                return;
            }
            // The index passed on is one less than the list position, e.g. list position 1 becomes
            // data index 0.
            onListItemClick((ListView) parent, view, position, id);
        }
    };

    protected int getListViewId() {
        return 0;
    }

    protected abstract int getLayoutId();

    protected abstract void convertView(int position, ViewHolder viewHolder, T item);

    /**
     * Items are added one by one and the list is redrawn once at the end. A null list throws
     * NullPointerException.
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
        // Expects a data index, such as the position received by onListItemClick, not a raw list
        // position.
        return mAdapter.getItem(position);
    }

    protected ArrayAdapter getListAdapter() {
        return mAdapter;
    }

    protected PullToRefreshListView getListView() {
        return mListview;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    private class ListAdapter extends BaseListAdapter<T> {
        ListAdapter(int itemLayoutId) {
            super(getActivity(), itemLayoutId);
        }

        @Override
        public void convert(int position, ViewHolder viewHolder, T item) {
            convertView(position, viewHolder, item);
        }
    }

}
