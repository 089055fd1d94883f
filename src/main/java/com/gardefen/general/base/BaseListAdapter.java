/*
 * Base for list adapters whose rows all share one layout. getView gets a recycled or new
 * ViewHolder for the row, passes it with the item to the subclass's convert, and returns the
 * holder's row view.
 */
package com.gardefen.general.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter whose rows are inflated from one layout and filled by convert through a ViewHolder.
 */
public abstract class BaseListAdapter<T> extends ArrayAdapter<T> {

    private final int mItemLayoutId;

    public BaseListAdapter(Context context, int itemLayoutId) {
        super(context, itemLayoutId);
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(getContext(), convertView, parent, mItemLayoutId, position);
        // A recycled row still shows the last item's values, so convert must set every view it
        // uses.
        convert(position, viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(int position, ViewHolder viewHolder, T item);
}
