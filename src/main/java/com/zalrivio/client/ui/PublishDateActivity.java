/*
 * Collects the fields of a new date into one DateEntity and then either publishes it or turns it
 * into an invitation. The date's content comes from a grid overlay filled from an assets JSON
 * file, and the expire and pay types come from radio groups. The present arrives as a PresentEvent
 * from PresentActivity, and a counter sets how many. The right title button sends the entity to
 * HttpHelper.publishDate in normal mode. When mPublishType is PUBLISH_TYPE_INVITE_USER, it first
 * asks the server for the cost, confirms that cost in a dialog, and then posts an InviteUserEvent
 * carrying the entity. The activity registers on EventBus in initializeView and unregisters in
 * onDestroy.
 */
package com.zalrivio.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.AssetsTool;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.engine.http.PermissionHandler;
import com.zalrivio.client.model.CostEntity;
import com.zalrivio.client.model.DateContentEntity;
import com.zalrivio.client.model.DateEntity;
import com.zalrivio.client.model.InviteUserEvent;
import com.zalrivio.client.model.PresentEntity;
import com.zalrivio.client.model.PresentEvent;
import com.zalrivio.client.utils.DialogHelper;
import com.zalrivio.client.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.base.BaseActivity;
import com.gardefen.general.utils.GsonUtils;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

import edward.com.abslistview.AnimationAdapter;
import edward.com.animation.effects.Direction;
import edward.com.animation.effects.Slide;
import edward.com.animation.effects.Zoom;

