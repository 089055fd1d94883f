/*
 * Declares a list screen with no behaviour: every hook from BaseListActivity is overridden to do
 * nothing, and the item layout id is 0.
 */
package com.zalrivio.client.ui;

import com.gardefen.general.base.BaseListActivity;
import com.gardefen.general.base.ViewHolder;

/**
 * 废弃
 */
@Deprecated
public class ReceivePresentActivity extends BaseListActivity {

    @Override
    protected void initializeView() {

    }

    @Override
    protected void convertView(int position, ViewHolder helper, Object item) {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
