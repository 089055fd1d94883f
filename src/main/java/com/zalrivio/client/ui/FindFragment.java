/*
 * Shows a screen with two labelled rows, each starting a new activity when clicked: the first
 * opens the encounter screen, the second the ranking screen. Labels and click listeners are
 * attached once the injected views are bound, and the title bar's left button is hidden after the
 * host activity is created.
 */
package com.zalrivio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zalrivio.client.R;
import com.zalrivio.client.widget.OnRowClickListener;
import com.zalrivio.client.widget.RowView;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.base.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 发现
 * 
 * @已取消
 * 
 */
@EFragment(R.layout.fragment_find)
@Deprecated
public class FindFragment extends BaseFragment {

	@ViewById(R.id.find_title_bar)
	TitleBar mTitleBar;
	@ViewById(R.id.find_row_encounter)
	RowView mFindEncounter;
	@ViewById(R.id.find_row_ranking)
	RowView mFindRanking;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after the view exists, so the injected title bar is already set
		// here; GONE removes the left button from the layout instead of just making it invisible.
		mTitleBar.getLeftButton().setVisibility(View.GONE);
	}

	@AfterViews
	void afterViews() {
		mFindEncounter.setText(getString(R.string.find_encounter));
		mFindRanking.setText(getString(R.string.find_ranking));
		
		mFindEncounter.setOnRowClickListener(new OnRowClickListener() {
			@Override
			public void onRowClick(View v) {
				Intent intent = new Intent(getActivity(), EncounterActivity_.class);
				startActivity(intent);
			}
		});
		
		mFindRanking.setOnRowClickListener(new OnRowClickListener() {
			@Override
			public void onRowClick(View v) {
				Intent intent = new Intent(getActivity(), RankingActivity.class);
				startActivity(intent);
			}
		});
	}
}
