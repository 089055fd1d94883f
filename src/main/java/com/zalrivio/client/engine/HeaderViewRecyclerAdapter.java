/*
 * Shows the wrapped adapter's rows first, then each added footer view as one extra row. For
 * positions inside the wrapped count, view types, holders and binding are handed to the wrapped
 * adapter. Later positions get footer types counting up from Integer.MIN_VALUE, and their holders
 * simply wrap the stored footer view.
 */
package com.zalrivio.client.engine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a RecyclerView adapter and shows footer views after its rows. Changes of the wrapped
 * adapter's data are passed on, so callers notify only the wrapped adapter.
 */
public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer view types count up from here, below any type the wrapped adapter uses.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter mWrapped;
    private final List<View> mFooterViews = new ArrayList<View>();

    public HeaderViewRecyclerAdapter(RecyclerView.Adapter adapter) {
        mWrapped = adapter;
        // Only onChanged is forwarded, so a full refresh follows the wrapped adapter's
        // notifyDataSetChanged.
        mWrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mWrapped.getItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int count = mWrapped.getItemCount();
        if (position < count) {
            return mWrapped.getItemViewType(position);
        }
        // With 5 rows and 2 footers, positions 5 and 6 give MIN_VALUE and MIN_VALUE + 1.
        return TYPE_FOOTER + position - count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This range belongs to footers only as long as the wrapped adapter uses no type that low.
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFooterViews.size()) {
            return new RecyclerView.ViewHolder(mFooterViews.get(viewType - TYPE_FOOTER)) {
            };
        }
        return mWrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows are never bound; their view is shown as it was added.
        if (position < mWrapped.getItemCount()) {
            mWrapped.onBindViewHolder(holder, position);
        }
    }
}
