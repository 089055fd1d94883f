/*
 * Displays a row with an icon, a label and an arrow from an inflated layout. XML attributes seed
 * it at construction, and a RowDescriptor overwrites them when notifyDataChanged runs after
 * initailizeData. The row is its own click listener and forwards taps to the OnRowClickListener,
 * passing the row. Fields read in the constructor must be set before initailizeView, which applies
 * them to the inflated views.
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

import com.zalrivio.client.R;
import com.gardefen.general.utils.ValidateUtils;

public class RowView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private RowDescriptor descriptor;
    ImageView mWidgetRowActionBtn;
    ImageView mWidgetRowIconImg;
    TextView mWidgetRowLabel;
    private OnRowClickListener mOnRowClickListener;
    private Drawable mIcon;
    private String mTitle;
    private int mTextSize;

    public RowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attributes are read into fields before initailizeView runs, because that method copies
        // them onto the views. The TypedArray is recycled once read.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.RowView);
        // indices into R.styleable.RowView
        mIcon = ta.getDrawable(R.styleable.RowView_icon);
        mTitle = ta.getString(R.styleable.RowView_title);
        // The default of 0 means no size override is applied.
        mTextSize = ta.getDimensionPixelSize(R.styleable.RowView_textSize, 0);
        ta.recycle();
        initailizeView();
    }

    public RowView(Context context) {
        super(context);
        mContext = context;
        // Without attributes mIcon is null, mTitle is null and mTextSize is 0, so the icon is
        // cleared and the layout's label text and size stay.
        initailizeView();
    }

    public void setImageRes(int imgRes) {
    }

    private void initailizeView() {
        LayoutInflater.from(mContext).inflate(R.layout.widget_round_row, this);
        mWidgetRowActionBtn = (ImageView) this.findViewById(R.id.mWidgetRowActionBtn);
        mWidgetRowIconImg = (ImageView) this.findViewById(R.id.mWidgetRowIconImg);
        mWidgetRowLabel = (TextView) this.findViewById(R.id.mWidgetRowLabel);
        mWidgetRowActionBtn.setImageResource(R.mipmap.icon_right_arrow);
        if (ValidateUtils.validateString(mTitle)) {
            mWidgetRowLabel.setText(mTitle);
        }
        // Runs even when mIcon is null, which leaves the icon image empty.
        mWidgetRowIconImg.setImageDrawable(mIcon);
        if (mTextSize > 0) {
            // The dimension was read in pixels, so it is applied as COMPLEX_UNIT_PX rather than sp
            // to avoid scaling it twice.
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

    public void notifyDataChanged() {
        if (descriptor == null) {
            this.setVisibility(View.GONE);
        } else {
            // Descriptor values replace anything set from XML attributes or setText.
            mWidgetRowIconImg.setImageResource(descriptor.iconRes);
            mWidgetRowLabel.setText(descriptor.lable);
            if (descriptor.action != null) {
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
     * Neither overload applies the data, so call notifyDataChanged afterwards.
     */
    public void initailizeData(RowDescriptor descriptor, OnRowClickListener onRowClickListener) {
        this.descriptor = descriptor;
        mOnRowClickListener = onRowClickListener;
    }

    public void initailizeData(RowDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void setText(String text) {
        mWidgetRowLabel.setText(text);
    }

    public void setOnRowClickListener(OnRowClickListener onRowClickListener) {
        mOnRowClickListener = onRowClickListener;
    }

    /***
     * 设置ICON图标是否显示
     */
    public void setIconVisibility(int visibility) {
        mWidgetRowIconImg.setVisibility(visibility);
    }
}
