/*
 * Wraps another adapter and hands it view creation, binding, count, view types and ids. On each
 * item view bound at a position beyond the highest one animated so far, it plays an AnimatorSet. A
 * scroll listener on the list tracks whether the list is moving, and that flag picks between the
 * two effects. Running sets are stored by the item view's hash, so a rebound view can end its old
 * set first.
 */
package edward.com.recyclerview;

import android.animation.AnimatorSet;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import edward.com.animation.effects.Effect4View;
import edward.com.animation.effects.EffectHasDirection;

/**
 * Shows the items of the wrapped adapter, animating each position the first time it is bound.
 * Items bound while the user scrolls the list get the effect given to setEffectHasDirection; all
 * others, such as the first screenful or a page added below, get the effect given to the
 * constructor. An effect without a parent measures against the list. Changes notified on the
 * wrapped adapter are passed on; when its count falls below the positions already shown, they
 * animate again.
 */
@SuppressWarnings("unchecked")
public class RecyclerAdapterDecorator extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter mAdapter;
    private final Effect4View mEffect;
    private final RecyclerView mRecyclerView;
    private Effect4View mEffectHasDirection;
    private boolean mScrolling;
    /**
     * Highest position animated so far; -1 means none, so position 0 animates first.
     */
    private int mLastAnimatedPosition = -1;
    /**
     * Keyed by the item view's hashCode; a later animation on the same view replaces its entry.
     */
    private final SparseArray<AnimatorSet> mRunning = new SparseArray<>();

    public RecyclerAdapterDecorator(RecyclerView.Adapter adapter, Effect4View effect, RecyclerView recyclerView) {
        mAdapter = adapter;
        mEffect = effect;
        mRecyclerView = recyclerView;
        // Copies the wrapped adapter's stable-id setting before any observer registers, because
        // RecyclerView refuses this change once observers are attached.
        setHasStableIds(adapter.hasStableIds());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only the whole-set callback is overridden here. Example: positions 0 to 9 have
                // animated and the count falls to 5; since 5 <= 9, the mark resets to -1 and
                // rebound rows animate again. A count of 10 or more keeps the mark.
                if (mAdapter.getItemCount() <= mLastAnimatedPosition) {
                    mLastAnimatedPosition = -1;
                }
                notifyDataSetChanged();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Dragging and settling both count as scrolling; only idle clears the flag.
                mScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    public void setEffectHasDirection(Effect4View effect) {
        mEffectHasDirection = effect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A recycled view finishes what it was playing before it shows another item.
        AnimatorSet running = mRunning.get(holder.itemView.hashCode());
        if (running != null) {
            running.end();
        }
        mAdapter.onBindViewHolder(holder, position);
        // Rows at or below the mark, such as those scrolled back into view, are shown without
        // animation.
        if (position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            Effect4View effect = mScrolling && mEffectHasDirection != null ? mEffectHasDirection : mEffect;
            // Once a parent is set it stays, so later binds skip this step.
            if (effect instanceof EffectHasDirection && ((EffectHasDirection) effect).getParent() == null) {
                ((EffectHasDirection) effect).setParent(mRecyclerView);
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(effect.getAnimators(holder.itemView));
            set.setDuration(effect.getDuration());
            set.start();
            mRunning.put(holder.itemView.hashCode(), set);
        }
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }
}