import java.lang.reflect.Type;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_publish_date)
public class PublishDateActivity extends BaseActivity implements TitleBar.OnTitleBarClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	/**
	 * Compared with mPublishType; only PUBLISH_TYPE_INVITE_USER changes the right button label and
	 * the submit path.
	 */
	public static final int PUBLISH_TYPE_NORMAL = 100;
	public static final int PUBLISH_TYPE_INVITE_USER = 101;
	
	@Extra("extra_to_publish")
	int mPublishType;
	@Extra("extra_to_publish_invite_user_id")
	String mInviteUserId;
	/**
	 * Not read here except to be copied unchanged into the InviteUserEvent.
	 */
	@Extra("extra_to_publish_satrted_by")
	int mStartedBy;
	
	@ViewById(R.id.publish_date_title)
	TitleBar mPublishDateTitle;
	@ViewById(R.id.publish_date_expire_type)
	RadioGroup mPublishDateExpireType;
	@ViewById(R.id.publish_date_pay_type)
	RadioGroup mPublishDatePayType;
	@ViewById(R.id.publishContentImg)
	ImageView mPublishContentImg;
	@ViewById(R.id.publishContent)
	TextView mPublishContent;
	@ViewById(R.id.publish_date_directions)
	TextView mPublishDateDirections;
	@ViewById(R.id.publish_date_present_name)
	TextView mPublishDatePresentName;
	@ViewById(R.id.publish_date_present_img)
	ImageView mPublishDatePresentImg;
	@ViewById(R.id.publish_date_present_price)
	TextView mPublishDatePresentPrice;
	@ViewById(R.id.publish_date_present_add)
	Button mPublishDatePresentAdd;
	@ViewById(R.id.publish_date_present_number)
	TextView mPublishDatePresentNumber;
	@ViewById(R.id.publish_date_present_reduce)
	Button mPublishDatePresentReduce;
	@ViewById(R.id.publish_date_content)
	GridView mDateType;
	@ViewById(R.id.mSelectDateContent)
	View mSelectDateContent;
	
	/**
	 * Overlay holding the content grid: visible at start and after a tap on the content row,
	 * hidden once a cell is picked.
	 */
	@ViewById(R.id.mDateContentParent)
	View mParent;
	
	/**
	 * The date being built; radio, grid and submit code each fill their own fields of this one
	 * instance.
	 */
	private DateEntity mEntity;
	private PresentEntity mPresentEntity;
	/**
	 * Present count, kept at 1 or more by PresentActionClick and reset to 1 whenever a new present
	 * arrives.
	 */
	private int mPresentNum = 1;
	private DateContentAdapter mAdapter;

	@Override
	protected void initializeView() {
		EventBus.getDefault().register(this);
		
		// Defaults until the user changes them. type 1 comes only from this line, since the pay
		// radio buttons set 2 or 3. expire_type "1" is the same value the "all" button sets.
		mEntity = new DateEntity();
		mEntity.type = 1;
		mEntity.expire_type = "1";
		mEntity.content = "1";
	}
	
	/**
	 * Both the content row and the content text reopen the overlay.
	 */
	@Click({R.id.mSelectDateContent, R.id.publishContent})
	void dateContentClick() {
		mParent.setVisibility(View.VISIBLE);
	}
	
	@AfterViews
	void afterViews() {
		// The overlay opens at once with its own title, and the right button is hidden, so nothing
		// can be submitted before a content cell is picked.
		mParent.setVisibility(View.VISIBLE);
		mPublishDateTitle.setTitle(getString(R.string.titleSelectDateContent));
		mPublishDateTitle.getRightButton().setVisibility(View.GONE);
		
		mDateType.setOnItemClickListener(this);
		mAdapter = new DateContentAdapter(this);
		// The grid is given the wrapping AnimationAdapter, while mAdapter keeps the data that
		// onItemClick and initDateContent read.
		AnimationAdapter animationAdapter = new AnimationAdapter(mAdapter, new Slide(Direction.RIGHT).setParent(mDateType).setDuration(500));
		animationAdapter.setAbsListView(mDateType);
		animationAdapter.addScrollHelper();
		
		animationAdapter.setEffect(new Zoom(Direction.BOTTOM));
		mDateType.setAdapter(animationAdapter);
		
		// Called only after mAdapter is created, since it fills that adapter.
		initDateContent();
		
		if (mPublishType == PUBLISH_TYPE_INVITE_USER) {
			mPublishDateTitle.getRightButton().setText(R.string.user_details_bottom_invite);
		}
		
		mPublishDateTitle.setTitleBarClick(this);
		mPublishDateExpireType.setOnCheckedChangeListener(this);
		mPublishDatePayType.setOnCheckedChangeListener(this);
		mPublishDatePresentImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen present comes back through onEventMainThread rather than an activity
				// result.
				gotoActivity(PresentActivity.class);
			}
		});
		
		mPublishDatePresentReduce.setOnClickListener(new PresentActionClick(PresentAction.reduce));
		mPublishDatePresentAdd.setOnClickListener(new PresentActionClick(PresentAction.add));
	}
	
	/**
	 * EventBus delivers this on the main thread, so the views can be set directly. A new present
	 * replaces the old one and resets the count to 1.
	 */
	public void onEventMainThread(PresentEvent event) {
		mPresentEntity = event.present;
		mPresentNum = 1;
		
		// The format string receives the unit price and the count, in that order.
		String price = String.format(getString(R.string.publish_present_price_format), mPresentEntity.price, mPresentNum);
		mPublishDatePresentPrice.setText(price);
		ImageLoader.getInstance().displayImage("http://www.datingapp.example" + mPresentEntity.imgurl, mPublishDatePresentImg);
		mPublishDatePresentName.setText(mPresentEntity.surname);
		mPublishDatePresentNumber.setText(mPresentNum + "");
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		// A present is required; without one the code only shows a toast and returns.
		if(mPresentEntity == null) {
			ToastUtils.show(this, "请选择礼物");
			return;
		}
		
		mEntity.present_id = mPresentEntity.id;
		// Submitter id and sex come from the logged-in user entity at submit time.
		mEntity.uesr_id = AppApplication.getUserEntity().id;
		mEntity.user_sex = AppApplication.getUserEntity().sex;
		mEntity.present_num = mPresentNum;
		String desc = mPublishDateDirections.getText().toString();
		// The description is set only when validateString accepts it, so otherwise the entity's
		// existing desc stays.
		if(ValidateUtils.validateString(desc)) mEntity.desc = desc;
		// Stored as "longitude,latitude", for example "116.4,39.9".
		mEntity.location = AppApplication.getLongitude() + "," + AppApplication.getLatitude();
		
		// Invite mode never calls publishDate here; the entity only leaves through the
		// InviteUserEvent after the user confirms the cost.
		if (mPublishType == PUBLISH_TYPE_INVITE_USER) {
			HttpHelper helper = new HttpHelper();
			helper.computeDateCost("obo", 
					AppApplication.getUserEntity().id, 
					mInviteUserId,
					mPresentEntity.id, 
					mPresentNum, 
					new PermissionHandler<CostEntity>() {

						@Override
						public void onMoneyNotEnough(String errorInfo) {
							// When funds are short, the server's error text is shown and nothing
							// is posted.
							ToastUtils.show(PublishDateActivity.this, errorInfo);
						}

						@Override
						public void onRequestSuccess(final CostEntity result) {
							String message = getString(R.string.dialog_InviteUserNeedCost, result.cost + "");
							DialogHelper.showDialog(PublishDateActivity.this, getString(R.string.dialog_setting_title), message, new DialogHelper.OnOkClickListener() {
								
								@Override
								public void onOkClick() {
									// The event carries the entity, the cost as a string and
									// mStartedBy; the activity finishes only after posting it.
									InviteUserEvent event = new InviteUserEvent();
									event.mDateEntity = mEntity;
									event.mCost = result.cost + "";
									event.mStartedBy = mStartedBy;
									EventBus.getDefault().post(event);
									finish();
								}
							}, null);
						}

						@Override
						public void onRequestFailure(String errorInfo) {
							ToastUtils.show(PublishDateActivity.this, errorInfo);
						}
					});
			
		} else {
			HttpHelper request = new HttpHelper();
			// PublishHandler shows a progress dialog while the request runs and closes the
			// activity on success.
			request.publishDate(mEntity, new PublishHandler());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One listener serves both groups because every button id is distinct. Pay buttons set
		// type to 2 or 3, and the expire buttons all/today/week/month set "1" to "4".
		switch (checkedId) {
		case R.id.publish_date_pay_type_me:
			mEntity.type = 2;
			break;
		case R.id.publish_date_pay_type_otherside:
			mEntity.type = 3;
			break;
		case R.id.publish_date_expire_type_all:
			mEntity.expire_type = "1";
			break;
		case R.id.publish_date_expire_type_today:
			mEntity.expire_type = "2";
			break;
		case R.id.publish_date_expire_type_week:
			mEntity.expire_type = "3";
			break;
		case R.id.publish_date_expire_type_month:
			mEntity.expire_type = "4";
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// The slide-out transition runs only when isStartActvity is false.
		if(!isStartActvity) overridePendingTransition(R.anim.search_slide_in_from_bottom, R.anim.search_slide_out_from_bottom);
	}
	
	/**
	 * Builds a fade from 0 to 1 combined with a slide from one own height above into place, each
	 * 300 ms long. The 0.5 delay staggers the children by 150 ms each (0.5 × 300), in normal
	 * order.
	 */
	protected LayoutAnimationController getAnimationController() {  
		int duration=300;  
		AnimationSet set = new AnimationSet(true);  
		Animation animation = new AlphaAnimation(0.0f, 1.0f);  
		animation.setDuration(duration);  
		set.addAnimation(animation);  

		animation = new TranslateAnimation(  
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,  
				Animation.RELATIVE_TO_SELF, 0.0f  
				);  
		animation.setDuration(duration);  
		set.addAnimation(animation);  

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);  
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);  
		return controller;  
	}
	
	class PublishHandler extends JsonHandler<String> {

		@Override
		public void onRequestStart() {
			DialogHelper.showProgressDlg(PublishDateActivity.this);
		}

		@Override
		public void onRequestSuccess(String result) {
			DialogHelper.stopProgressDlg();
			finish();
		}

		@Override
		public void onRequestFailure(String errorInfo) {
			DialogHelper.stopProgressDlg();
			ToastUtils.show(PublishDateActivity.this, errorInfo);
		}

		@Override
		public void onRequestException(String message, Throwable e) {
			// An exception closes the progress dialog without a toast, unlike onRequestFailure.
			DialogHelper.stopProgressDlg();
		}
		
	}
	
	class PresentActionClick implements View.OnClickListener {
		
		private PresentAction action = null;
		
		public PresentActionClick(PresentAction action) {
			this.action = action;
		}
		
		@Override
		public void onClick(View v) {
			// The buttons do nothing until a present has been chosen.
			if(mPresentEntity != null) {
				if(action == PresentAction.add) {
					mPresentNum += 1;
				} else {
					// The count stops at 1. For example, pressing reduce at 1 returns without
					// updating the text; add has no upper bound in this code.
					if(mPresentNum <= 1) return;
					mPresentNum -= 1;
				}
				mPublishDatePresentNumber.setText(mPresentNum + "");
				// The price text is rebuilt from the unit price and the new count after every
				// change.
				String price = String.format(getString(R.string.publish_present_price_format), mPresentEntity.price, mPresentNum);
				mPublishDatePresentPrice.setText(price);
			}
		}
	}
	
	public enum PresentAction {
		add,
		reduce
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the register call in initializeView, so no events arrive after the activity
		// is destroyed.
		EventBus.getDefault().unregister(this);
	}

	private void initDateContent() {
		// The grid entries are read from date_content.json in assets and parsed by Gson into a
		// list, using the TypeToken for the generic type.
		String jsonStr = AssetsTool.readToString(this, "date_content.json");
		Type listType = new TypeToken<List<DateContentEntity>>(){}.getType();
		List<DateContentEntity> list = GsonUtils.deserialiFromJson(jsonStr, listType);
		
		mAdapter.addAll(list);
		// Pre-checks the first entry so its selected image shows, which expects the file to hold
		// at least one entry.
		mAdapter.getItem(0).isChecked = true;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picking a cell checks it alone, sets the content id, closes the overlay, and restores the
		// publish title and right button.
		for (int i = 0; i < mAdapter.getCount(); i++) mAdapter.getItem(i).isChecked = i == position;
		mAdapter.notifyDataSetChanged();
		// The entity stores the picked entry's id, replacing the "1" default.
		mEntity.content = mAdapter.getItem(position).id;
		mPublishContent.setText(mAdapter.getItem(position).name);
		ImageLoader.getInstance().displayImage("assets://" + mAdapter.getItem(position).selectImg, mPublishContentImg);
		
		mParent.setVisibility(View.GONE);
		mPublishDateTitle.setTitle(getString(R.string.publish_title));
		mPublishDateTitle.getRightButton().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each cell shows selectImg when isChecked is set and normalImg otherwise, so changing the
	 * flags and calling notifyDataSetChanged redraws the selection.
	 */
	class DateContentAdapter extends ArrayAdapter<DateContentEntity> {
		
		public DateContentAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
		}
		
		  //逐项添加数据并刷新  
		public void addAll(List<DateContentEntity> list) {  
			for(DateContentEntity temp :list){  
				this.add(temp);  
			}  
			notifyDataSetChanged();  
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_publish_date_content, null);
				holder.img = (ImageView) view.findViewById(R.id.date_content_img);
				holder.name = (TextView) view.findViewById(R.id.date_content_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.name.setText(getItem(position).name);
			
			if(getItem(position).isChecked) {
				ImageLoader.getInstance().displayImage("assets://" + getItem(position).selectImg, holder.img);
			} else {
				ImageLoader.getInstance().displayImage("assets://" + getItem(position).normalImg, holder.img);
			}
			
			return view;
		}
	}
	
	class ViewHolder {
		TextView name;
		ImageView img;
	}
}
