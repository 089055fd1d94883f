/*
 * Gives the shared pull-to-refresh list activity base the same left-edge Slidr swipe-to-dismiss,
 * attached after the base class's onCreate.
 */
package com.zalrivio.client.ui;

import android.os.Bundle;
import android.util.TypedValue;

import com.zalrivio.client.R;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.gardefen.general.base.BasePullToRefreshListActivity;

public abstract class BaseSlidrRefreshListActivity<T> extends BasePullToRefreshListActivity<T> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int colorSecondary = getResources().getColor(R.color.transparent);
        // A release past 25% of the width, or a fling faster than the 2400 threshold, closes the
        // screen. The 32dp grab strip is converted to pixels for the current display.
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
