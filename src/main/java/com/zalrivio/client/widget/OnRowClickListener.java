/*
 * Callback the row widgets call when tapped, passing the tapped view.
 */
package com.zalrivio.client.widget;

import android.view.View;

public interface OnRowClickListener {
    void  onRowClick(View view);
}
