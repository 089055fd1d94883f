/*
 * Turns the animator's fraction into elapsed time, and the start and end values into a begin and a
 * change, so a subclass writes its curve only as calculate(time, begin, change, duration).
 */
package edward.com.animation.evaluators;

import android.animation.TypeEvaluator;

/**
 * Base of the easing evaluators: the animation's fraction becomes a time within the duration,
 * and calculate gives the value at that time, from begin towards begin + change.
 */
public abstract class BaseEvaluator implements TypeEvaluator<Number> {

    private float mDuration = 1000f;

    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float begin = startValue.floatValue();
        // Example with the default 1000: fraction 0.25 going from 10 to 30 calls calculate(250,
        // 10, 20, 1000).
        return calculate(mDuration * fraction, begin, endValue.floatValue() - begin, mDuration);
    }

    public abstract float calculate(float currentTime, float begin, float change, float duration);
}
