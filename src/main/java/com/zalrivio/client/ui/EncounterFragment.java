/*
 * Shows one encounter photo at a time and lets the user vote on it with buttons or a horizontal
 * swipe. afterView wires the views and asks HttpHelper for the first encounter. EncounterHandler
 * receives each result, loads a blurred copy as the page background and a sized copy into
 * mImageView, then stores the result in mEntity. Liking, disliking and skipping all call getNext
 * for the next encounter. The two votes also send praiseImg with the current mEntity.id and a
 * code, and show mOperaIcon until that request ends. During a load two spinners overlap:
 * DialogHelper's dialog, closed when the encounter request ends, and SVProgressHUD, closed when
 * the photo load ends or the request fails.
 */
package com.zalrivio.client.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.EncounterEntity;
import com.zalrivio.client.utils.DialogHelper;
import com.zalrivio.client.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.gardefen.general.base.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 描述:偶遇界面
 */
@EFragment(R.layout.fragment_encounter)
public class EncounterFragment extends BaseFragment implements TitleBar.OnTitleBarClickListener, View.OnTouchListener {

    /**
     * Built once in afterView and reused for every display of the main photo.
     */
    private DisplayImageOptions mOptions;

    /**
     * One instance serves every request in this fragment: the first load, getNext and both votes.
     */
    private HttpHelper mRequest;

    /**
     * One handler instance receives every encounter result, both the first and each later one.
     */
    private EncounterHandler mHandler;

    /*当前对象*/
    private EncounterEntity mEntity;

    /**
     * Root view whose background receives the blurred copy of the current photo.
     */
    @ViewById(R.id.fragmentEncounter)
    View mFragment;

    @ViewById(R.id.encounter_title)
    TitleBar titleBar;

    /*点赞图片*/
    @ViewById(R.id.encounter_like)
    Button mEncounterLike;

    /*点不赞图片*/
    @ViewById(R.id.encounter_donot_like)
    Button mEncounterDonotLike;

    @ViewById(R.id.encounter_imageview)
    ImageView mImageView;

    /**
     * Overlay that shows the like or dislike icon while a vote request is out.
     */
    @ViewById(R.id.mOperaIcon)
    ImageView mOperaIcon;

    /*下一个*/
    @ViewById(R.id.encounter_next)
    Button mEncounterNext;

