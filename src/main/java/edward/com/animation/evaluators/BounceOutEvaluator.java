/*
 * Maps elapsed time to a value that climbs to begin plus change and then bounces back to it in
 * three shrinking hops.
 */
package edward.com.animation.evaluators;

/**
 * Evaluator for <code>PropertyAnimation</code> values that
 * simulate an bound.
 */
public class BounceOutEvaluator extends BaseEvaluator {

    @Override
    public float calculate(float currentTime, float begin, float change, float duration) {
        // Time is normalized to 0..1; this first rise reaches exactly change at t = 1/2.75,
        // because 7.5625 is 2.75 squared.
        if ((currentTime /= duration) < (1 / 2.75f)) {
            return change * (7.5625f * currentTime * currentTime) + begin;
        } else if (currentTime < (2 / 2.75f)) {
            // postFix and currentTime hold the same shifted value u, so each hop is 7.5625·u²
            // added to a floor of 0.75, 0.9375 or 0.984375 of change.
            float postFix = currentTime -= (1.5f / 2.75f);
            return change * (7.5625f * (postFix) * currentTime + .75f) + begin;
        } else if (currentTime < (2.5 / 2.75)) {
            float postFix = currentTime -= (2.25f / 2.75f);
            return change * (7.5625f * (postFix) * currentTime + .9375f) + begin;
        } else {
            // At t = 1, u is 0.125/2.75 and 7.5625·u² is 0.015625, so the result is exactly begin
            // plus change.
            float postFix = currentTime -= (2.625f / 2.75f);
            return change * (7.5625f * (postFix) * currentTime + .984375f) + begin;
        }
    }
}
