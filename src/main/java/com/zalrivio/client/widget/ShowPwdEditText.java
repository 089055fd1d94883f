/*
 * Puts an eye drawable on the right, masks or unmasks the text each time a touch is released over
 * the right padding, and dims the eye while the text is masked.
 */
package com.zalrivio.client.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Password field with an eye icon at its right end. Tapping the icon shows or hides the password;
 * the icon is dimmed while the password is hidden. The icon is the layout's drawableRight, or the
 * platform's view icon.
 */
public class ShowPwdEditText extends EditText {

    /**
     * Alpha out of 255 for the eye while the text is masked.
     */
    private static final int ALPHA_HIDDEN = 110;
    private static final int ALPHA_SHOWN = 255;

    private final Drawable mEyeDrawable;
    private boolean mShowPwd;

    public ShowPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable[] drawables = getCompoundDrawables();
        Drawable eye = drawables[2] != null ? drawables[2]
                : context.getDrawable(android.R.drawable.ic_menu_view);
        // mutate gives this field its own drawable state, so the alpha changes do not reach other
        // uses of the same drawable.
        mEyeDrawable = eye.mutate();
        mEyeDrawable.setBounds(0, 0, mEyeDrawable.getIntrinsicWidth(), mEyeDrawable.getIntrinsicHeight());
        setCompoundDrawables(drawables[0], drawables[1], mEyeDrawable, drawables[3]);
        // The field starts masked with a dimmed eye.
        showPassword(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            showPassword(!mShowPwd);
        }
        return super.onTouchEvent(event);
    }

    private void showPassword(boolean show) {
        mShowPwd = show;
        // A null transformation shows the text as typed.
        setTransformationMethod(show ? null : PasswordTransformationMethod.getInstance());
        mEyeDrawable.setAlpha(show ? ALPHA_SHOWN : ALPHA_HIDDEN);
        // keep the cursor at the end of the text
        setSelection(length());
    }
}
