package edward.com.animation.evaluators;

/**
 * Evaluator for <code>PropertyAnimation</code> values that
 * just make an linear animation.
 */
public class LinearEvaluator extends BaseEvaluator {

    @Override
    public float calculate(float currentTime, float begin, float change, float duration) {
        // Straight interpolation: half the duration gives begin + change/2.
        return change * currentTime / duration + begin;
    }
}
