/*
 * A list screen that binds no items: it names a row layout but sets up nothing and leaves each row
 * as it was inflated.
 */
package com.zalrivio.client.ui;

import com.zalrivio.client.R;
import com.gardefen.general.base.BaseListActivity;
import com.gardefen.general.base.ViewHolder;

@Deprecated
public class JobAttestActivity extends BaseListActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.item_user_upgrade;
    }

    @Override
    protected void initializeView() {

    }

    @Override
    protected void convertView(int position, ViewHolder helper, Object item) {

    }

}
