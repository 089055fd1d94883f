/*
 * Decorates another BaseAdapter: every adapter call is forwarded, and getView also builds an
 * AnimatorSet from an effect for each position beyond the highest one animated so far. An observer
 * on the decorated adapter forwards its changes and resets that mark when the data shrinks, a
 * scroll listener on the list decides which effect is used, and running sets are tracked per view
 * so a recycled view can finish its animation before reuse.
 */
package edward.com.abslistview;

import android.animation.AnimatorSet;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import edward.com.animation.effects.Effect4View;
import edward.com.animation.effects.EffectHasDirection;

/**
 * Shows the views of the decorated adapter, animating each position the first time it appears.
 * Rows that appear while the user scrolls the list (known once addScrollHelper has run) get the
 * effect given to setEffect; all others, such as the first screenful or a page added below, get
 * the effect given to the constructor. An effect without a parent measures against the list.
 * Changes notified on the decorated adapter are passed on; when its count falls below the
 * positions already shown, they animate again.
 */
public class AnimationAdapter extends BaseAdapter {

    private final BaseAdapter mDecoratedAdapter;
    private final Effect4View mEffect;
    /**
     * May stay null, in which case scrolled rows also use mEffect.
     */
    private Effect4View mScrollEffect;
    private AbsListView mAbsListView;
    private boolean mScrolling;
    /**
     * Highest position animated so far; -1 means none.
     */
    private int mLastAnimatedPosition = -1;
    /**
     * Running sets, keyed by the hashCode of the view they animate.
     */
    private final SparseArray<AnimatorSet> mRunning = new SparseArray<>();

    public AnimationAdapter(BaseAdapter decoratedAdapter, Effect4View effect) {
        mDecoratedAdapter = decoratedAdapter;
        mEffect = effect;
        mDecoratedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // With 10 rows shown (mark 9), a count of 5 resets the mark to -1 and rows animate
                // again from position 0; a count of 10 or more keeps it.
                if (mDecoratedAdapter.getCount() <= mLastAnimatedPosition) {
                    mLastAnimatedPosition = -1;
                }
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setAbsListView(AbsListView absListView) {
        mAbsListView = absListView;
    }

    /**
     * Watches the list's scroll state, so that rows scrolled into view get the setEffect effect.
     * It takes the list's one OnScrollListener.
     */
    public void addScrollHelper() {
        // setAbsListView must have been called first, and any scroll listener the list had is
        // replaced.
        mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Both touch scrolling and flinging count as scrolling.
                mScrolling = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setEffect(Effect4View effect) {
        mScrollEffect = effect;
    }

    @Override
    public int getCount() {
        return mDecoratedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDecoratedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDecoratedAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mDecoratedAdapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return mDecoratedAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mDecoratedAdapter.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mDecoratedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mDecoratedAdapter.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // A recycled view finishes what it was playing before it shows another row.
            AnimatorSet running = mRunning.get(convertView.hashCode());
            if (running != null) {
                // end jumps the set to its final values.
                running.end();
            }
        }
        View view = mDecoratedAdapter.getView(position, convertView, parent);
        // Positions at or below the mark are shown without animation, such as rows scrolled back
        // into view.
        if (position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            Effect4View effect = mScrolling && mScrollEffect != null ? mScrollEffect : mEffect;
            // A parent is set only once, from the first getView that uses the effect, so later
            // calls keep that list.
            if (effect instanceof EffectHasDirection && ((EffectHasDirection) effect).getParent() == null) {
                ((EffectHasDirection) effect).setParent(parent);
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(effect.getAnimators(view));
            set.setDuration(effect.getDuration());
            // Each effect animator also carries its own duration; the set's duration overrides
            // them.
            set.start();
            // The entry for this view is replaced by the newest set.
            mRunning.put(view.hashCode(), set);
        }
        return view;
    }
}
