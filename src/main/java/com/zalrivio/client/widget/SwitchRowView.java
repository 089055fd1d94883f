/*
 * Displays a row with an icon, a label and a SwitchButton. The RowView XML attributes seed it, and
 * a RowDescriptor overwrites them once notifyDataChanged runs. Taps on the row are forwarded to
 * the OnRowClickListener with the row as the view. getSwitchButton exposes the switch itself so
 * callers can configure it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.zalrivio.client.R;
import com.gardefen.general.utils.ValidateUtils;

public class SwitchRowView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private RowDescriptor descriptor;
    ImageView mWidgetRowIconImg;
    TextView mWidgetRowLabel;
    SwitchButton mWidgetRowSwitchButton;
    private OnRowClickListener mOnRowClickListener;
    private Drawable mIcon;
    private String mTitle;
    private int mTextSize;

    public SwitchRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Shares the RowView styleable, so the same icon, title and textSize attributes work on
        // both classes.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.RowView);
        // indices into R.styleable.RowView
        mIcon = ta.getDrawable(R.styleable.RowView_icon);
        mTitle = ta.getString(R.styleable.RowView_title);
        mTextSize = ta.getDimensionPixelSize(R.styleable.RowView_textSize, 0);
        // Recycled only after all three values are copied into fields, which initailizeView then
        // reads.
        ta.recycle();
        initailizeView();
    }

    public SwitchRowView(Context context) {
        super(context);
        mContext = context;
        // With no attributes the icon is cleared and the layout's own label text and size are
        // kept.
        initailizeView();
    }

    public void setImageRes(int imgRes) {
    }

    /**
     * Returned as-is so callers can configure the switch directly.
     */
    public SwitchButton getSwitchButton() {
        return mWidgetRowSwitchButton;
    }

    private void initailizeView() {
        LayoutInflater.from(mContext).inflate(R.layout.widget_switch_row, this);
        mWidgetRowSwitchButton = (SwitchButton) this.findViewById(R.id.mWidgetRowSwitch);
        mWidgetRowIconImg = (ImageView) this.findViewById(R.id.mWidgetRowIconImg);
        mWidgetRowLabel = (TextView) this.findViewById(R.id.mWidgetRowLabel);
        if (ValidateUtils.validateString(mTitle)) {
            mWidgetRowLabel.setText(mTitle);
        }
        mWidgetRowIconImg.setImageDrawable(mIcon);
        if (mTextSize > 0) {
            // mTextSize is already in pixels, hence COMPLEX_UNIT_PX.
            mWidgetRowLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mOnRowClickListener != null) {
            mOnRowClickListener.onRowClick(this);
        }
    }

    /**
     * 设置ICON图标是否显示
     */
    public void setIconVisibility(int visibility) {
        mWidgetRowIconImg.setVisibility(visibility);
    }

    /**
     * This row has no arrow, so action only switches between the pressed-state selector and a
     * plain white background. A null descriptor hides the row.
     */
    public void notifyDataChanged() {
        if (descriptor == null) {
            this.setVisibility(View.GONE);
        } else {
            mWidgetRowIconImg.setImageResource(descriptor.iconRes);
            mWidgetRowLabel.setText(descriptor.lable);
            if (descriptor.action != null) {
                this.setOnClickListener(this);
                this.setBackgroundResource(R.drawable.widget_general_row_selector);
            } else {
                this.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Stores data only; call notifyDataChanged to show it.
     */
    public void initailizeData(RowDescriptor descriptor, OnRowClickListener onRowClickListener) {
        this.descriptor = descriptor;
        mOnRowClickListener = onRowClickListener;
    }

    public void setText(String text) {
        mWidgetRowLabel.setText(text);
    }

    public void setOnRowClickListener(OnRowClickListener onRowClickListener) {
        mOnRowClickListener = onRowClickListener;
    }

    public void initailizeData(RowDescriptor descriptor) {
        this.descriptor = descriptor;
    }

}
