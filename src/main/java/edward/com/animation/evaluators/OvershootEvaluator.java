package edward.com.animation.evaluators;

/**
 * Evaluator for <code>PropertyAnimation</code> values that
 * overshoot the animation.
 */
public class OvershootEvaluator extends BaseEvaluator {

    private float s = 1.70158f;

    /**
     * Construct an overshoot evaluator with the default value.
     */
    public OvershootEvaluator() {
    }

    /**
     * Construct an overshoot evaluator.
     *
     * @param s Overshoot value of this evaluator
     */
    public OvershootEvaluator(float s) {
        this.s = s;
    }

    @Override
    public float calculate(float currentTime, float begin, float change, float duration) {
        // Time is shifted to -1..0; the value passes begin + change and returns to it, and a
        // larger s overshoots further.
        return change * ((currentTime = currentTime / duration - 1) * currentTime * ((s + 1) * currentTime + s) + 1) + begin;
    }
}
