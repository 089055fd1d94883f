/*
 * Base activity that, after the base onCreate work, attaches a Slidr panel. The user can then
 * close the screen by dragging from the left edge, with a transparent colour behind it.
 */
package com.zalrivio.client.ui;

import android.os.Bundle;
import android.util.TypedValue;

import com.zalrivio.client.R;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.gardefen.general.base.BaseActivity;

public abstract class BaseSlidrActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int colorSecondary = getResources().getColor(R.color.transparent);
        // Closing needs a drag of a quarter of the width or a fling above 2400. The 32dp touch
        // strip becomes 64px at density 2.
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
