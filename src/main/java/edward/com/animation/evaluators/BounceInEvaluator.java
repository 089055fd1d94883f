package edward.com.animation.evaluators;

/**
 * Evaluator for <code>PropertyAnimation</code> values that
 * just make an bounce-in animation.
 */
public class BounceInEvaluator extends BaseEvaluator {

    private BounceOutEvaluator mBounceEaseOut = new BounceOutEvaluator();

    @Override
    public void setDuration(float duration) {
        super.setDuration(duration);
        // Be sure to set this duration also on the mBounceEaseOut object.
        mBounceEaseOut.setDuration(duration);
    }

    @Override
    public float calculate(float currentTime, float begin, float change, float duration) {
        // Runs BounceOut backwards in time and flips the value, so the bounces come first; t = 0
        // gives exactly begin.
        return change - mBounceEaseOut.calculate(duration - currentTime, 0, change, duration) + begin;
    }

}
