/*
 * Custom view that, in onDraw, draws a track and a progress arc on top of it inside the same
 * centred square; the setters store their value, clamping progress, and redraw.
 */
package com.zalrivio.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270 degree gauge, open at the bottom: a grey track and, over it, a coloured arc for the
 * progress out of 100.
 */
public class ArcProgress extends View {

    private static final int MAX = 100;
    /**
     * Angles run clockwise from three o'clock, so 135 starts at the lower left and a 270 sweep
     * ends at the lower right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private float mStrokeWidth = 8f;
    private int mProgress;

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
        invalidate();
    }

    /**
     * Values outside 0..100 are drawn as 0 or 100.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square shrinks by one stroke width so half the stroke fits on each side: a 200 by
        // 150 view with stroke 8 gives size 142, left 29, top 4.
        float size = Math.min(getWidth(), getHeight()) - mStrokeWidth;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mArcRect.set(left, top, left + size, top + size);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(Color.rgb(224, 224, 224));
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        mPaint.setColor(Color.rgb(243, 42, 52));
        // The sweep is computed in float: progress 50 gives 270 * 50 / 100 = 135 degrees, ending
        // straight up.
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE * mProgress / MAX, false, mPaint);
    }
}
