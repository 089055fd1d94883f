/*
 * Holds at begin for the first percent of the duration, then either overshoots toward the target
 * or, when change is zero, traces a single arc scaled by amplitude.
 */
package edward.com.animation.evaluators;

/**
 * Evaluator for <code>PropertyAnimation</code> values that
 * simulate an acceleration and deceleration.
 */
public class InertiaEvaluator extends BaseEvaluator {
    private float amplitude = -25f;
    private float percent;

    public InertiaEvaluator(float percent, float amplitude) {
        this.percent = percent;
        this.amplitude = amplitude;
    }

    @Override
    public float calculate(float currentTime, float begin, float change, float duration) {
        // The delay is a fraction of the duration; with percent 0.5 the value stays at begin for
        // half the time.
        if (currentTime < percent * duration) {
            return begin;
        } else {
            if (change != 0) {
                // The remaining time is re-based to start at zero, and a new overshoot evaluator
                // with strength 10 is created on each call.
                return new OvershootEvaluator(10f).calculate(currentTime - percent * duration
                        , begin, change, duration - percent * duration);
            } else {
                // This arc ignores begin; with percent 0.5, t is 0.75 and multi is 4, so it is 0
                // at half time, reaches amplitude at 0.75, and returns to 0 at the end.
                float t = (percent + 1f) / 2f;
                float thisPercent = currentTime / duration;
                float multi = 2f / (1f - percent);
                return amplitude * (1f - (float) Math.pow((thisPercent - t) * multi, 2d));
            }
        }
    }
}
