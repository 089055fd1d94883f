/*
 * Stacks one RowView per RowDescriptor vertically, with a 1px line between neighbouring rows.
 * initailizeData sets the list, and the rows are built only when notifyDataChanged runs.
 */
package com.zalrivio.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrivio.client.R;
import com.gardefen.general.utils.ValidateUtils;

import java.util.List;

public class GroupView extends LinearLayout {
    private List<RowDescriptor> descriptors;
    private final Context mContext;

    public GroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initailizeView();
    }

    public GroupView(Context context) {
        super(context);
        mContext = context;
        initailizeView();
    }

    private void initailizeView() {
        this.setOrientation(LinearLayout.VERTICAL);
    }


    public void initailizeData(List<RowDescriptor> descriptors) {
        this.descriptors = descriptors;
    }

    public void notifyDataChanged() {
        // When ValidateUtils.validateConnection rejects the list, the group is hidden instead of
        // showing rows.
        if (ValidateUtils.validateConnection(descriptors)) {
            // Separators are full width, 1px tall and inset 10px from the left; the same params
            // object is reused for every separator.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = 10;
            RowView rowView;
            for (int i = 0; i < descriptors.size(); i++) {
                rowView = new RowView(mContext);
                rowView.initailizeData(descriptors.get(i));
                rowView.notifyDataChanged();
                addView(rowView);
                // Skipping the last index puts separators only between rows: three descriptors
                // give row, line, row, line, row.
                if(i!=descriptors.size()-1) {
                    View view = new View(mContext);
                    view.setBackgroundResource(R.color.widget_general_row_line);
                    addView(view, params);
                }
            }
        } else {
            this.setVisibility(View.GONE);
        }

    }
}
