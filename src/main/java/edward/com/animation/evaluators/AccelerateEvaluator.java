package edward.com.animation.evaluators;

/**
 * Evaluator for <code>PropertyAnimation</code> values that
 * accelerate the animation.
 */
public class AccelerateEvaluator extends BaseEvaluator {

    @Override
    public float calculate(float currentTime, float begin, float change, float duration) {
        // Normalized to 0..1; the cubic ease-in reaches change/8 at half time.
        currentTime /= duration;
        return change * currentTime * currentTime * currentTime + begin;
    }
}
