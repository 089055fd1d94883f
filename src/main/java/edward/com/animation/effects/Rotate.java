/*
 * Builds one 90 degree rotation animator, hinged by pinPivot on the chosen edge.
 */
package edward.com.animation.effects;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Swings the view into place like a door hinged on the direction's edge, from a quarter turn.
 */
public class Rotate extends EffectHasDirection {

    public Rotate(Direction direction) {
        super(direction);
    }

    @Override
    public Animator[] getAnimators(@NonNull View target) {
        // RIGHT turns about the vertical axis; every other direction, so BOTTOM, turns about the
        // horizontal one.
        ObjectAnimator rotation = mDirection == Direction.RIGHT
                ? animate(target, "rotationY", 90, 0)
                : animate(target, "rotationX", 90, 0);
        pinPivot(rotation, target);
        return new Animator[]{rotation};
    }
}
