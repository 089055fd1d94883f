package edward.com.animation.evaluators;

/**
 * Evaluator for <code>PropertyAnimation</code> values that
 * accelerate into and out of the animation.
 */
public class AccelerateDecelerateEvaluator extends BaseEvaluator {

    @Override
    public float calculate(float currentTime, float begin, float change, float duration) {
        // Time is rescaled to 0..2, with one cubic per half; both halves meet at begin + change/2
        // at the midpoint.
        if ((currentTime /= duration / 2) < 1.0f) {
            return change / 2.0f * currentTime * currentTime * currentTime + begin;
        } else {
            currentTime -= 2.0f;
            return change / 2.0f * (currentTime * currentTime * currentTime + 2.0f) + begin;
        }
    }
}
