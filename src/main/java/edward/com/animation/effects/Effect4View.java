package edward.com.animation.effects;

import android.animation.Animator;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * An effect that builds animators for one view and reports their duration.
 */
public interface Effect4View {
    /**
     * Get animation of view
     *
     * @param target view
     * @return Animator Array
     */
    Animator[] getAnimators(@NonNull View target);

    /**
     * Get animation time used
     *
     * @return duration of the animation
     */
    long getDuration();
}
