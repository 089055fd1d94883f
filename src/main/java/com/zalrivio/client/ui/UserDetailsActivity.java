/*
 * Hosts a user-details fragment and keeps the title bar in sync with it. initializeView hands the
 * user id extra to the fragment and sets an initial title from the title extra. It registers with
 * EventBus so that a later GetUserInfoEvent can replace that title; onDestroy unregisters.
 */
package com.zalrivio.client.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;

import com.zalrivio.client.R;
import com.zalrivio.client.model.GetUserInfoEvent;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

public class UserDetailsActivity extends BaseSlidrActivity implements
		TitleBar.OnTitleBarClickListener {

	private TitleBar mTitleBar;

	@Override
	protected void initializeView() {
		setContentView(R.layout.activity_user_details);
		// Must stay paired with the unregister in onDestroy, or the bus keeps a reference to this
		// finished activity.
		EventBus.getDefault().register(this);
		mTitleBar = (TitleBar) findViewById(R.id.user_details_activity_title_bar);
		mTitleBar.setTitleBarClick(this);
		// 显示Fragment；
		UserDetailsFragment_ userDetailsFragment_ = new UserDetailsFragment_();
		String mUserId = getIntent().getStringExtra(
				"extra_to_user_details");
		userDetailsFragment_.setArgumentsBundle(mUserId);
		
		String mTitle = getIntent().getStringExtra(
				"extra_to_user_details_title");
		// A missing or invalid title extra becomes "", so the format string still gets an
		// argument.
		mTitle  = ValidateUtils.validateString(mTitle) ? mTitle : "";
		String title  = String.format(getString(R.string.user_details_title),
				mTitle);
		mTitleBar.setTitle(title);

		FragmentManager mManager = getFragmentManager();
		FragmentTransaction mTransaction = mManager.beginTransaction();
		// 给该事物添加内容--这样添加的内容才能显示出来
		mTransaction.add(R.id.user_details_fragment, userDetailsFragment_);
		// 提交该事物--更改生效
		mTransaction.commit();
	}
	
    /**
     * EventBus delivers this handler on the main thread because of its method name, which makes it
     * safe to update the title bar here.
     */
    public void onEventMainThread(GetUserInfoEvent event) {
    	mTitleBar.setTitle(String.format(getString(R.string.user_details_title),
    			event.mTitle));
    }

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
