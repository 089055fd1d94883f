/*
 * Gives an activity a single ListView whose rows come from a generic adapter. onCreate finds the
 * list, attaches an inner adapter that hands each row to the subclass's convertView, and routes
 * clicks to the overridable onListItemClick. Subclasses supply the row layout id and fill the
 * rows, while addItem and addAdapterItems append data and refresh the list. Resume and pause are
 * also reported to Umeng analytics.
 */
package com.gardefen.general.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardefen.general.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseListActivity<T> extends BaseFragmentActivity {
    private ListView mListview;
    private ListAdapter mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must already hold a ListView with id listview; otherwise this is null
        // and setAdapter below throws.
        mListview = (ListView) findViewById(R.id.listview);
        mAdapter = new ListAdapter(this,getLayoutId());
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(mOnClickListener);
    }

    /**
     * Appends in list order and refreshes once after the loop; an empty list only refreshes, and a
     * null list throws.
     */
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
    protected abstract int getLayoutId();

    protected abstract void convertView(int position, ViewHolder viewHolder, T item);

    protected ArrayAdapter getListAdapter() {
        return mAdapter;
    }

    protected ListView getListView() {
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
            // The list has no header, so the row's position is the item's.
            onListItemClick((ListView) adapterView, view, index, id);
        }
    };

    /**
     * Does nothing here; subclasses override it to react to a tap, with position equal to the item
     * index.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    protected T getItem(int position) {
        return mAdapter.getItem(position);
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
