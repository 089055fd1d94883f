/*
 * Hosts the nearby screen. A radio group switches between the nearby-user list and
 * NearDateFragment inside one container, and the top bar offers a filter and a city picker. Both
 * lists stay alive and are only hidden or shown, so each keeps its loaded data across switches.
 * City searches arrive as SearchEvents on the main thread and update both the top bar label and
 * the static LOCAL_CITY.
 */
package com.zalrivio.client.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.model.LocationEvent;
import com.zalrivio.client.model.SearchEvent;
import com.gardefen.general.base.BaseFragment;
import com.gardefen.general.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/** 附近页, 显示附近的人或者约会信息 */
@EFragment(R.layout.fragment_near_root)
public class NearRootFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/** 切换用户, 约会的 RadioGroup */
	@ViewById(R.id.near_topbar_switch_user_date)
	RadioGroup mNearTopbarSwitchUserDate;
	/** 附近的用户 */
	Fragment mUserFragment;
	/** 附近的约会 */
	Fragment mDateFragment;
	/** 顶栏的- 筛选 */
	@ViewById(R.id.near_topbar_filter)
	TextView mNearTopbarFilter;
	/** 顶栏的- 切换城市 */
	@ViewById(R.id.near_topbar_switch_city)
	TextView mNearTopbarSwitchCity;
	/** 整个标题 */
	@ViewById(R.id.mNearTitlaBar)
	View mNearTitlaBar;
	/**
	 * Static, so the last searched city is shared by every instance; it stays empty until a
	 * SearchEvent brings a city that passes validateString.
	 */
	public static String LOCAL_CITY = "";

	/**
	 * The radio listener is set before the first swap. On API 17 and above the lists live in the
	 * child fragment manager, otherwise in the activity's manager, matching the choice made in
	 * replaceFragment.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// once, though a view created again runs this again
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mNearTopbarSwitchUserDate.setOnCheckedChangeListener(this);
		// A recreated screen takes back the lists its fragment manager kept, found by their tags.
		FragmentManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				? getChildFragmentManager() : getFragmentManager();
		Fragment user = manager.findFragmentByTag("user");
		Fragment date = manager.findFragmentByTag("date");
		mUserFragment = user != null ? user : NearUserFragment.newInstance();
		mDateFragment = date != null ? date : NearDateFragment.newInstance();
		// The screen always starts on the user list, with the filter label and click enabled to
		// match.
		replaceFragment(mUserFragment);
		// 顶栏初始化
		mNearTopbarFilter.setText(R.string.near_top_filter);
		mNearTopbarFilter.setOnClickListener(this);
		mNearTopbarSwitchCity.setText(AppApplication.getCity());
	}

	@Click(R.id.near_topbar_switch_city)
	void switchCityClick() {
		Intent intent = new Intent(getActivity(), CityListActivity.class);
		startActivity(intent);
	}

	/**
	 * Only a city passing validateString replaces LOCAL_CITY and the label; any other value leaves
	 * both unchanged.
	 */
	public void onEventMainThread(SearchEvent event) {
		if (ValidateUtils.validateString(event.get("city"))) {
			LOCAL_CITY = event.get("city");
			mNearTopbarSwitchCity.setText(LOCAL_CITY);
		}
	}

	public void onEventMainThread(LocationEvent event) {

	}

	void filterClcik() {
		Intent intent = new Intent(getActivity(), FilterActivity_.class);
		startActivity(intent);
	}

	/**
	 * 替换Fragment
	 * 
	 * @param fragment
	 *            修改为传进来的框
	 */
	private void replaceFragment(Fragment fragment) {
		// The manager choice must match onActivityCreated, so that the tags looked up there are
		// the ones added here.
		FragmentManager manager;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			manager = getChildFragmentManager();
		} else {
			manager = getFragmentManager();
		}
		// Both lists are hidden and only the target is shown. A fragment not yet added is added
		// under tag "user" or "date" so that a recreated screen can find it again.
		FragmentTransaction mTransaction = manager.beginTransaction();
		mTransaction.hide(mUserFragment);
		mTransaction.hide(mDateFragment);
		if (!fragment.isAdded()) {
			mTransaction.add(R.id.near_root_fragment, fragment, fragment == mUserFragment ? "user" : "date");
		}
		mTransaction.show(fragment);
		mTransaction.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The filter works only on the user tab. The date tab clears its text and removes its
		// click, and switching back restores both.
		switch (checkedId) {
		case R.id.near_root_near_user:
			// 用户
			mNearTopbarFilter.setText(R.string.near_top_filter);
			mNearTopbarFilter.setOnClickListener(this);
			replaceFragment(mUserFragment);
			break;
		case R.id.near_root_near_date:
			// 约会
			mNearTopbarFilter.setText("");
			mNearTopbarFilter.setOnClickListener(null);
			replaceFragment(mDateFragment);
			break;
		}
	}

	/** 筛选 */
	@Override
	public void onClick(View v) {
		filterClcik();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
