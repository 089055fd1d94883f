/*
 * Shows nearby users in a pull-to-refresh list that is loaded one page at a time through
 * HttpHelper.getNearUser. The shared UserHandler handles each response: it merges friend, praise,
 * relation and date data into the app's user entity, then replaces or appends rows according to
 * lastPage. convertView binds each row and attaches click listeners for details, chat, invite,
 * contact lookup and praise. EventBus delivers a SearchEvent (new filters, reload from page 1) and
 * an InviteUserEvent (send an invite to the user last tapped in InviteClick), so an invite tap
 * must come before its event. Scroll-state changes post a NavigationEvent that shows or hides
 * navigation depending on scroll direction.
 */
package com.zalrivio.client.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.UserManager;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.engine.http.PermissionHandler;
import com.zalrivio.client.engine.http.SpecialHandler;
import com.zalrivio.client.model.DateEntity;
import com.zalrivio.client.model.InviteUserEvent;
import com.zalrivio.client.model.LookPhoneEntity;
import com.zalrivio.client.model.MessageListEntity;
import com.zalrivio.client.model.NavigationEvent;
import com.zalrivio.client.model.NearUserEntity;
import com.zalrivio.client.model.ParamsInviteUser;
import com.zalrivio.client.model.ParamsUserEntity;
import com.zalrivio.client.model.SearchEvent;
import com.zalrivio.client.model.UserDetailsEntity2;
import com.zalrivio.client.widget.ArcProgress;
import com.zalrivio.client.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.gardefen.general.base.ViewHolder;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 附近用户
 *
 */
@Deprecated
public class NearUserFragment2 extends BasePullToRefreshAnimationListFragment<UserDetailsEntity2> implements AbsListView.OnScrollListener {

    /**
     * Page number sent with the next request. It is reset to 1 on first load, pull-down and
     * search, and raised by pull-up (lowered again if that fails). UserHandler clears the list
     * only when it is 1, so resetting it before a request makes the response replace the rows
     * instead of appending.
     */
    private int lastPage = 1;
    private HttpHelper mRequest;
    /**
     * Filters sent with every loadData request. It stays null until the first SearchEvent arrives,
     * and the SearchEvent handler keeps a stored city when an other-type search replaces it.
     */
    private SearchEvent mSearchEvent;                   //搜索受弹框
    /**
     * Set only in InviteClick.onClick. It is read by the InviteUserEvent handler and again in that
     * handler's success callback, so an invite button must be tapped before the event arrives.
     */
    private UserDetailsEntity2 mClickEntity;
    /**
     * Built in onActivityCreated with memory and disk caching, and used for every image load in
     * convertView.
     */
    private DisplayImageOptions mOptions;
    private UserHandler mHandler;
    /**
     * Last visible position recorded when touch scrolling starts. onScrollStateChanged compares it
     * with the position where scrolling stops.
     */
    int lvIndext;

