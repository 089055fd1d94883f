/*
 * Builds a title bar with a left button, a centered title and a right button from an inflated
 * layout, configured entirely from Title_bar XML attributes in the constructor. Both button click
 * listeners are attached once and look up mListener at click time, so setTitleBarClick may be
 * called or replaced at any point after construction. Getters hand out the buttons and the title
 * view for further changes.
 */
package com.zalrivio.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivio.client.R;

public class TitleBar extends RelativeLayout {


    private float titleTextSize;
    private String leftText;
    private String rightText;
    private Drawable leftBackground;
    private Drawable rightBackground;
    private int leftTextColor;
    private int rightTextColor;
    private String title;
    private int titleTextColor;
    private boolean leftButtonGone;
    private boolean rightButtonGone;
    private OnTitleBarClickListener mListener;

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public TextView getTitleView(){
        return tvTitle;
    }

    private Button leftButton;
    private Button rightButton;
    private TextView tvTitle;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated before the findViewById calls below, which need the three children in place.
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.Title_bar);

        // indices into R.styleable.Title_bar
        leftBackground = ta.getDrawable(R.styleable.Title_bar_leftBackground);
        leftText = ta.getString(R.styleable.Title_bar_leftText);
        // A color of 0 is treated as unset below, so a fully transparent color in XML is ignored.
        leftTextColor = ta.getColor(R.styleable.Title_bar_leftTextColor, 0);

        rightBackground = ta
                .getDrawable(R.styleable.Title_bar_rightBackground);
        rightText = ta.getString(R.styleable.Title_bar_rightText);
        rightTextColor = ta.getColor(R.styleable.Title_bar_rightTextColor, 0);

        title = ta.getString(R.styleable.Title_bar_title);
        // Defaults to white, so the title color is overridden even when the attribute is absent.
        titleTextColor = ta.getColor(R.styleable.Title_bar_titleTextColor, Color.WHITE);
        // getDimension returns pixels; 0 keeps the layout's own size.
        titleTextSize = ta.getDimension(R.styleable.Title_bar_titleTextSize, 0);

        leftButtonGone = ta.getBoolean(R.styleable.Title_bar_leftButtonGone, false);

        // The right button defaults to hidden and the left to visible; rightButtonGone must be set
        // to false to show the right button.
        rightButtonGone = ta.getBoolean(R.styleable.Title_bar_rightButtonGone, true);

        ta.recycle();
        leftButton = (Button) findViewById(R.id.widget_left_button);
        rightButton = (Button) findViewById(R.id.widget_right_button);
        tvTitle = (TextView) findViewById(R.id.widget_center_title);
        leftButton.setVisibility(leftButtonGone ? View.GONE : View.VISIBLE);
        rightButton.setVisibility(rightButtonGone ? View.GONE : View.VISIBLE);
        if (leftBackground != null) {
            leftButton.setBackgroundDrawable(leftBackground);
        }
        leftButton.setText(leftText);
        if (leftTextColor != 0) {
            leftButton.setTextColor(leftTextColor);
        }
        // Unlike the left side, this is applied even when no drawable was given, and a null
        // drawable removes the button's background.
        rightButton.setBackgroundDrawable(rightBackground);
        rightButton.setText(rightText);
        if (rightTextColor != 0) {
            rightButton.setTextColor(rightTextColor);
        }
        tvTitle.setText(title);
        if (titleTextColor != 0) {
            tvTitle.setTextColor(titleTextColor);
        }
        if (titleTextSize != 0) {
            // The pixel unit matches the value from getDimension, avoiding a second density
            // scaling.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked at click time, so with no listener the tap is ignored.
                if (mListener != null) {
                    mListener.onLeftClick();
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightClick();
                }
            }
        });
    }

    public void setTitleBarClick(OnTitleBarClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Receiver for taps on the two buttons, set through setTitleBarClick.
     */
    public interface OnTitleBarClickListener {
        void onLeftClick();

        void onRightClick();
    }

}
