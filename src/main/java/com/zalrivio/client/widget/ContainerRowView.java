/*
 * Builds a row from an inflated layout with a left label, an arrow image and an inner container
 * that callers fill with 56dp views through addSubView. initailizeData stores a RowDescriptor, and
 * it takes effect only when notifyDataChanged runs, which decides visibility, background and
 * whether the arrow shows. Clicks on the row are forwarded to the OnRowClickListener with the row
 * itself as the view.
 */
package com.zalrivio.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.client.R;

public class ContainerRowView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private RowDescriptor descriptor;
    private OnRowClickListener mOnRowClickListener;
    TextView mWidgetRowLeftText;
    ImageView mWidgetRowActionBtn;
    private LinearLayout mContainer;

    public ContainerRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initailizeView();
    }

    public ContainerRowView(Context context) {
        super(context);
        mContext = context;
        initailizeView();
    }

    private void initailizeView() {
        // Inflating with this as root attaches the layout's children directly to this row, so the
        // findViewById calls below can resolve them.
        LayoutInflater.from(mContext).inflate(R.layout.widget_container_row, this);
        mWidgetRowActionBtn = (ImageView) this.findViewById(R.id.mWidgetRowActionBtn);
        mWidgetRowLeftText = (TextView) this.findViewById(R.id.mWidgetRowLeftText);
        mContainer = (LinearLayout) this.findViewById(R.id.mContainer);
        mWidgetRowActionBtn.setImageResource(R.mipmap.icon_right_arrow);
        // The row is clickable from construction, whatever the descriptor later says.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mOnRowClickListener != null) {
            mOnRowClickListener.onRowClick(this);
        }
    }

    /**
     * Call this after initailizeData. With no descriptor the whole row is hidden. Otherwise a
     * non-null action gets the pressed-state selector and the arrow, and a null action gets a
     * plain white background with the arrow removed.
     */
    public void notifyDataChanged() {
        if (descriptor == null) {
            this.setVisibility(View.GONE);
        } else {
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

    public void initailizeData(RowDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void addSubView(View view) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A fixed 56dp square converted to pixels; the 5px side margins are not density-scaled.
        layoutParams.width = dp2px(56);
        layoutParams.height = dp2px(56);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.leftMargin = 5;
        layoutParams.rightMargin = 5;
        mContainer.addView(view, layoutParams);
    }

    /**
     * Counts children of the inner container, not of the row.
     */
    public int getImageCount() {
        return mContainer.getChildCount();
    }

    public void removeChildViews(){
        mContainer.removeAllViews();
    }

    public void setLeftText(String text) {
        mWidgetRowLeftText.setText(text);
    }

    public void setOnRowClickListener(OnRowClickListener onRowClickListener) {
        mOnRowClickListener = onRowClickListener;
    }

    protected int dp2px(int dp) {
        // applyDimension multiplies by the screen density and the cast truncates: 56dp at density
        // 1.5 gives 84px, and 5dp at density 2.625 gives 13.125, so 13px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
