/*
 * Shows a row with a left text, a label and an arrow image, driven by a RowDescriptor once
 * notifyDataChanged runs. Unlike the other rows, it does not listen for its own clicks at
 * construction. Only setOnRowClickListener registers the row as click listener, and onClick then
 * forwards the clicked view.
 */
package com.zalrivio.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.client.R;

public class TextRightRowView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private RowDescriptor descriptor;
    TextView mWidgetRowLabel;
    TextView mWidgetRowLeftText;
    ImageView mWidgetRowActionBtn;
    private OnRowClickListener mOnRowClickListener;

    public TextRightRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initailizeView();
    }

    public TextRightRowView(Context context) {
        super(context);
        mContext = context;
        initailizeView();
    }

    private void initailizeView() {
        LayoutInflater.from(mContext).inflate(R.layout.widget_text_parent_right_row, this);
        mWidgetRowActionBtn = (ImageView) this.findViewById(R.id.mWidgetRowActionBtn);
        mWidgetRowLeftText = (TextView) this.findViewById(R.id.mWidgetRowLeftText);
        mWidgetRowLabel = (TextView) this.findViewById(R.id.mWidgetRowLabel);
        mWidgetRowActionBtn.setImageResource(R.mipmap.icon_right_arrow);
    }

    /**
     * Exposes the arrow so callers can change its image or visibility after notifyDataChanged.
     */
    public ImageView getRowActionImgageView() {
        return mWidgetRowActionBtn;
    }

    /**
     * Only the label comes from the descriptor. A non-null action shows the selector and the
     * arrow; otherwise the row gets a white background with no arrow.
     */
    public void notifyDataChanged() {
        if (descriptor == null) {
            this.setVisibility(View.GONE);
        } else {
            mWidgetRowLabel.setText(descriptor.lable);
            if (descriptor.action != null) {
                this.setBackgroundResource(R.drawable.widget_general_row_selector);
                mWidgetRowActionBtn.setVisibility(View.VISIBLE);
            } else {
                this.setBackgroundColor(Color.WHITE);
                mWidgetRowActionBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the listener without registering for clicks, so taps reach it only after
     * setOnRowClickListener has also been called.
     */
    public void initailizeData(RowDescriptor descriptor, OnRowClickListener onRowClickListener) {
        this.descriptor = descriptor;
        mOnRowClickListener = onRowClickListener;
    }

    public void setText(String text) {
        mWidgetRowLabel.setText(text);
    }

    public void setLeftText(String text) {
        mWidgetRowLeftText.setText(text);
    }

    public void setOnRowClickListener(OnRowClickListener onRowClickListener) {
        mOnRowClickListener = onRowClickListener;
        this.setOnClickListener(this);
    }

    public void initailizeData(RowDescriptor descriptor) {
    }

    @Override
    public void onClick(View v) {
        if (mOnRowClickListener != null) {
            // v is this row, since the row is the only view this listener is attached to.
            mOnRowClickListener.onRowClick(v);
        }
    }
}
