/*
 * Shows a row with a left text, a label and an arrow that uses its own arrow image. The label and
 * look come from a RowDescriptor when notifyDataChanged runs after initailizeData. The row is its
 * own click listener from construction and passes itself to the OnRowClickListener on each tap.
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

public class TextRowView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private RowDescriptor descriptor;
    TextView mWidgetRowLabel;
    TextView mWidgetRowLeftText;
    ImageView mWidgetRowActionBtn;
    private OnRowClickListener mOnRowClickListener;

    public TextRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initailizeView();
    }

    public TextRowView(Context context) {
        super(context);
        mContext = context;
        initailizeView();
    }

    private void initailizeView() {
        LayoutInflater.from(mContext).inflate(R.layout.widget_text_row, this);
        mWidgetRowActionBtn = (ImageView) this.findViewById(R.id.mWidgetRowActionBtn);
        mWidgetRowLeftText = (TextView) this.findViewById(R.id.mWidgetRowLeftText);
        mWidgetRowLabel = (TextView) this.findViewById(R.id.mWidgetRowLabel);
        // Uses a different arrow drawable from the other row classes.
        mWidgetRowActionBtn.setImageResource(R.mipmap.near_topbar_toright);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mOnRowClickListener != null) {
            mOnRowClickListener.onRowClick(this);
        }
    }

    /**
     * A missing descriptor hides the row. Otherwise the label is set, and a non-null action
     * chooses the selector background with a visible arrow, while a null action gives white with
     * no arrow.
     */
    public void notifyDataChanged() {
        if (descriptor == null) {
            this.setVisibility(View.GONE);
        } else {
            mWidgetRowLabel.setText(descriptor.lable);
            if (descriptor.action != null) {
                // Repeats the registration made at construction, replacing it with the same
                // listener.
                this.setOnClickListener(this);
                this.setBackgroundResource(R.drawable.widget_general_row_selector);
                mWidgetRowActionBtn.setVisibility(View.VISIBLE);
            } else {
                this.setBackgroundColor(Color.WHITE);
                mWidgetRowActionBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Call notifyDataChanged afterwards; this only stores the values.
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
    }

    public void initailizeData(RowDescriptor descriptor) {
    }
}
