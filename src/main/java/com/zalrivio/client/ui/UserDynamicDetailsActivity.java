/*
 * Shows one photo from the dynamic list at 640x710 with its description, using fields injected by
 * AndroidAnnotations from the layout and the two extras. afterviews runs once the views are bound
 * and fills them in. When the passed user id is the logged-in user's, the right title button sends
 * a request that makes this photo the user's master image. On success it posts UserInfoModifyEvent
 * and shows a toast. PhotoPagerAdapter pages over urlsList, one page per URL.
 */
package com.zalrivio.client.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.UserInfoModifyEvent;
import com.zalrivio.client.model.UserPhotoDetailsEntity;
import com.zalrivio.client.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 个人动态 照片详情界面
 */
@EActivity(R.layout.activity_user_dynamic_details)
public class UserDynamicDetailsActivity  extends BaseSlidrActivity implements TitleBar.OnTitleBarClickListener{

    @ViewById(R.id.user_dynamic_details_image)
    ImageView mImageview;
    @ViewById(R.id.user_dynamic__details_title_bar)
    TitleBar titleBar;
    /**
     * 图片描述
     */
    @ViewById(R.id.user_dynamic_details_desc)
    TextView desc;

    /**
     * Filled from the extra that UserDynamicActivity.onListItemClick puts under this key.
     */
    @Extra("extra_to_user_dynamic_details")
    UserPhotoDetailsEntity mEntity;

    /**
     * Id of the user whose list the photo came from, not necessarily the logged-in user.
     */
    @Extra("extra_to_user_dynamic_details_uid")
    String mUserId;

    /**
     * image URLs
     */
    private List<String> urlsList = new ArrayList<String>();
    /**
     * adapter
     */
    PhotoPagerAdapter mAdapter;

    private HttpHelper mRequest;

    @AfterViews
    void afterviews() {

        if (mEntity != null) {
            // The single URL here gives PhotoPagerAdapter a count of 1.
            urlsList.add(mEntity.uri);
        }
        // Same uri as the list thumbnail but under the larger 640x710 path.
        ImageLoader.getInstance().displayImage("http://www.photos.example/upload/img/640x710/" + mEntity.uri, mImageview);
        desc.setText(mEntity.desc);
        titleBar.setTitleBarClick(this);

        // Only the owner of the photo keeps the button that sets it as master image.
        if (!mUserId.equals(AppApplication.getUserEntity().id)) {
            titleBar.getRightButton().setVisibility(View.GONE);
        }
    }

    @Override
    protected void initializeView() {

    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // The HttpHelper is created on the first click and reused for later clicks.
        if (mRequest == null) {
            mRequest = new HttpHelper();
        }
        // Sends the logged-in user's id and this photo's id; failures and exceptions are silently
        // ignored.
        mRequest.setMaseterImg(AppApplication.getUserEntity().id, mEntity.id, new JsonHandler<String>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(String result) {
                // Subscribers to UserInfoModifyEvent are told the user's info changed, so they can
                // reload it.
                EventBus.getDefault().post(new UserInfoModifyEvent());
                ToastUtils.show(UserDynamicDetailsActivity.this, R.string.toastSettingSuccess);
            }

            @Override
            public void onRequestFailure(String errorInfo) {

            }

            @Override
            public void onRequestException(String message, Throwable throwable) {

            }
        });
    }

    class PhotoPagerAdapter extends PagerAdapter {
        private Context mContext;

        PhotoPagerAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // One page per entry in urlsList.
            return urlsList.size();
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the view that instantiateItem returned as this page's key object.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_user_dynamic_details, null);
            ImageView pagerItemIv = (ImageView) itemView.findViewById(R.id.dynamic_details_pager_item);

            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the key, so identity comparison
            // is enough.
            return view == object;
        }
    }

}
