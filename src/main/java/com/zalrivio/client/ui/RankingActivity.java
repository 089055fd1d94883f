/*
 * Shows a paged, deprecated ranking list of users, requested with the current user's interest.
 * Each row shows its one-based position, head thumbnail, nickname, area and rank count. Tapping a
 * row opens UserDetailsActivity with that user's id and nickname. Pull-down stamps a last-updated
 * label and reloads page 1, and pull-up loads the next page. RankingHandler replaces the list on
 * page 1, appends on later pages, and turns pull-up off after a page of fewer than 15 entries.
 */
package com.zalrivio.client.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.RankingEntity;
import com.zalrivio.client.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.base.BasePullToRefreshListActivity;
import com.gardefen.general.base.ViewHolder;
import com.gardefen.general.utils.ValidateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@Deprecated
public class RankingActivity extends BasePullToRefreshListActivity<RankingEntity> 
																		implements TitleBar.OnTitleBarClickListener {
	
	private HttpHelper mRequest;
	private RankingHandler mHandler;
	
	/**
	 * Page of the latest request; the handler clears the list only on page 1.
	 */
	private int lastPage = 1;
	
	@Override
	protected void convertView(int position, ViewHolder helper,
			RankingEntity item) {
		// The number shown is the holder position plus one, so the first row reads "1".
		helper.setText(R.id.item_ranking_no, (helper.getPosition() + 1) + "");
		ImageView image = helper.getView(R.id.item_ranking_head_img);
		ImageLoader.getInstance().displayImage("http://www.datingapp.example/upload/img/" + item.thumb, image);
		helper.setText(R.id.item_ranking_name, item.nickname);
		// City and district are joined with no separator.
		helper.setText(R.id.item_ranking_area, item.city + item.district);
		helper.setText(R.id.item_ranking_praise_num, item.rank + "");
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Intent intent = new Intent(this, UserDetailsActivity.class);
		// The user id and nickname go in under the keys UserDetailsActivity reads for its content
		// and title.
		intent.putExtra("extra_to_user_details", getItem(position).id);
		intent.putExtra("extra_to_user_details_title", getItem(position).nickname);
		startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_ranking;
	}

	@Override
	protected void initializeView() {
		setContentView(R.layout.activity_ranking);
		TitleBar mTitlebar = (TitleBar) findViewById(R.id.ranking_title);
		mTitlebar.setTitleBarClick(this);
		
		mRequest = new HttpHelper();
		mHandler = new RankingHandler();
		
		// The interest is read from the user entity on every request, so a changed interest
		// applies from the next refresh on.
		String interest = AppApplication.getUserEntity().interest;
		mRequest.getRanking(interest, lastPage, mHandler);
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label shows month-day and a 24-hour time of the moment the pull starts.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(format.format(new Date()));
		lastPage = 1;
		mRequest.getRanking(AppApplication.getUserEntity().interest, lastPage, mHandler);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is counted before the request; onRequestFailure steps it back if the load
		// fails.
		lastPage += 1;
		mRequest.getRanking(AppApplication.getUserEntity().interest, lastPage, mHandler);
	}
	
	class RankingHandler extends JsonHandler<List<RankingEntity>> {

		@Override
		public void onRequestStart() {
		}

		@Override
		public void onRequestSuccess(List<RankingEntity> result) {
			getListView().onRefreshComplete();
			// For example, 15 entries keep both pull modes, while 9 entries or a result that fails
			// validateConnection leave only pull-down.
			if (ValidateUtils.validateConnection(result) && result.size() >= 15) {
				getListView().setMode(Mode.BOTH);
			} else {
				getListView().setMode(Mode.PULL_FROM_START);
			}
			if(lastPage == 1) {
				getListAdapter().clear();
			}
			// A null result adds nothing; on page 1 the list has already been cleared.
			if(result != null) addAdapterItems(result);
		}

		@Override
		public void onRequestFailure(String errorInfo) {
			getListView().onRefreshComplete();
			// A failed pull-up takes back the page it counted.
			if (lastPage > 1) lastPage -= 1;
		}

		@Override
		public void onRequestException(String message, Throwable e) {
			onRequestFailure(message);
		}
	}
}
