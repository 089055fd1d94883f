/*
 * Builds one translation animator that moves the view from a parent-sized offset back to zero,
 * with the axis picked from the direction inherited from EffectHasDirection.
 */
package edward.com.animation.effects;

import android.animation.Animator;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Slides the view in from a side, one parent's width (RIGHT) or height (BOTTOM) away.
 */
public class Slide extends EffectHasDirection {

    public Slide(Direction direction) {
        super(direction);
    }

    @Override
    public Animator[] getAnimators(@NonNull View target) {
        if (mDirection == Direction.RIGHT) {
            return new Animator[]{animate(target, "translationX", width(target), 0)};
        }
        // Every direction other than RIGHT falls through to this vertical slide.
        return new Animator[]{animate(target, "translationY", height(target), 0)};
    }
}
