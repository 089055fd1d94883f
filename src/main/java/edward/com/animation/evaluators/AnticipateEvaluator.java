package edward.com.animation.evaluators;

/**
 * Evaluator for <code>PropertyAnimation</code> values that
 * anticipate the animation.
 */
public class AnticipateEvaluator extends BaseEvaluator {

    private float s = 1.70158f;

    /**
     * Construct an anticipate evaluator.
     *
     * @param s Anticipate value of this evaluator
     */
    public AnticipateEvaluator(float s) {
        this.s = s;
    }

    @Override
    public float calculate(float currentTime, float begin, float change, float duration) {
        currentTime /= duration;
        // Dips below begin while t < s/(s+1), about 0.63 for s = 1.70158; a larger s dips further.
        return change * currentTime * currentTime * ((s + 1) * currentTime - s) + begin;
    }
}
