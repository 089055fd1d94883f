/*
 * Produces an elastic curve that swings with growing size around begin in the first half, then
 * with fading size around begin plus change in the second.
 */
package edward.com.animation.evaluators;

/**
 * Evaluator for <code>PropertyAnimation</code> values that
 * springs the animation past it's target and the leaks back.
 */
public class ElasticOverUnderEvaluator extends BaseEvaluator {

    @Override
    public float calculate(float currentTime, float begin, float change, float duration) {
        // The start and end are returned directly so the spring ends land exactly on begin and
        // begin plus change.
        if (currentTime == 0) {
            return begin;
        }
        if ((currentTime /= duration / 2) == 2) {
            return begin + change;
        }
        // The sine period is 0.45 of the duration, and it is phase-shifted by a quarter period.
        float p = duration * (.3f * 1.5f);
        float s;
        float a = change;
        s = p / 4;
        // In the first half the 2^(10(t−1)) factor grows toward 1, so the swings around begin
        // widen up to half of change.
        if (currentTime < 1) {
            --currentTime;
            return begin - .5f * (a * (float) Math.pow(2, 10 * currentTime) * (float) Math.sin((currentTime * duration - s) * (2 * (float) Math.PI) / p));
        }
        --currentTime;
        return begin + (a * (float) Math.pow(2, -10 * currentTime) * (float) Math.sin((currentTime * duration - s) * (2 * (float) Math.PI) / p) * .5f + change);
    }
}
