/*
 * Builds a pull-to-refresh list screen on an activity. onCreate finds the PullToRefreshListView,
 * sets an adapter whose rows are filled by the subclass's convertView, registers this activity as
 * the refresh listener and allows pulling from the start only. The class is abstract and leaves
 * the OnRefreshListener2 callbacks to subclasses, which load data and append it with addItem or
 * addAdapterItems. Clicks are shifted by one before reaching onListItemClick, and resume and pause
 * are reported to Umeng analytics.
 */
package com.gardefen.general.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gardefen.general.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 说明:刷新控制，可以自己写控制下拉和加载的内容
 */

public abstract class BasePullToRefreshListActivity<T> extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView mListview;
    private ListAdapter mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListview = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list_view);
        mAdapter = new ListAdapter(this,getLayoutId());
        // Without a view of id pull_to_refresh_list_view nothing is wired, yet the adapter still
        // exists, so adding items still works.
        if (mListview!=null) {

        mListview.setAdapter(mAdapter);
        mListview.setOnRefreshListener(this);
        mListview.setOnItemClickListener(mOnClickListener);
        // With this mode only pulling down from the top starts a refresh.
        mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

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

    /**
     * Returns the wrapper view, not the inner ListView that click callbacks receive.
     */
    protected PullToRefreshListView getListView() {
        return mListview;
    }

    private class ListAdapter extends BaseListAdapter<T> {
        ListAdapter(Context context, int layoutId) {
            super(context, layoutId);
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
            // Only the position is shifted; id is passed as reported, and the shifted position is
            // the one to use with getItem.
            onListItemClick((ListView) adapterView, view, index, id);
        }
    };

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