    public static Fragment newInstance() {
        NearUserFragment2 f = new NearUserFragment2();
        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_near_user, container, false);
    }

    /**
     * 用于列表视图初始化
     */
    @Override
    protected int getListViewId() {
        return R.id.mNearUserList;
    }

    /**
     * Registers with EventBus here (once, though a view created again runs this again) and
     * unregisters in onDestroy, so both onEventMainThread handlers only run between these two
     * points. The first load may be served from cache.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both objects must exist before loadData, which passes them to getNearUser. One handler
        // serves every list request, so which page a response belongs to is tracked only through
        // lastPage.
        mRequest = new HttpHelper();
        mHandler = new UserHandler();
        lastPage = 1;
        loadData(lastPage, true);
        // AbsListView keeps one scroll listener, so this replaces any listener set earlier; it
        // passes the scroll events on to this fragment. The two true flags pause image loading
        // during both touch scrolling and flinging.
        getListView().getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * 加载数据
     */
    private void loadData(int page, boolean isUseCache) {
        // Builds the request from the current location and the user's sex, interest and id, and
        // adds the stored mSearchEvent filters. mHandler then decides from lastPage whether to
        // replace or append the rows.
        ParamsUserEntity entity = new ParamsUserEntity();
        entity.latitude = AppApplication.getLatitude();
        entity.longitude = AppApplication.getLongitude();
        entity.sex = AppApplication.getUserEntity().sex;
        entity.interest = AppApplication.getUserEntity().interest;
        entity.user_id = AppApplication.getUserEntity().id;
        // isUseCache is true only for the first load in onActivityCreated; pull-down and pull-up
        // always pass false.
        mRequest.getNearUser(isUseCache, entity, mSearchEvent, page, mHandler);

    }

    /**
     * 接收设置框返回的数据
     */
    public void onEventMainThread(SearchEvent event) {
        // Uses the same parameters as loadData, but sends the incoming event instead of
        // mSearchEvent and never reads from the cache.
        ParamsUserEntity entity = new ParamsUserEntity();
        entity.latitude = AppApplication.getLatitude();
        entity.longitude = AppApplication.getLongitude();
        entity.sex = AppApplication.getUserEntity().sex;
        entity.interest = AppApplication.getUserEntity().interest;
        entity.user_id = AppApplication.getUserEntity().id;
        // A city search replaces the stored filters entirely. An other-type search also replaces
        // them, but keeps a non-empty city from the previous filters. Any other type leaves the
        // stored filters alone, though this request still uses the event.
        if (event.mSearchType == SearchEvent.SEARCH_TYPE_CITY) {
            mSearchEvent = event;
        } else if (event.mSearchType == SearchEvent.SEARCH_TYPE_OTHER) {
            if (mSearchEvent == null || !ValidateUtils.validateString(mSearchEvent.get("city"))) {
                mSearchEvent = event;
            } else {
                // The city is copied before mSearchEvent is replaced. mSearchEvent then refers to
                // the event itself, so the put below also adds the city to the event sent at the
                // end of this method.
                String city = new String(mSearchEvent.get("city"));
                mSearchEvent = event;
                mSearchEvent.put("city", city);
            }
        }
        // Resetting to page 1 makes UserHandler clear the rows before adding the results.
        // setRefreshing shows the indicator while the request runs.
        lastPage = 1;
        getListView().setRefreshing(true);
        mRequest.getNearUser(false, entity, event, lastPage, mHandler);
    }

    @Override
    protected void convertView(int position, ViewHolder helper, final UserDetailsEntity2 item) {
        final ImageButton heart = helper.getView(R.id.mHeart);
        // Already-praised users get the praised icon and their listener removed. Without the
        // removal, a recycled row would keep a PraiseClick left over from another user.
        if (UserManager.getInstance().isPrisedUser(item.id)) {
            heart.setImageResource(R.mipmap.icon_prised);
            heart.setOnClickListener(null);
        } else {
            heart.setImageResource(R.mipmap.icon_no_prise);
            heart.setOnClickListener(new PraiseClick(item));
        }
        // Only a value of exactly 1 shows the badge. Both branches set visibility so that a
        // recycled row does not keep the previous row's state.
        if (item.recommend == 1) {
            helper.getView(R.id.mRecommend).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.mRecommend).setVisibility(View.GONE);
        }
        ArcProgress mFaceValueProgress = helper.getView(R.id.mFaceValueProgress);
        // The arc's progress is the user's face value, the same number shown as text in
        // mFacePoints.
        mFaceValueProgress.setStrokeWidth(8);
        mFaceValueProgress.setProgress(item.face);
        CircleImageView head = helper.getView(R.id.mHeadImg);
        // A new listener is created on each bind, so it captures this position's item even when
        // the view is recycled.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().gotoUserDetails(getActivity(), item.nickname, item.id);
            }
        });
        ImageLoader.getInstance().displayImage("http://www.photoshare.example/upload/avatar/100x100/" + item.thumb, head, mOptions);
        ImageView masterImg = helper.getView(R.id.mMasterImg);
        // The placeholder is set before loading so a recycled row does not show the previous
        // user's image while the new one loads.
        masterImg.setImageResource(R.drawable.default_no_img);
        TextView isShow = helper.getView(R.id.mIsShowMaster);
        // If the row's pay_status is "1" and the current user's paying is 0, the blurred image and
        // the mIsShowMaster label are shown. In every other case the full-size image is shown and
        // the label is hidden.
        if (item.pay_status.equals("1")) {
            if (AppApplication.getUserEntity().paying == 0) {
                isShow.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("http://www.photoshare.example/upload/img/blur/" + item.master_img, masterImg, mOptions);
            } else {
                isShow.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("http://www.photoshare.example/upload/img/640x710/" + item.master_img, masterImg, mOptions);
            }
        } else {
            isShow.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("http://www.photoshare.example/upload/img/640x710/" + item.master_img, masterImg, mOptions);
        }       // 个人信息Start
        helper.setText(R.id.mNickName, item.nickname);
        helper.setText(R.id.mFacePoints, "" + item.face);
        // The age gets a 岁 suffix. A sex value of 1 selects the man icon, and any other value
        // selects the other icon.
        helper.setText(R.id.mAge, item.age + "岁");
        if (item.sex == 1) {
            helper.setImageResource(R.id.mSex, R.mipmap.icon_man);
        } else {
            helper.setImageResource(R.id.mSex, R.mipmap.icon_felman);
        }
        helper.setText(R.id.mLoginTime, item.last_login_time);
        helper.setText(R.id.mDist, item.district);

        Button btnSignup = helper.getView(R.id.mSignup);
        Button btnLookPhone = helper.getView(R.id.mLookPhone);
        btnLookPhone.setText(R.string.lableLookPhone);
        // Users the current user can chat with get a chat button. Everyone else gets an invite
        // button whose label depends on the row user's sex.
        if (UserManager.getInstance().canChat(item.id)) {
            btnSignup.setText(R.string.lableChat);
            btnSignup.setOnClickListener(new ChatClick(item));
        } else {
            if (item.sex == 1) {
                btnSignup.setText(R.string.user_details_bottom_inviteMan);
            } else {
                btnSignup.setText(R.string.user_details_bottom_inviteFelman);
            }
            btnSignup.setOnClickListener(new InviteClick(item));
        }
        // Built on each bind with the row's id and phone, so the contact button always refers to
        // the row's current user.
        LookPhoneEntity entity = new LookPhoneEntity();
        entity.user_id = item.id;
        entity.phone = item.phone;
        btnLookPhone.setOnClickListener(new ContactClick(entity));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_near_user;
    }

    /**
     * Holds the entity built in convertView and hands it to UserManager.lookPhone along with the
     * hosting activity.
     */
    class ContactClick implements View.OnClickListener {
        LookPhoneEntity entity;

        public ContactClick(LookPhoneEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            UserManager.getInstance().lookPhone(getActivity(), entity);
        }
    }

    /**
     * Passes the row user's id, nickname and thumb as a serializable MessageListEntity under
     * "extra_to_message_details" to the message details screen.
     */
    class ChatClick implements View.OnClickListener {

        ChatClick(UserDetailsEntity2 mItem) {
            item = mItem;
        }

        UserDetailsEntity2 item;

        @Override
        public void onClick(View v) {
            MessageListEntity entity = new MessageListEntity();
            entity.user_id = item.id;
            entity.nickname = item.nickname;
            entity.thumb = item.thumb;
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_to_message_details", entity);
            gotoActivity(MessageDetailsActivity_.class, false, bundle);
        }
    }

    /**
     * Only opens the publish screen in invite mode. The invite request itself is sent later, when
     * that screen's InviteUserEvent reaches onEventMainThread.
     */
    class InviteClick implements View.OnClickListener {

        InviteClick(UserDetailsEntity2 mItem) {
            item = mItem;
        }

        UserDetailsEntity2 item;

        @Override
        public void onClick(View v) {
            // Remembers who is invited for the InviteUserEvent handler.
            mClickEntity = item;
            Bundle aBundle = new Bundle();
            aBundle.putInt("extra_to_publish", PublishDateActivity.PUBLISH_TYPE_INVITE_USER);
            gotoActivity(PublishDateActivity_.class, false, aBundle);
        }
    }

    class PraiseClick implements View.OnClickListener {
        UserDetailsEntity2 user;

        PraiseClick(UserDetailsEntity2 user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // Sends a praise from the current user to the row user. On success the server's text
            // is shown and every row is bound again, which re-runs the isPrisedUser check for the
            // heart. Failures and exceptions are ignored.
            mRequest.praiseUser(user.id, AppApplication.getUserEntity().id, "1",
                    new JsonHandler<String>() {
                        @Override
                        public void onRequestStart() {
                        }

                        @Override
                        public void onRequestSuccess(String result) {
                            ToastUtils.show(getActivity(), result);
                            getListAdapter().notifyDataSetChanged();      //刷新列表
                        }

                        @Override
                        public void onRequestFailure(String errorInfo) {

                        }

                        @Override
                        public void onRequestException(String message, Throwable throwable) {

                        }
                    });
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so neither onEventMainThread handler
        // runs after the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a one-to-one ("obo") invite. Gift id, count, expiry and content come from the event,
     * and the sender's id and sex come from the app user. desc and local are left empty, and
     * location is written longitude first, then latitude.
     */
    public void onEventMainThread(InviteUserEvent event) {
        ParamsInviteUser inviteUser = new ParamsInviteUser();
        DateEntity dateEntity = new DateEntity();
        dateEntity.present_id = event.mDateEntity.present_id;
        dateEntity.uesr_id = AppApplication.getUserEntity().id;
        dateEntity.user_sex = AppApplication.getUserEntity().sex;
        dateEntity.present_num = event.mDateEntity.present_num;
        dateEntity.desc = "";
        dateEntity.local = "";
        dateEntity.location = AppApplication.getLongitude() + "," + AppApplication.getLatitude();
        dateEntity.expire_type = event.mDateEntity.expire_type;
        dateEntity.content = event.mDateEntity.content;
        inviteUser.toUserId = mClickEntity.id;
        inviteUser.type = "obo";
        inviteUser.dateEntity = dateEntity;
        // When money is short, the message is shown and recharge opens. On success mClickEntity is
        // read again when the callback runs, so the id added as a friend is whichever user was
        // tapped last. Failures are ignored.
        mRequest.inviteUser(inviteUser, new PermissionHandler<String>() {

            @Override
            public void onMoneyNotEnough(String result) {
                ToastUtils.show(getActivity(), result);
                UserManager.getInstance().goToRecharge(getActivity());
            }

            @Override
            public void onRequestFailure(String errorInfo) {
            }

            @Override
            public void onRequestSuccess(String result) {
                ToastUtils.show(getActivity(), result);
                UserManager.getInstance().addFriend(mClickEntity.id);
            }
        });
    }

    /**
     * The single callback for every nearby-user request, from the first load, search, pull-down
     * and pull-up alike.
     */
    class UserHandler extends SpecialHandler<NearUserEntity> {
        @Override
        public void onRequestStart() {

        }

        @Override
        public void onRequestSuccess(NearUserEntity result) {
            // Relation data from the response is merged into the app-wide user entity before any
            // rows are added.
            AppApplication.getUserEntity().addAllFriends(result.friends);
            AppApplication.getUserEntity().addAllPariseUser(result.parise_users);
            AppApplication.getUserEntity().addAllRelation(result.relation);
            AppApplication.getUserEntity().addDateUser(result.date_user);
            getListView().onRefreshComplete();
            // 15 is compared with the number of rows returned. When no list or fewer rows came
            // back, only pull-down stays enabled. Otherwise pull-up can request the next page.
            if (!ValidateUtils.validateConnection(result.list) || result.list.size() < 15) {
                getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                getListView().setMode(PullToRefreshBase.Mode.BOTH);
            }
            // Page 1 replaces the rows and later pages append them. For example, a pull-up that
            // raised lastPage to 2 adds 15 more rows under the existing ones.
            if (lastPage == 1) {
                getListAdapter().clear();
            }
            // If the response has no list, nothing is added; on page 1 the list is left empty
            // after clearing.
            if (result != null && result.list != null) {
                addAdapterItems(result.list);
            }
        }

        @Override
        public void onRequestFailure(String errorInfo) {
            getListView().onRefreshComplete();
            // Undoes the increment from pull-up, so the next pull-up asks for the same page again.
            // For example, if page 3 fails, lastPage returns to 2. Page 1 never drops below 1.
            if (lastPage > 1) {
                lastPage--;
            }
        }

        @Override
        public void onRequestException(String message, Throwable throwable) {
            // Exceptions are handled exactly like failures.
            onRequestFailure(message);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        //下拉列表
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        // The pull header shows the time of this refresh as month-day hour:minute:second.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(dateFormat.format(new Date()));
        lastPage = 1;
        loadData(lastPage, false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Raising the page before the request makes UserHandler append the results; it goes back
        // down if the request fails.
        lastPage++;
        loadData(lastPage, false);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reached through PauseOnScrollListener. If the last visible position grew between touch
        // start and stop, the list moved down and navigation is hidden; otherwise it is shown. For
        // example, 5 then 12 hides it, and 12 then 5 shows it.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://滑动停止
                int scrolled = view.getLastVisiblePosition();
                NavigationEvent event = new NavigationEvent();
                if (scrolled > lvIndext) {
                    event.mStatus = NavigationEvent.STATUS_HIDE;
                } else {
                    event.mStatus = NavigationEvent.STATUS_SHOW;
                }
                EventBus.getDefault().post(event);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://滑动开始
                lvIndext = view.getLastVisiblePosition();
                break;
            default:
                break;
        }
    }

    /**
     * Required by OnScrollListener; per-frame scroll events are not used.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }
}
