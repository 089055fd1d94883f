/*
 * Shows a list dialog of option names and reports the tapped option to a listener. A tap closes
 * the dialog, and a dialog that is dismissed without a tap reports nothing.
 */
package com.zalrivio.client.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalrivio.client.model.IdNameEntity;

import java.util.List;

/**
 * 筛选条件选择. Lists the names of the options in a dialog and reports the picked option.
 */
public class FilterSwitch {

    private Context mContext;

    public FilterSwitch(Context context) {
        mContext = context;
    }

    /**
     * Shows nothing when there are no options.
     */
    public void startSwitch(final List<IdNameEntity> options, final OnFilterSwitchedListener listener) {
        if (options == null || options.isEmpty()) {
            return;
        }
        // names keeps the order of options, so the index which of a tap maps straight back into
        // the list.
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = options.get(i).name;
        }
        new AlertDialog.Builder(mContext).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // listener must be non-null whenever there are options. It receives the
                // IdNameEntity itself, not just its name.
                listener.onFilterSwitched(options.get(which));
            }
        }).create().show();
    }

    public interface OnFilterSwitchedListener {
        void onFilterSwitched(IdNameEntity entity);
    }
}
