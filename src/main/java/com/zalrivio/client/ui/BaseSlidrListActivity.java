/*
 * Adds left-edge swipe-to-dismiss to the shared list activity base, attaching Slidr only after
 * that base class has run its own onCreate.
 */
package com.zalrivio.client.ui;

import android.os.Bundle;
import android.util.TypedValue;

import com.zalrivio.client.R;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.gardefen.general.base.BaseListActivity;

public abstract class BaseSlidrListActivity<T> extends BaseListActivity<T> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int colorSecondary = getResources().getColor(R.color.transparent);
        // touchSize takes pixels, so 32dp is scaled by the display density, e.g. 48px at density
        // 1.5. edge(true) lets only touches in that strip start the slide.
        SlidrConfig config = new SlidrConfig.Builder()
                .secondaryColor(colorSecondary)
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .edge(true)
                .touchSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()))
                .build();
        Slidr.attach(this, config);
    }



}
