/*
 * Shows the same help list as its parent screen, changing only the title text.
 */
package com.zalrivio.client.ui;

import com.zalrivio.client.R;

public class HowToGetExperienceActivity extends HowToGetSourceActivity {
	@Override
	protected void setTitle() {
		mTitleBar.setTitle(getString(R.string.titleHowToGetSourceExperience));
	}
}
