/*
 * Scales the view on both axes together from 0 to 1, with the pivot placed by pinPivot from the
 * inherited direction.
 */
package edward.com.animation.effects;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Grows the view from nothing to its size, out of the middle of the direction's edge.
 */
public class Zoom extends EffectHasDirection {

    public Zoom(Direction direction) {
        super(direction);
    }

    @Override
    public Animator[] getAnimators(@NonNull View target) {
        ObjectAnimator scaleX = animate(target, "scaleX", 0, 1);
        // Only the X animator is passed to pinPivot; the Y animator is built without it.
        pinPivot(scaleX, target);
        return new Animator[]{scaleX, animate(target, "scaleY", 0, 1)};
    }
}
