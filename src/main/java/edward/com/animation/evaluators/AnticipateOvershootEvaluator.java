package edward.com.animation.evaluators;

/**
 * Evaluator for <code>PropertyAnimation</code> values that
 * anticipate and overshoot the animation.
 */
public class AnticipateOvershootEvaluator extends BaseEvaluator {

    private float s = 1.70158f;

    /**
     * Construct an anticipate-overshoot evaluator with the default value.
     */
    public AnticipateOvershootEvaluator() {
    }

    /**
     * Construct an anticipate-overshoot evaluator.
     *
     * @param s Anticipate value of this evaluator
     */
    public AnticipateOvershootEvaluator(float s) {
        this.s = s;
    }

    @Override
    public float calculate(float currentTime, float begin, float change, float duration) {
        // Scaled locally so repeated calls don't keep growing the field
        float back = (float) (s * 1.525);
        // Time is rescaled to 0..2: the first half dips below begin, and the second overshoots
        // past begin + change.
        currentTime /= duration / 2;
        if (currentTime < 1) {
            return change / 2 * (currentTime * currentTime * ((back + 1) * currentTime - back)) + begin;
        }

        // Shifting to -1..0 mirrors the first half, so t = 2 ends exactly at begin + change.
        currentTime -= 2;
        return change / 2 * (currentTime * currentTime * ((back + 1) * currentTime + back) + 2) + begin;

    }
}
