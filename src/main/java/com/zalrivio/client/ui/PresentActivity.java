/*
 * Shows a paged grid of presents fetched from the server and hands the chosen one back to the
 * caller. Tapping a cell, or the right title button, posts a PresentEvent on the default EventBus
 * and closes the screen. Pull-down asks for page 1 and pull-up asks for the next page. Both
 * requests go to the one PresentHandler, which replaces the list on page 1 and appends on later
 * pages. It turns pull-up off when a page returns fewer than 15 entries. lastPage is the state
 * shared by the refresh callbacks and the handler.
 */
package com.zalrivio.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.PresentEntity;
import com.zalrivio.client.model.PresentEvent;
import com.zalrivio.client.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PresentActivity extends BaseSlidrActivity implements 
												TitleBar.OnTitleBarClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {

	private PullToRefreshGridView mPresentGv;
	private PresentAdapter mAdapter;
	
	private HttpHelper mRequest;
	private PresentHandler mHandler;
	/**
	 * Page of the latest request; the handler clears the adapter only when this is 1, so later
	 * pages append.
	 */
	private int lastPage = 1;
	
	private DisplayImageOptions mOptions;
	/**
	 * Starts at 0, so the right title button picks the first item unless an item was tapped.
	 * The right title button does nothing while the list is empty.
	 */
	private int mPosition = 0;
	
	@Override
	protected void initializeView() {
		// Built before the adapter exists because getView reads mOptions; the placeholder image is
		// shown while loading, for an empty URI and on failure.
		mOptions = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.default_no_img)
								.showImageOnFail(R.drawable.default_no_img)
								.showImageOnLoading(R.drawable.default_no_img)
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.build();
		setContentView(R.layout.activity_present);
		TitleBar mTitlebar = (TitleBar) findViewById(R.id.present_title_bar);
		mPresentGv = (PullToRefreshGridView) findViewById(R.id.present_gridview);
		
		mAdapter = new PresentAdapter(this);
		mPresentGv.setAdapter(mAdapter);
		mPresentGv.setOnItemClickListener(this);
		// Both pull directions are on until the first response decides whether more pages may
		// follow.
		mPresentGv.setMode(Mode.BOTH);
		mPresentGv.setOnRefreshListener(this);
		mTitlebar.setTitleBarClick(this);
		
		mRequest = new HttpHelper();
		mHandler = new PresentHandler();
		// The first request is sent last, once mHandler, mAdapter and mPresentGv exist, since the
		// handler writes into all of them.
		mRequest.getAllPresent(lastPage, mHandler);
	}
	
	/**
	 * getView inflates item_present itself, so the platform layout passed to super is not used for
	 * the cells.
	 */
	class PresentAdapter extends ArrayAdapter<PresentEntity> {
		
		public PresentAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
		}
		
		  //逐项添加数据并刷新  
		public void addAll(List<PresentEntity> list) {  
			for(PresentEntity temp :list){  
				this.add(temp);  
			}  
			notifyDataSetChanged();  
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// A recycled cell already carries its holder in its tag; only a fresh inflation looks
			// up the three child views.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_present, null);
				holder.name = (TextView) view.findViewById(R.id.item_present_name);
				holder.price = (TextView) view.findViewById(R.id.item_present_price);
				holder.image = (ImageView) view.findViewById(R.id.item_present_img);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The image path is the item's imgurl appended to a fixed host prefix.
			ImageLoader.getInstance().displayImage("http://www.datingapp.example" + getItem(position).imgurl, holder.image, mOptions);
			
			holder.name.setText(getItem(position).surname);
			// Price text is the number followed by the money_ string resource.
			holder.price.setText(getItem(position).price + getString(R.string.money_));
			
			return view;
		}
	}
	
	class ViewHolder {
		TextView name;
		TextView price;
		ImageView image;
	}
	
	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		if (mAdapter.isEmpty()) return;
		PresentEvent event = new PresentEvent();
		event.present = mAdapter.getItem(mPosition);
		EventBus.getDefault().post(event);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Storing the tapped position and then reusing onRightClick makes both paths post the same
		// event and close the screen.
		mPosition = position;
		onRightClick();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Resetting to page 1 makes the handler clear the grid, so a pull-down replaces the list
		// rather than extending it.
		lastPage = 1;
		mRequest.getAllPresent(lastPage, mHandler);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// The page is counted before the request; onRequestFailure takes it back if the load
		// fails.
		lastPage += 1;
		mRequest.getAllPresent(lastPage, mHandler);
	}
	
	class PresentHandler extends JsonHandler<List<PresentEntity>> {

		@Override
		public void onRequestStart() {
			
		}

		@Override
		public void onRequestSuccess(List<PresentEntity> result) {
			// The refresh spinner stops first, whatever the result.
			mPresentGv.onRefreshComplete();
			// A full page keeps pull-up enabled. For example, 15 entries give Mode.BOTH, while 9
			// entries or a result that fails validateConnection leave only pull-down.
			if (ValidateUtils.validateConnection(result) && result.size() >= 15) {
				mPresentGv.setMode(Mode.BOTH);
			} else {
				mPresentGv.setMode(Mode.PULL_FROM_START);
			}
			
			if(lastPage == 1) {
				mAdapter.clear();
			}
			
			// A null result adds nothing; on page 1 the grid has already been cleared by then.
			if(result != null) mAdapter.addAll(result);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onRequestFailure(String errorInfo) {
			mPresentGv.onRefreshComplete();
			// A failed pull-up takes back the page it counted.
			if (lastPage > 1) lastPage -= 1;
		}

		@Override
		public void onRequestException(String message, Throwable e) {
			onRequestFailure(message);
		}
	}
}
