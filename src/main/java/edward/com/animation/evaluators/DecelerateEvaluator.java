package edward.com.animation.evaluators;

/**
 * Evaluator for <code>PropertyAnimation</code> values that
 * decelerate the animation.
 */
public class DecelerateEvaluator extends BaseEvaluator {

    @Override
    public float calculate(float currentTime, float begin, float change, float duration) {
        // Shifting to -1..0 makes the cubic start fast and flatten out at begin + change.
        currentTime = currentTime / duration - 1;
        return change * (currentTime * currentTime * currentTime + 1.0f) + begin;
    }
}
