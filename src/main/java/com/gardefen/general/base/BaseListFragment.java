/*
 * Fragment counterpart of a list screen. Once the host activity exists, it looks up a ListView
 * with id listview among the activity's views, attaches an adapter that delegates row filling to
 * convertView, and forwards clicks to onListItemClick with the row position unchanged. Data is
 * appended through addItem and addAdapterItems.
 */
package com.gardefen.general.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardefen.general.R;

import java.util.List;

public abstract class BaseListFragment<T> extends BaseFragment{
    private ListView mListview;
    private ListAdapter mAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Searched in the activity's hierarchy, not the fragment's own view; if it is absent the
        // adapter still exists, so items can be added but nothing is shown.
        mListview = (ListView) getActivity().findViewById(R.id.listview);
        mAdapter = new ListAdapter(getLayoutId());
        if (mListview!=null) {

        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(mOnClickListener);
        }
    }
    /**
     * Needs onActivityCreated to have run first, since mAdapter is null until then.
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
    protected T getItem(int position) {
        return mAdapter.getItem(position);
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
        ListAdapter(int layoutId) {
            // getActivity() is non-null here because the adapter is only built in
            // onActivityCreated.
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
            onListItemClick((ListView) adapterView, view, index, id);
        }
    };

    public void onListItemClick(ListView l, View v, int position, long id) {
    }


}
