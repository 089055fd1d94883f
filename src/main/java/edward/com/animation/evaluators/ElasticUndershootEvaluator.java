/*
 * Produces a spring whose swings around begin grow exponentially as time runs out, then jumps to
 * the end value.
 */
package edward.com.animation.evaluators;

/**
 * Evaluator for <code>PropertyAnimation</code> values that
 * springs the animation past it's target.
 */
public class ElasticUndershootEvaluator extends BaseEvaluator {

    @Override
    public float calculate(float currentTime, float begin, float change, float duration) {
        // Both ends are pinned exactly, since the sine formula alone does not land on them.
        if (currentTime == 0) {
            return begin;
        }
        if ((currentTime /= duration) == 1) {
            return begin + change;
        }
        float p = duration * .3f;
        float s;
        float a = change;
        s = p / 4;
        // After this shift t − 1 runs from −1 to 0, so 2^(10(t−1)) grows from 1/1024 to 1.
        --currentTime;
        return begin - (a * (float) Math.pow(2, 10 * currentTime) * (float) Math.sin((currentTime * duration - s) * (2 * (float) Math.PI) / p));
    }
}