    /**
     * Runs once the injected views are bound, so the listeners can be attached here. The left
     * title button is hidden because onLeftClick does nothing. The first request passes the user's
     * own id in both id slots.
     */
    @AfterViews
    void afterView() {

        mImageView.setOnTouchListener(this);

        titleBar.setTitleBarClick(this);

        titleBar.getLeftButton().setVisibility(View.GONE);

        mHandler = new EncounterHandler();

        mRequest = new HttpHelper();

        // Images shown with these options are kept in the memory cache and drawn with corners
        // rounded by 20 px.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(20)).build();

        // This spinner is closed by the main image listener below, once the photo load ends one way
        // or another, or by the handler when no photo comes.
        SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Gradient);
        mRequest.getEncounter(AppApplication.getUserEntity().id, AppApplication.getUserEntity().id,
            AppApplication.getUserEntity().sex, AppApplication.getUserEntity().interest, mHandler);
    }

    /*点赞*/
    @Click(R.id.encounter_like)
    void likeClick() {
        // Puts the like icon on the overlay and fades it in over 1000 ms. It stays up until
        // praiseImg reports back.
        mOperaIcon.setImageResource(R.mipmap.btn_bg_like_preseed);
        setShowAnimation(mOperaIcon, 1000);
        mOperaIcon.setVisibility(View.VISIBLE);
        // Fetching the next encounter starts before the vote is sent. praiseImg below still reads
        // its id from mEntity, which only EncounterHandler.onRequestSuccess replaces.
        getNext();
        // "1" marks a like; donotLikeClick sends "2" for the same kind of request.
        mRequest.praiseImg(mEntity.id, AppApplication.getUserEntity().id, "1", new JsonHandler<String>() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(String result) {
                // Each of the three ending callbacks fades the icon out and then hides it,
                // whatever the result.
                setHideAnimation(mOperaIcon, 1000);
                mOperaIcon.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailure(String errorInfo) {
                setHideAnimation(mOperaIcon, 1000);
                mOperaIcon.setVisibility(View.GONE);
            }

            @Override
            public void onRequestException(String errorInfo, Throwable throwable) {
                setHideAnimation(mOperaIcon, 1000);
                mOperaIcon.setVisibility(View.GONE);
            }
        });
    }

    /*点不赞*/
    @Click(R.id.encounter_donot_like)
    void donotLikeClick() {
        // Mirrors likeClick but uses the dislike icon and vote code "2". The overlay is hidden the
        // same way once the request ends.
        mOperaIcon.setImageResource(R.mipmap.btn_bg_no_like_normal);
        setShowAnimation(mOperaIcon, 1000);
        mOperaIcon.setVisibility(View.VISIBLE);
        getNext();
        mRequest.praiseImg(mEntity.id, AppApplication.getUserEntity().id, "2", new JsonHandler<String>() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(String result) {
                setHideAnimation(mOperaIcon, 1000);
                mOperaIcon.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailure(String errorInfo) {
                setHideAnimation(mOperaIcon, 1000);
                mOperaIcon.setVisibility(View.GONE);
            }

            @Override
            public void onRequestException(String errorInfo, Throwable throwable) {
                setHideAnimation(mOperaIcon, 1000);
                mOperaIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Bound to the next button and also called by both vote methods. It shows the HUD again and
     * passes the current encounter's user_id where afterView passed the user's own id. The result
     * reaches EncounterHandler just like the first load.
     */
    @Click(R.id.encounter_next)
    void getNext() {
        SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Gradient);
        mRequest.getEncounter(AppApplication.getUserEntity().id, mEntity.user_id, AppApplication
            .getUserEntity().sex, AppApplication.getUserEntity().interest, mHandler);
    }

    /**
     * Opens UserDetailsActivity for the person in the current encounter, passing their user_id
     * under the key extra_to_user_details.
     */
    void goToUserDetails() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_to_user_details", mEntity.user_id);
        gotoActivity(UserDetailsActivity.class, false, bundle);
    }

    @Override
    public void onLeftClick() {
        // nothing to do
    }

    @Override
    public void onRightClick() {
        // nothing to do
    }

    /**
     * The like, dislike and next buttons are disabled from request start and re-enabled only in
     * onRequestSuccess.
     */
    class EncounterHandler extends JsonHandler<EncounterEntity> {

        /**
         * While a request runs, the swipe path is blocked as well, because onTouch checks
         * mEncounterLike.isEnabled before voting.
         */
        @Override
        public void onRequestStart() {
            mEncounterLike.setEnabled(false);
            mEncounterDonotLike.setEnabled(false);
            mEncounterNext.setEnabled(false);
            DialogHelper.showProgressDlg(getActivity());
        }

        /**
         * Re-enables the buttons and closes the progress dialog. It then starts two independent
         * image loads for result.uri: one from the blur upload folder for the background and one
         * from the 640x710 folder for the main view.
         */
        @Override
        public void onRequestSuccess(EncounterEntity result) {
            mEncounterLike.setEnabled(true);
            mEncounterDonotLike.setEnabled(true);
            mEncounterNext.setEnabled(true);
            DialogHelper.stopProgressDlg();
            // The background load acts only in onLoadingComplete. If it fails or is cancelled, the
            // previous background stays.
            ImageLoader.getInstance().loadImage(
                "http://www.datingapp.example/upload/img/blur/" + result.uri,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                        FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Wraps the bitmap and sets it on the fragment root. setAlpha(200) on the
                        // 0 to 255 scale leaves it about 78 percent opaque.
                        BitmapDrawable drawable = new BitmapDrawable(loadedImage);
                        mFragment.setBackgroundDrawable(drawable);
                        mFragment.getBackground().setAlpha(200);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            // Only this load closes the HUD that was opened before the request, and it does so in
            // each of its three end states.
            ImageLoader.getInstance().displayImage(
                "http://www.datingapp.example/upload/img/640x710/" + result.uri, mImageView,
                mOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        SVProgressHUD.dismiss(getActivity());
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        SVProgressHUD.dismiss(getActivity());
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        SVProgressHUD.dismiss(getActivity());
                    }
                });
            // mEntity is set after both loads have started. From then on, getNext, the votes and
            // goToUserDetails act on this encounter.
            mEntity = result;
        }

        /**
         * On failure or exception the buttons stay disabled from onRequestStart and mEntity keeps
         * the previous encounter. Only the two spinners are closed.
         */
        @Override
        public void onRequestFailure(String errorInfo) {
            DialogHelper.stopProgressDlg();
            SVProgressHUD.dismiss(getActivity());
        }

        @Override
        public void onRequestException(String errorInfo, Throwable throwable) {
            DialogHelper.stopProgressDlg();
            SVProgressHUD.dismiss(getActivity());
        }

    }

    /**
     * Swipe state for mImageView. mPosX and mPosY hold the ACTION_DOWN point; the current pair
     * holds the latest ACTION_MOVE point.
     */
    private float mPosX, mPosY, mCurrentPosX, mCurrentPosY;

    /**
     * Time in ms of the last qualifying horizontal move. It starts at 0, so the first swipe always
     * clears the 1000 ms gap.
     */
    private long mClickTime;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPosX = event.getX();
                mPosY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at x=100, y=50, then a move to x=115, y=55 gives dx=15 and dy=5,
                // so a dislike. A move to x=85 gives dx=-15, so a like. A move to y=62 gives
                // dy=12, so nothing.
                mCurrentPosX = event.getX();
                mCurrentPosY = event.getY();

                // A rightward move of more than 10 px drifting less than 10 px vertically counts
                // as dislike, and a leftward one as like. mClickTime is reset on every such move
                // event. A vote fires only when more than 1000 ms have passed since the last one
                // and the vote buttons are enabled, so a continuous swipe sending moves every 16 ms
                // triggers once, and none comes while no photo is shown.
                if (((mCurrentPosX - mPosX) > 10) && (Math.abs(mCurrentPosY - mPosY) < 10)) {
                    if ((System.currentTimeMillis() - mClickTime) > 1000 && mEncounterLike.isEnabled()) {
                        donotLikeClick();// 向右滑动
                    }
                    mClickTime = System.currentTimeMillis();
                } else if (((mCurrentPosX - mPosX) < -10) && (Math.abs(mCurrentPosY - mPosY) < 10)) {
                    if ((System.currentTimeMillis() - mClickTime) > 1000 && mEncounterLike.isEnabled()) {
                        likeClick();// 向左滑动
                    }
                    mClickTime = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }
        // Returning true consumes every event, ACTION_UP included, so the ImageView does no touch
        // handling of its own.
        return true;
    }

    /**
     * The latest fade of each kind is kept so a new fade of that kind can cancel the one still
     * running.
     */
    private AlphaAnimation mHideAnimation = null;

    private AlphaAnimation mShowAnimation = null;

    /**
     * 淡出
     * 
     * @param view
     * @param duration
     *            动画的执行时间
     */
    private void setHideAnimation(final View view, int duration) {
        // A null view or a negative duration is ignored. A duration of 0 still runs and jumps
        // straight to the end value.
        if (null == view || duration < 0) {
            return;
        }

        if (null != this.mHideAnimation) {
            this.mHideAnimation.cancel();
        }

        this.mHideAnimation = new AlphaAnimation(1, 0);
        this.mHideAnimation.setDuration(duration);
        // setFillAfter keeps the view at alpha 0 once the fade ends instead of snapping back to
        // full opacity.
        this.mHideAnimation.setFillAfter(true);
        view.startAnimation(this.mHideAnimation);
    }

    /**
     * 淡入
     * 
     * @param view
     * @param duration
     *            动画执行时间
     */
    private void setShowAnimation(final View view, int duration) {
        if (null == view || duration < 0) {
            return;
        }

        if (null != this.mShowAnimation) {
            this.mShowAnimation.cancel();
        }

        // Fades from alpha 0 to 1 and stays opaque afterwards. It has its own cancel slot, so a
        // fade-in and a fade-out never cancel each other.
        this.mShowAnimation = new AlphaAnimation(0, 1);
        this.mShowAnimation.setDuration(duration);
        this.mShowAnimation.setFillAfter(true);
        view.startAnimation(this.mShowAnimation);
    }

}
