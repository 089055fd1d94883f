/*
 * Shows a user's basic profile as read-only rows and lets the signed-in user edit and save their
 * own. afterViews fills the rows from the SimpleUserEntity extra and starts in view state. The
 * title bar's right button switches mModifyFlag, and modifyFlagConller attaches or detaches the
 * row click handlers to match. Each picker stores its choice in a private field and updates its
 * row. saveUser then sends those fields to the server and uploads an avatar if an image file was
 * written to mImgPath.
 */
package com.zalrivio.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.ImageSelect;
import com.zalrivio.client.engine.SwitchBasicInfo;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.engine.province_city.SwitchProvinceCity;
import com.zalrivio.client.model.SimpleUserEntity;
import com.zalrivio.client.model.UserEntity;
import com.zalrivio.client.model.UserInfoModifyEvent;
import com.zalrivio.client.utils.DialogHelper;
import com.zalrivio.client.utils.FileUtils;
import com.zalrivio.client.widget.TextRightRowView;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 基本信息界面;
 */
@EActivity(R.layout.activity_user_basicinfo)
public class UserBasicInfoActivity extends BaseSlidrActivity implements TitleBar.OnTitleBarClickListener, View.OnClickListener {
	@ViewById(R.id.user_basic_title_bar)
	TitleBar mUserBasicTitleBar;
	@ViewById(R.id.user_basic_row_name)
	TextRightRowView mUserBasicRowName;
	@ViewById(R.id.user_basic_row_sex)
	TextRightRowView mUserBasicRowSex;
	@ViewById(R.id.user_basic_row_hobby)
	TextRightRowView mUserBasicRowHobby;
	@ViewById(R.id.user_basic_row_height)
	TextRightRowView mUserBasicRowHeight;
	@ViewById(R.id.user_basic_row_weight)
	TextRightRowView mUserBasicRowWeight;
	@ViewById(R.id.user_basic_row_education)
	TextRightRowView mUserBasicRowEducation;
	@ViewById(R.id.user_basic_row_addr)
	TextRightRowView mUserBasicRowAddr;
	@Extra("extra_to_sub_user_info")
	SimpleUserEntity mSimpleUserEntity;

	/** 修改标志位：true 为修改状态 */
	private boolean mModifyFlag = false;

	/** 生日 */
	private String mBirthday;
	/** 身高 */
	private int mHeight;
	/** 体重 */
	private int mWeight;
	/** 地址 */
	private String mAddr;
	/** 昵称 */
	private String mNickNameStr;

	private EditText mNickNameEt;
	/** 学历 */
	private int mEducational;

	private ImageSelect imageSelect;
	private String mImgPath;
	private Uri mUri;

	@Override
	protected void initializeView() {
	}

	/**
	 * Runs once the injected views are bound. It sets labels and values, hides the sex and hobby
	 * arrows, and ends by applying the initial view state: mModifyFlag is false, so no row is
	 * clickable. Both sex and interest show "male" when the value is 1 and "female" for any other
	 * value.
	 */
	@AfterViews
	void afterViews() {
		mUserBasicTitleBar.setTitleBarClick(this);

		mUserBasicRowName.setLeftText(getString(R.string.nickname));
		mUserBasicRowSex.setLeftText(getString(R.string.sex));
		mUserBasicRowHobby.setLeftText(getString(R.string.hobby));
		mUserBasicRowHeight.setLeftText(getString(R.string.height));
		mUserBasicRowWeight.setLeftText(getString(R.string.weight));
		mUserBasicRowEducation.setLeftText(getString(R.string.educational));
		mUserBasicRowAddr.setLeftText(getString(R.string.aways_location));

		if (mSimpleUserEntity != null) {
			mUserBasicRowName.setText(mSimpleUserEntity.nickname);
			String sex = mSimpleUserEntity.sex == 1 ? getString(R.string.male) : getString(R.string.female);
			mUserBasicRowSex.setText(sex);

			String hobby = mSimpleUserEntity.interest == 1 ? getString(R.string.male) : getString(R.string.female);
			mUserBasicRowHobby.setText(hobby);

			mUserBasicRowHeight.setText(mSimpleUserEntity.height + "cm");
			mUserBasicRowWeight.setText(mSimpleUserEntity.weight + "kg");
			mUserBasicRowEducation.setText(mSimpleUserEntity.education);

			mUserBasicRowAddr.setText(ValidateUtils.validateString(mSimpleUserEntity.addr) ? mSimpleUserEntity.addr : "");

		}

		// 不是自己则不能修改
		if (mSimpleUserEntity == null || !mSimpleUserEntity.id.equals(AppApplication.getUserEntity().id)) {
			// When viewing another user, or no user was given, the right button is disabled and
			// blanked, so onRightClick cannot enter edit state.
			mUserBasicTitleBar.getRightButton().setEnabled(false);
			mUserBasicTitleBar.getRightButton().setText("");
		}
		mUserBasicRowSex.getRowActionImgageView().setVisibility(View.INVISIBLE);
		mUserBasicRowHobby.getRowActionImgageView().setVisibility(View.INVISIBLE);

		modifyFlagConller();
	}

