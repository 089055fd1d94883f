/*
 * Gives a fragment a pull-to-refresh list, found among the host activity's views once that
 * activity is created. It shows the refreshing state, attaches an adapter whose rows the subclass
 * fills through convertView, registers this fragment for refresh callbacks and allows pulling from
 * the start only. Subclasses implement the OnRefreshListener2 callbacks to load data and append it
 * with addItem or addAdapterItems, which need onActivityCreated to have run. Clicks reach
 * onListItemClick shifted by one row.
 */
package com.gardefen.general.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gardefen.general.R;

import java.util.List;

/**
 * 说明:刷新控制，可以自己写控制下拉和加载的内容
 */

public abstract class BasePullToRefreshListFragment<T> extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView mListview;
    private ListAdapter mAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A zero id from getListViewId selects the default pull_to_refresh_list_view; any other
        // value is looked up as given.
        if (getListViewId()==0) {
            mListview = (PullToRefreshListView) getActivity().findViewById(R.id.pull_to_refresh_list_view);
        }else{
            mListview = (PullToRefreshListView) getActivity().findViewById(getListViewId());
        }

        mAdapter = new ListAdapter(getLayoutId());
        if (mListview!=null) {
        // Refreshing is shown before the adapter and the refresh listener are attached, so the
        // list starts in its loading state.
        mListview.setRefreshing(true);

        mListview.setAdapter(mAdapter);

        mListview.setOnRefreshListener(this);
        mListview.setOnItemClickListener(mOnClickListener);
        mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

    }
    /**
     * Override to return another view id when the layout does not use the default one.
     */
    protected int getListViewId(){
        return 0;
    };
    protected  void addAdapterItems(List<T> list){
        for (T item : list) {
            mAdapter.add(item);
        }
        mAdapter.notifyDataSetChanged();
    }
    protected  void addItem(T t ){
        mAdapter.add(t);
        mAdapter.notifyDataSetChanged();

    }
    protected T getItem(int position) {
        return mAdapter.getItem(position);
    }
    protected abstract int getLayoutId();

    protected abstract void convertView(int position, ViewHolder viewHolder, T item);

    protected ArrayAdapter getListAdapter() {
        return mAdapter;
    }

    protected PullToRefreshListView getListView() {
        return mListview;
    }

    private class ListAdapter extends BaseListAdapter<T> {
        ListAdapter(int layoutId) {
            super(getActivity(),layoutId);
        }

        @Override
        public void convert(int position, ViewHolder viewHolder, T item) {
            convertView(position, viewHolder, item);
        }
    }

    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            // Subclasses get index minus one: row 3 reports item 2, and the header (row 0) no item.
            if (--index < 0) {
                return;
            }
            // id is passed through unchanged; only the position is shifted to match getItem.
            onListItemClick((ListView) adapterView, view, index, id);
        }
    };

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

}
