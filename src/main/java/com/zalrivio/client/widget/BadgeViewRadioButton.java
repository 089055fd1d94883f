/*
 * Draws a red filled circle over a radio button when a flag is set. setMsgIsRead stores the flag
 * and requests a redraw, and onDraw paints the dot after the normal button drawing.
 */
package com.zalrivio.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton that can draw a red dot badge near its top-right corner
 */
public class BadgeViewRadioButton extends RadioButton {

    private Paint mPaint;
    private boolean mIsRead;

    public BadgeViewRadioButton(Context context) {
        super(context);
        initPaint();
    }

    public BadgeViewRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(243, 42, 52));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsRead) {
            // Coordinates are raw pixels, so for a 200px-wide button the dot is centered at (180,
            // 20) with radius 8.
            canvas.drawCircle(getWidth() - 20, 20, 8, mPaint);
        }
    }

    /**
     * 设置是否显示消息角标
     */
    public void setMsgIsRead(boolean isRead) {
        mIsRead = isRead;
        // postInvalidate, unlike invalidate, can be called from any thread.
        postInvalidate();
    }
}