	/**
	 * Builds a cache file path from the current millisecond time so each pick gets a new name.
	 * saveUser later checks that same mImgPath to decide whether to upload an avatar.
	 */
	private void selectImg() {
		mImgPath = FileUtils.getSDImgCachePath() + File.separator + System.currentTimeMillis();
		mUri = Uri.fromFile(new File(mImgPath));

		imageSelect = new ImageSelect(this, mUri);
		imageSelect.startSelectImage();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 身高 */
	private void switchHeight() {
		SwitchBasicInfo switchBasicInfo = new SwitchBasicInfo(this);
		switchBasicInfo.switchHeight(new SwitchBasicInfo.OnSwitchedListener() {
			@Override
			public void onSwitched(String info) {
				mHeight = Integer.parseInt(info);
				mUserBasicRowHeight.setText(mHeight + "cm");
			}
		});
	}

	/** 体重 */
	private void switchWeight() {
		SwitchBasicInfo basicInfo = new SwitchBasicInfo(this);
		basicInfo.switchWeight(new SwitchBasicInfo.OnSwitchedListener() {
			@Override
			public void onSwitched(String info) {
				mWeight = Integer.parseInt(info);
				mUserBasicRowWeight.setText(mWeight + "kg");
			}
		});
	}

	/** 学历 */
	private void switchEducational() {

		final String[] educationals = getResources().getStringArray(R.array.educational);

		new AlertDialog.Builder(this).setTitle(R.string.register_select_educational).setItems(educationals, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mEducational = which + 1;
				mUserBasicRowEducation.setText(educationals[which]);
			}
		}).create().show();
	}

	/** 生日 */
	private void switchBirthday() {
		SwitchBasicInfo basicInfo = new SwitchBasicInfo(this);
		basicInfo.switchBirthday(new SwitchBasicInfo.OnSwitchedListener() {
			@Override
			public void onSwitched(String info) {
				mBirthday = info;
			}
		});
	}

	/** 输入昵称 */
	void inputNickName() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
		mNickNameEt = (EditText) dialogView.findViewById(R.id.mEdittext);
		mNickNameEt.setFilters(new InputFilter[] { new TextFilter(), new InputFilter.LengthFilter(15) });
		new AlertDialog.Builder(this).setTitle(R.string.dialogTitleInputNickName).setView(dialogView).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String nickName = mNickNameEt.getText().toString();
				// Only accepted input is kept for saving and shown in the row.
				if (ValidateUtils.validateString(nickName)) {
					mNickNameStr = nickName;
					mUserBasicRowName.setText(mNickNameStr);
				}
			}
		}).create().show();
	}

	/** 选择城市地址 */
	private void switchAddr() {
		SwitchProvinceCity switchProvinceCity = new SwitchProvinceCity(this);

		switchProvinceCity.switchAddr(new SwitchProvinceCity.OnProvinceCitySwitchedLisenter() {
			@Override
			public void onProvinceCitySwitched(String province, String city) {
				mAddr = province + city;
				mUserBasicRowAddr.setText(mAddr);

			}
		});
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	/**
	 * A click in edit state saves and relabels the button as "modify"; a click in view state
	 * relabels it as "complete". The flag is flipped after that branch, then modifyFlagConller
	 * re-attaches or removes the row handlers.
	 */
	@Override
	public void onRightClick() {
		if (mModifyFlag) {
			mUserBasicTitleBar.getRightButton().setText(R.string.titleActionModify);
			saveUser();
		} else {
			mUserBasicTitleBar.getRightButton().setText(R.string.titleActionComplete);

		}
		mModifyFlag = !mModifyFlag;
		modifyFlagConller();
	}

	/**
	 * Sends only this screen's private fields, never the values loaded from the extra. A field not
	 * edited this session keeps its default, so education goes out as "0" and nickname as null.
	 * The profile and avatar requests are started one after the other without waiting for each
	 * other.
	 */
	private void saveUser() {
		HttpHelper request = new HttpHelper();

		UserEntity userEntity = new UserEntity();
		userEntity.id = AppApplication.getUserEntity().id;
		userEntity.birthday = mBirthday;
		userEntity.weight = mWeight;
		userEntity.height = mHeight;

		userEntity.addr = mAddr;
		userEntity.nickname = mNickNameStr;
		userEntity.education = mEducational + "";

		request.modifyUserInfo(userEntity, new JsonHandler<String>() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(String entity) {
				ToastUtils.show(UserBasicInfoActivity.this, R.string.toastSettingSuccess);
				// Listeners are told about the change only on success; the failure and exception
				// callbacks only tell the user.
				EventBus.getDefault().post(new UserInfoModifyEvent());
			}

			@Override
			public void onRequestFailure(String errorInfo) {
				ToastUtils.show(UserBasicInfoActivity.this, errorInfo);
			}

			@Override
			public void onRequestException(String errorInfo, Throwable throwable) {
				ToastUtils.show(UserBasicInfoActivity.this, R.string.dynamic_deal_error);
			}
		});

		// 上传头像
		if (ValidateUtils.validateString(mImgPath)) {
			File avatarFile = new File(mImgPath);
			if (avatarFile.exists()) {
				request.uploadAvatar(avatarFile, new JsonHandler<String>() {

					@Override
					public void onRequestStart() {
						DialogHelper.showProgressDlg(UserBasicInfoActivity.this);
					}

					@Override
					public void onRequestSuccess(String resutl) {
						DialogHelper.stopProgressDlg();
						gotoActivity(HomeActivity_.class, true);
					}

					@Override
					public void onRequestFailure(String errorInfo) {
						ToastUtils.show(UserBasicInfoActivity.this, errorInfo);
						DialogHelper.stopProgressDlg();
					}

					@Override
					public void onRequestException(String message, Throwable ex) {
						DialogHelper.stopProgressDlg();
					}

				});
			}
		}

	}

	/**
	 * 昵称、身高、体重、学历、常驻地点的点击处理
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_basic_row_name:
			inputNickName();
			break;
		case R.id.user_basic_row_height:
			switchHeight();
			break;

		case R.id.user_basic_row_weight:
			switchWeight();
			break;

		case R.id.user_basic_row_education:
			switchEducational();
			break;

		case R.id.user_basic_row_addr:
			switchAddr();
			break;

		default:
			break;
		}
	}

	/**
	 * 根据修改状态切换各行的点击响应和图标显示
	 * */
	private void modifyFlagConller() {
		mUserBasicRowHeight.setOnClickListener(mModifyFlag ? this : null);
		mUserBasicRowWeight.setOnClickListener(mModifyFlag ? this : null);
		mUserBasicRowEducation.setOnClickListener(mModifyFlag ? this : null);
		mUserBasicRowAddr.setOnClickListener(mModifyFlag ? this : null);
		mUserBasicRowName.setOnClickListener(mModifyFlag ? this : null);

		mUserBasicRowHeight.getRowActionImgageView().setVisibility(mModifyFlag ? View.VISIBLE : View.INVISIBLE);
		mUserBasicRowWeight.getRowActionImgageView().setVisibility(mModifyFlag ? View.VISIBLE : View.INVISIBLE);
		mUserBasicRowEducation.getRowActionImgageView().setVisibility(mModifyFlag ? View.VISIBLE : View.INVISIBLE);
		mUserBasicRowAddr.getRowActionImgageView().setVisibility(mModifyFlag ? View.VISIBLE : View.INVISIBLE);
		mUserBasicRowName.getRowActionImgageView().setVisibility(mModifyFlag ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Returning "" drops the whole inserted chunk if any character in it is not a letter, digit,
	 * "_" or "-". Returning null accepts the input unchanged. For example, pasting "ab c" inserts
	 * nothing because of the space.
	 */
	class TextFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_") && !Character.toString(source.charAt(i)).equals("-")) {
					return "";
				}
			}

			return null;
		}
	}

}
