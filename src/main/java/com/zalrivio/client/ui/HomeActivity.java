/*
 * Hosts four tab fragments under a bottom radio group and switches between them by hiding them all
 * and showing the chosen one in a single container. The fragments are looked up by tag or created
 * once the views bind, and each is added with its class name as tag the first time it is shown.
 * The activity also listens on EventBus for push events that flag the message tab, and it needs
 * two back presses within 2000 ms to exit.
 */
package com.zalrivio.client.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.zalrivio.client.R;
import com.zalrivio.client.model.PushEvent;
import com.zalrivio.client.widget.BadgeViewRadioButton;
import com.gardefen.general.AppManager;
import com.gardefen.general.base.BaseFragmentActivity;
import com.gardefen.general.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_home)
public class HomeActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

	@ViewById(R.id.home_bottom_radio_group)
	RadioGroup mHomeBottomRadioGroup;
	@ViewById(R.id.home_plus)
	ImageView mHomePlus;
	private long waitTime = 2000;
	private long touchTime = 0;

	private NearRootFragment nearRootFragment;
	private EncounterFragment_ findFragment;
	private MessageRootFragment messageRootFragment;
	private UserDetailsFragment userDetailsFragment;
	private FragmentManager manager;

	private int mCurrentNavigationStatus;

	@Override
	protected void initializeView() {
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(PushEvent event) {
		// Only events with a positive sum mark the message tab's badge; opening that tab clears
		// the mark again.
		if (event.mEntity.sum > 0) {
			((BadgeViewRadioButton) findViewById(R.id.home_rb_message)).setMsgIsRead(true);
		}
	}

	@AfterViews
	void setRadioGroupChecked() {
		manager = getFragmentManager();
		// A recreated screen takes back the tabs its fragment manager kept, found by their tags.
		nearRootFragment = (NearRootFragment) manager.findFragmentByTag(NearRootFragment_.class.getName());
		findFragment = (EncounterFragment_) manager.findFragmentByTag(EncounterFragment_.class.getName());
		messageRootFragment = (MessageRootFragment) manager.findFragmentByTag(MessageRootFragment_.class.getName());
		userDetailsFragment = (UserDetailsFragment) manager.findFragmentByTag(UserDetailsFragment_.class.getName());
		// The tags looked up above must equal the fragment.getClass().getName() value that
		// replaceFragment uses as tag. This holds because the created instances are these same
		// generated classes.
		nearRootFragment = nearRootFragment != null ? nearRootFragment : new NearRootFragment_();
		findFragment = findFragment != null ? findFragment : new EncounterFragment_();
		messageRootFragment = messageRootFragment != null ? messageRootFragment : new MessageRootFragment_();
		userDetailsFragment = userDetailsFragment != null ? userDetailsFragment : new UserDetailsFragment_();

		mHomeBottomRadioGroup.setOnCheckedChangeListener(this);
		// The near tab is shown first; each of the other tabs is added only when it is first
		// selected.
		replaceFragment(nearRootFragment);
	}

	@Click(R.id.home_plus)
	void onPlusBtnClick() {
		Intent intent = new Intent(this, PublishDateActivity_.class);
		startActivity(intent);
		overridePendingTransition(R.anim.umeng_socialize_shareboard_animation_in, R.anim.umeng_socialize_shareboard_animation_out);
	}

	private void replaceFragment(Fragment fragment) {
		FragmentTransaction mTransaction = manager.beginTransaction();
		if (nearRootFragment != null) {
			mTransaction.hide(nearRootFragment);
		}
		if (findFragment != null) {
			mTransaction.hide(findFragment);
		}
		if (messageRootFragment != null) {
			mTransaction.hide(messageRootFragment);
		}
		if (userDetailsFragment != null) {
			mTransaction.hide(userDetailsFragment);
		}
		// A fragment is added only once, with its class name as tag, so later switches only toggle
		// visibility and each tab keeps its state.
		if (!fragment.isAdded()) {
			mTransaction.add(R.id.home_fragment, fragment, fragment.getClass().getName());
		}
		mTransaction.show(fragment);
		mTransaction.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
		case R.id.home_rb_near:
			replaceFragment(nearRootFragment);
			break;
		case R.id.home_rb_find:
			replaceFragment(findFragment);
			break;
		case R.id.home_rb_message:
			((BadgeViewRadioButton) findViewById(R.id.home_rb_message)).setMsgIsRead(false);
			replaceFragment(messageRootFragment);
			break;
		case R.id.home_rb_mine:
			replaceFragment(userDetailsFragment);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 双击返回退出应用
			long currentTime = System.currentTimeMillis();
			// touchTime starts at 0, so the first back press always shows the toast. A second
			// press within 2000 ms exits: presses at 10000 and 11500 ms differ by 1500 and exit,
			// while a press at 12500 differs by 2500, so it shows the toast again and restarts the
			// window.
			if ((currentTime - touchTime) >= waitTime) {
				ToastUtils.show(HomeActivity.this, R.string.press_again_to_exit);
				touchTime = currentTime;
			} else {
				AppManager.getAppManager().AppExit(HomeActivity.this);
			}
			// The back key is always consumed here; other keys return false without reaching the
			// superclass.
			return true;
		}
		return false;
	}
}
