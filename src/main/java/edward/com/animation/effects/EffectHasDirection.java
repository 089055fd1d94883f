/*
 * Base for effects that build ObjectAnimators toward or away from a side: subclasses call animate
 * for each property, measure with width and height, and pin the pivot to the side's edge.
 */
package edward.com.animation.effects;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * An effect tied to a side of the view. Distances are measured against the parent's size, or the
 * view's own when no parent is set. Without setDuration an effect lasts 300 ms.
 */
public abstract class EffectHasDirection implements Effect4View, HasAction {

    private static final long DEFAULT_DURATION = 300;

    protected final Direction mDirection;
    /**
     * Effects animate in unless setAction is called.
     */
    private Action mAction = Action.IN;
    private View mParent;
    private long mDuration = DEFAULT_DURATION;

    public EffectHasDirection(Direction direction) {
        mDirection = direction;
    }

    /**
     * Returns this, so calls can be chained.
     */
    public EffectHasDirection setParent(View parent) {
        mParent = parent;
        return this;
    }

    public View getParent() {
        return mParent;
    }

    public EffectHasDirection setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public void setAction(@NonNull Action action) {
        mAction = action;
    }

    /**
     * Animates the property from its away value to its home value (IN), or back (OUT).
     */
    protected ObjectAnimator animate(View target, String property, float away, float home) {
        // With away 90 and home 0, IN animates 90 to 0 and OUT 0 to 90.
        ObjectAnimator animator = mAction == Action.IN
                ? ObjectAnimator.ofFloat(target, property, away, home)
                : ObjectAnimator.ofFloat(target, property, home, away);
        animator.setDuration(mDuration);
        return animator;
    }

    /**
     * width and height are for subclasses' distances; Rotate uses neither.
     */
    protected int width(View target) {
        return mParent != null ? mParent.getWidth() : target.getWidth();
    }

    protected int height(View target) {
        return mParent != null ? mParent.getHeight() : target.getHeight();
    }

    /**
     * Keeps the target's pivot at the middle of the direction's edge while the animator runs, so it
     * follows the size the target gets when it is laid out.
     */
    protected void pinPivot(ObjectAnimator animator, final View target) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // For RIGHT on a 300 by 100 view the pivot is (300, 50); for BOTTOM it is (150,
                // 100).
                target.setPivotX(mDirection == Direction.RIGHT ? target.getWidth() : target.getWidth() / 2f);
                target.setPivotY(mDirection == Direction.BOTTOM ? target.getHeight() : target.getHeight() / 2f);
            }
        });
    }
}
