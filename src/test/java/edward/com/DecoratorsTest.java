/*
 * Tests two adapter decorators, one for list views and one for RecyclerView, with a stub effect.
 * One shared log records both the stub effect's animation requests and the outer adapter's change
 * callbacks in the order they occur. Each test then compares that whole sequence, which fixes the
 * order of animation and notification as well as their count.
 */
package edward.com;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrivio.client.engine.HeaderViewRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import edward.com.abslistview.AnimationAdapter;
import edward.com.animation.effects.Effect4View;
import edward.com.recyclerview.RecyclerAdapterDecorator;

import static org.junit.Assert.assertEquals;

/**
 * The adapter decorators pass the wrapped adapter's changes on: the screens notify only the inner
 * adapter, and the list sees the outer one.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoratorsTest {

    /**
     * Robolectric's application context is used to build the adapters and views.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> log = new ArrayList<>();

    /** Logs each view it is asked to animate. */
    private final Effect4View effect = new Effect4View() {
        @Override
        public Animator[] getAnimators(View target) {
            log.add("animate " + ((TextView) target).getText());
            // Each view gets one short animator from 0 to 1, and the duration of 1 keeps every
            // animation brief.
            return new Animator[]{ValueAnimator.ofFloat(0, 1)};
        }

        @Override
        public long getDuration() {
            return 1;
        }
    };

    @Test
    public void animationAdapterPassesOnChangesAndAnimatesARefreshedListAgain() {
        ArrayAdapter<String> inner = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        // ArrayAdapter notifies its observers on every add and clear, so each change below reaches
        // the outer adapter separately.
        inner.add("a");
        AnimationAdapter outer = new AnimationAdapter(inner, effect);
        outer.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                log.add("changed " + outer.getCount());
            }
        });
        ViewGroup parent = new FrameLayout(context);
        outer.getView(0, null, parent);
        inner.add("b");
        // Position 0 has already been animated, so asking for it again adds nothing to the log;
        // only position 1 logs animate b.
        outer.getView(0, null, parent);
        outer.getView(1, null, parent);
        inner.clear();
        inner.add("c");
        // After the list was cleared and refilled, position 0 is animated again, this time for c.
        outer.getView(0, null, parent);

        assertEquals(List.of("animate a", "changed 2", "animate b", "changed 0", "changed 1", "animate c"), log);
    }

    @Test
    public void recyclerDecoratorsPassOnTheInnerAdaptersChanges() {
        List<String> items = new ArrayList<>(List.of("a"));
        RecyclerView.Adapter<RecyclerView.ViewHolder> inner = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(context)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        // As the near list joins them: rows, a "load more" footer, then the animation.
        HeaderViewRecyclerAdapter footer = new HeaderViewRecyclerAdapter(inner);
        footer.addFooterView(new TextView(context));
        RecyclerAdapterDecorator outer = new RecyclerAdapterDecorator(footer, effect, new RecyclerView(context));
        outer.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                log.add("changed " + outer.getItemCount());
            }
        });
        items.add("b");
        // One notification from the inner adapter should reach the outer observer exactly once,
        // with a count of 3: two rows plus the footer.
        inner.notifyDataSetChanged();

        assertEquals(List.of("changed 3"), log);
        // Position 1 is row b, because the footer comes after the rows; the view type is taken
        // from the outer adapter so it creates the right holder, and binding through it fills the
        // row from the inner adapter.
        RecyclerView.ViewHolder row = outer.onCreateViewHolder(new FrameLayout(context), outer.getItemViewType(1));
        outer.onBindViewHolder(row, 1);
        assertEquals("b", ((TextView) row.itemView).getText().toString());
    }
}
