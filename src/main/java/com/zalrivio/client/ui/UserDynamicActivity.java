/*
 * Shows one user's photo posts as a paged list: pull-down reloads page 1, pull-up asks for the
 * next page, and both requests report to the same DynamicHandler. The handler clears the list for
 * page 1 and appends for later pages. lastPage is shared state between the request methods and
 * that handler, which rolls it back when a request fails. The listed user is the one from the
 * intent extra or, when that is absent, the logged-in user; swipe-delete and the post button exist
 * only for that own list. Tapping a row opens the detail screen with the photo and that user id.
 */
package com.zalrivio.client.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.engine.http.UserPhotoHandler;
import com.zalrivio.client.model.SimpleUserEntity;
import com.zalrivio.client.model.UserPhotoDetailsEntity;
import com.zalrivio.client.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.base.ViewHolder;
import com.gardefen.general.utils.DialogHelper;
import com.gardefen.general.utils.ValidateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Describe：个人动态
 */
public class UserDynamicActivity extends BaseSlidrSwipeListActivity<UserPhotoDetailsEntity> implements
		TitleBar.OnTitleBarClickListener {
	/**
	 * 分页加载第几页
	 */
	private int lastPage = 1;
	/**
	 * 自定义请求访问类
	 */
	private HttpHelper mRequest;
	/**
	 * 自定义Handler
	 */
	private DynamicHandler mHandler;

	/**
	 * Null and an id equal to the logged-in user's are treated alike: own list, with swipe-delete
	 * and the right button.
	 */
	private SimpleUserEntity mSimpleUserEntity;

	/**
	 * Thumbnail options: a placeholder while loading, then the image is cached in memory and on
	 * disk.
	 */
	private DisplayImageOptions mMasterOptions;

	@Override
	protected int getLayoutId() {
		// Row layout used by convertView; the screen layout itself is set in initializeView.
		return R.layout.item_user_dynamic;
	}

	@Override
	protected void initializeView() {
		setContentView(R.layout.activity_user_dynamic);
		TitleBar titleBar = (TitleBar) findViewById(R.id.user_dynamic_title_bar);
		titleBar.setTitleBarClick(this);

		// A missing "extra_to_sub_user_info" leaves this null, and every request then uses the
		// logged-in user's id.
		mSimpleUserEntity = (SimpleUserEntity) getIntent().getSerializableExtra("extra_to_sub_user_info");

		if (mSimpleUserEntity != null) {
			// Ids are compared with equals; another user's list hides the right button, which
			// would open PostPhotoActivity_.
			if (!mSimpleUserEntity.id.equals(AppApplication.getUserEntity().id)) {
				titleBar.getRightButton().setVisibility(View.GONE);
			}
		}

		mRequest = new HttpHelper();
		mHandler = new DynamicHandler();
		// First-page request; its result arrives in DynamicHandler.onRequestSuccess with lastPage
		// still 1, so the list is replaced.
		mRequest.getUserDynamic(mSimpleUserEntity==null ? AppApplication.getUserEntity().id : mSimpleUserEntity.id, lastPage, mHandler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Long presses on rows are routed to onCreateContextMenu and onContextItemSelected below.
		registerForContextMenu(getListView());

		mMasterOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_no_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	protected void createSwipeMenu(SwipeMenu menu) {
		// no extra user means the list shows the current user's own photos
		if (mSimpleUserEntity == null || mSimpleUserEntity.id.equals(AppApplication.getUserEntity().id)) {
			// This is the only swipe item, so onMenuItemClickListener does not look at index.
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			// The width is given as 90 dp and turned into pixels by dp2px.
			deleteItem.setWidth(dp2px(90));
			deleteItem.setIcon(R.mipmap.ic_delete);
			menu.addMenuItem(deleteItem);
		}
	}

	@Override
	protected void onMenuItemClickListener(final int position, SwipeMenu menu, int index) {
		// Deletion runs only from the OK button; cancel does nothing.
		DialogHelper.showDialog(UserDynamicActivity.this, R.string.dialog_ok, R.string.dialog_cancel,
				R.string.dialog_setting_title, R.string.dialogContentDelete,
				new DialogHelper.OnOkClickListener() {
					@Override
					public void onOkClick() {
						// The entity is captured here so the success callback removes this object
						// by identity rather than whatever sits at position later.
						final UserPhotoDetailsEntity entity = getItem(position);
						mRequest.deletePhoto(entity.id, new JsonHandler() {
							@Override
							public void onRequestSuccess(Object result) {
								// The row is removed only after the server confirms; on failure
								// the list stays as it was.
								getListAdapter().remove(entity);
								getListAdapter().notifyDataSetChanged();
							}

							@Override
							public void onRequestFailure(String errorInfo) {
							}
						});
					}
				}, new DialogHelper.OnCancelClickListener() {
					@Override
					public void onCancelClick() {
					}
				});
	}

	@Override
	protected void convertView(int position, ViewHolder helper, UserPhotoDetailsEntity item) {

		// Day and month are shown only when both pass validateString; otherwise both are blanked,
		// so a row never shows half a date.
		if (ValidateUtils.validateString(item.d) && ValidateUtils.validateString(item.m)) {

			helper.setText(R.id.item_user_dynamic_day, item.d);
			helper.setText(R.id.item_user_dynamic_month, String.format(getString(R.string.user_dynamic_month), item.m));

		} else {
			helper.setText(R.id.item_user_dynamic_day, "");
			helper.setText(R.id.item_user_dynamic_month, "");
		}

		ImageView imageView = (ImageView) helper.getView(R.id.item_user_dynamic_image);
		// URL is the fixed 100x100 prefix plus item.uri, e.g. uri "a.jpg" gives
		// ".../upload/img/100x100/a.jpg".
		ImageLoader.getInstance().displayImage("http://www.photos.example/upload/img/100x100/" + item.uri, imageView, mMasterOptions);

		helper.setText(R.id.item_user_dynamic_content, item.desc);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Bundle bundle = new Bundle();
		UserPhotoDetailsEntity entity = getItem(position);
		bundle.putSerializable("extra_to_user_dynamic_details", entity);
		// The detail screen compares this id with the logged-in user's to decide whether to show
		// its right button.
		bundle.putSerializable("extra_to_user_dynamic_details_uid", mSimpleUserEntity == null ? AppApplication.getUserEntity().id : mSimpleUserEntity.id);
		gotoActivity(UserDynamicDetailsActivity_.class, false, bundle);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return true;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		gotoActivity(PostPhotoActivity_.class);
	}

	/**
	 * 下拉刷新数据
	 *
	 * @param refreshView
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
		// Last-updated label shows month-day and 24-hour time of this pull.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(format.format(new Date()));
		// Resetting to 1 makes the handler clear the adapter before adding the fresh page.
		lastPage = 1;
		mRequest.getUserDynamic(mSimpleUserEntity==null ? AppApplication.getUserEntity().id : mSimpleUserEntity.id, lastPage, mHandler);
	}

	/**
	 * 上啦加载
	 *
	 * @param refreshView
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
		// The page is advanced before the request; DynamicHandler.onRequestFailure steps it back
		// if the load fails.
		lastPage++;
		mRequest.getUserDynamic(mSimpleUserEntity==null ? AppApplication.getUserEntity().id : mSimpleUserEntity.id, lastPage, mHandler);
	}

	/**
	 * The handler reads lastPage when the response arrives, so it decides between replacing and
	 * appending with the page the last request used.
	 */
	class DynamicHandler extends UserPhotoHandler {

		@Override
		public void onRequestStart() {
		}

		@Override
		public void onRequestSuccess(List<UserPhotoDetailsEntity> result) {
			// The refresh indicator is closed in every success case, including an empty or null
			// result.
			getListView().onRefreshComplete();
			if (result != null) {

				// 15 or more results keep pull-up enabled; fewer, or null, leave only pull-down,
				// e.g. 9 items on page 3 stops further paging.
				if (result.size() >= 15) {
					getListView().setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			// Page 1 replaces the list; any later page appends to it.
			if (lastPage == 1) {
				getListAdapter().clear();
			}
			if (ValidateUtils.validateConnection(result)) {
				addAdapterItems(result);
			}
		}

		@Override
		public void onRequestFailure(String errorInfo) {
			// The pull ends, and a next page that failed is asked for again on the next pull-up.
			getListView().onRefreshComplete();
			// E.g. a failed pull-up for page 3 sets lastPage back to 2, so the next pull-up
			// requests 3 again; page 1 never goes below 1.
			if (lastPage > 1) {
				lastPage--;
			}
		}

		@Override
		public void onRequestException(final String message, Throwable throwable) {
			// Exceptions are handled exactly like failures: the indicator closes and the page
			// counter rolls back.
			onRequestFailure(message);
		}
	}

}
