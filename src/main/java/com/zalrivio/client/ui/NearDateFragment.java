/*
 * Shows a pull-to-refresh list of nearby dates and lets the user enroll in a date, chat with its
 * owner or look up the owner's phone from each row. Every list request goes through
 * HttpHelper.getNearDate with the user's coordinates, interest and id. DateHandler receives each
 * page: it merges friend and relation data into the app's user entity, clears the adapter when
 * lastPage is 1 and appends rows otherwise. lastPage is shared by the pull callbacks, the city
 * search handler and DateHandler, so it must be set before each request is sent. Enrolling takes
 * two requests in order: a cost computation, then the enrollment itself once the user confirms.
 */
package com.zalrivio.client.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.UserManager;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.PermissionHandler;
import com.zalrivio.client.engine.http.SpecialHandler;
import com.zalrivio.client.model.CostEntity;
import com.zalrivio.client.model.LookPhoneEntity;
import com.zalrivio.client.model.MessageListEntity;
import com.zalrivio.client.model.NearDateEntity2;
import com.zalrivio.client.model.NearDateListEntity;
import com.zalrivio.client.model.ParamsEnrollDate;
import com.zalrivio.client.model.ParamsUserEntity;
import com.zalrivio.client.model.SearchEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.base.BasePullToRefreshListFragment;
import com.gardefen.general.base.ViewHolder;
import com.gardefen.general.utils.DialogHelper;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 附近约会页 */
public class NearDateFragment extends
        BasePullToRefreshListFragment<NearDateEntity2> {
    /** 请求服务类 */
    private HttpHelper mRequest;
    /**
     * Options for avatar images: the avatar placeholder is shown while loading, and images are
     * cached in memory and on disk.
     */
    private DisplayImageOptions mOptions;
    /** 当前页码 */
    private int lastPage = 1;
    /**
     * One handler is reused by every list request, so all pages go through the same success and
     * failure logic.
     */
    private DateHandler mHandler;
    /**
     * Options for a date's main picture, with its own placeholder and the same caching.
     */
    private DisplayImageOptions mMasterOptions;
    /**
     * City chosen through a SearchEvent; it is null until one arrives, and loadInfo reads it on
     * every later page or refresh.
     */
    private String mCurrentCity;

    /**
     * Nothing is passed in or stored here, so all state is built in onActivityCreated.
     */
    public static Fragment newInstance() {
        Fragment fragment = new NearDateFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_near_date, container, false);
    }

    @Override
    protected int getListViewId() {
        return R.id.mNearDateList;
    }

    /**
     * The request helper and the handler are created before the first load because loadInfo uses
     * both. The first page is the only request that allows the cache.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // once, though a view created again runs this again
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mRequest = new HttpHelper();
        mHandler = new DateHandler();
        loadInfo(lastPage, true);
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.avatar).cacheInMemory(true)
                .cacheOnDisk(true).build();
        mMasterOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_no_img)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Handles a city search. Unlike loadInfo, it sends the event's city without checks. It resets
     * to page 1 so DateHandler replaces the list, and shows the refresh spinner while the uncached
     * request runs. The same event also reaches NearRootFragment, which updates the city label.
     */
    public void onEventMainThread(SearchEvent event) {
        ParamsUserEntity entity = new ParamsUserEntity();
        entity.latitude = AppApplication.getLatitude();
        entity.longitude = AppApplication.getLongitude();
        entity.sex = "" + AppApplication.getUserEntity().interest;
        entity.city = event.get("city");
        entity.user_id = AppApplication.getUserEntity().id;
        mCurrentCity = event.get("city");
        lastPage = 1;
        getListView().setRefreshing(true);
        mRequest.getNearDate(false, entity, lastPage, mHandler);
    }

    /**
     * 加载附近约会信息
     *
     * @param page 要加载的页码
     */
    private void loadInfo(int page, boolean isUseCache) {
        // The isUseCache flag goes straight to getNearDate; only the first load in
        // onActivityCreated passes true.
        ParamsUserEntity entity = new ParamsUserEntity();
        entity.latitude = AppApplication.getLatitude();
        entity.longitude = AppApplication.getLongitude();
        entity.sex = "" + AppApplication.getUserEntity().interest;
        entity.user_id = AppApplication.getUserEntity().id;
        // The city is sent only when a searched city passes validateString and the app's current
        // city text does not contain it. With current city "Springfield District" and search
        // "Springfield", the field stays unset. A search for "Riverton" is sent.
        if (ValidateUtils.validateString(mCurrentCity)) {
            if (!AppApplication.getCity().contains(mCurrentCity)) {
                entity.city = mCurrentCity;
            }
        }
        mRequest.getNearDate(isUseCache, entity, page, mHandler);
    }

    /**
     * Binds one row of item_near_date. Views are reused between items, so click listeners are
     * attached again on every bind, each capturing this row's item.
     */
    @Override
    protected void convertView(int position, final ViewHolder helper,
                               final NearDateEntity2 item) {
        ImageView head = helper.getView(R.id.mHeadImg);
        head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserManager.getInstance().gotoUserDetails(getActivity(),
                        item.nickname, item.user_id);
            }
        });
        // The avatar address is a fixed server path for 100x100 images followed by item.thumb.
        ImageLoader.getInstance().displayImage(
                "http://www.dating-app.example/upload/avatar/100x100/" + item.thumb, head, mOptions);
        // Each of sixteen fixed content strings maps to its own icon; a value that matches none
        // sets no icon.
        switch (item.content) {
            case "\u5403\u996d":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_1);
                break;
            case "\u770b\u7535\u5f71":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_2);
                break;
            case "\u559d\u4e00\u676f":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_3);
                break;
            case "\u5531\u6b4c":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_4);
                break;
            case "\u8fd0\u52a8":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_5);
                break;
            case "\u7f8e\u5bb9":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_6);
                break;
            case "\u65c5\u884c":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_7);
                break;
            case "\u6444\u5f71":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_8);
                break;
            case "\u8f85\u5bfc":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_9);
                break;
            case "\u6f14\u51fa":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_10);
                break;
            case "\u8d2d\u7269":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_11);
                break;
            case "\u4e0d\u9650":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_12);
                break;
            case "\u559d\u5496\u5561":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_13);
                break;
            case "\u53bb\u515c\u98ce":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_14);
                break;
            case "\u79df\u7537\u53cb":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_15);
                break;
            case "\u79df\u5973\u53cb":
                helper.setImageResource(R.id.mDateContent,
                        R.mipmap.icon_date_content_16);
                break;
        }
        // Only type 1 and type 3 set a label and colour; any other type leaves the text view as it
        // was last bound.
        TextView presentType = helper.getView(R.id.mPresentType);
        if (item.type == 1) {
            presentType.setText(R.string.lableDateItemTitleGet);
            presentType.setTextColor(getResources().getColor(
                    R.color.dateItemTitleColorGet));
        } else if (item.type == 3) {
            presentType.setTextColor(getResources().getColor(
                    R.color.dateItemTitleColorSend));
            presentType.setText(R.string.lableDateItemTitleSend);
        }
        // The gift line joins the present name and count with "x" and no spaces, so "Rose" with
        // count 3 shows "Rosex3".
        helper.setText(R.id.mPresentNameAndNum, item.present_name + "x"
                + item.present_num);
        helper.setText(R.id.mNickName, item.nickname);
        // sex 1 shows icon_man; every other value shows icon_felman.
        if (item.sex == 1) {
            helper.setImageResource(R.id.mSex, R.mipmap.icon_man);
        } else {
            helper.setImageResource(R.id.mSex, R.mipmap.icon_felman);
        }
        helper.setText(R.id.mDist, item.distance);
        ImageView masterImg = helper.getView(R.id.mMasterImg);
        ImageView isShow = helper.getView(R.id.mIsShowMaster);
        // For paid dates (pay_status "1"), the blurred picture and the overlay appear only while
        // the user's paying flag is 0. Otherwise, and for unpaid dates, the 640x480 picture is
        // shown and the overlay is hidden.
        if (item.pay_status.equals("1")) {
            if (AppApplication.getUserEntity().paying == 0) {
                isShow.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(
                        "http://www.dating-app.example/upload/img/blur/" + item.master_img, masterImg,
                        mMasterOptions);
            } else {
                isShow.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(
                        "http://www.dating-app.example/upload/img/640x480/" + item.master_img, masterImg,
                        mMasterOptions);
            }
        } else {
            isShow.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(
                    "http://www.dating-app.example/upload/img/640x480/" + item.master_img, masterImg,
                    mMasterOptions);
        }
        helper.setText(R.id.mAddr, item.addr);
        helper.setText(R.id.mTime, item.time);
        Button btnSignup = helper.getView(R.id.mSignup);
        Button btnLookPhone = helper.getView(R.id.mLookPhone);
        btnLookPhone.setText(R.string.lableLookPhone);
        // The signup button depends on UserManager's record for this date. Status 0 shows the
        // waiting label with no click action, and status 1 opens a chat. Any other status, or no
        // record, offers enrollment.
        if (UserManager.getInstance().isSignupDate(item.id)) {
            // 报名过
            if (UserManager.getInstance().getSignupDateStatus(item.id) == 0) {// 待审核
                btnSignup.setText(R.string.lableWaitAgree);
                btnSignup.setOnClickListener(null);
            } else if (UserManager.getInstance().getSignupDateStatus(item.id) == 1) {// 待聊天
                btnSignup.setText(R.string.lableChat);
                btnSignup.setOnClickListener(new ChatClick(item));
            } else {// 报名
                btnSignup.setText(R.string.lableDateSignup);
                btnSignup.setOnClickListener(new EnrollClick(item));
            }
        } else {
            // 报名
            btnSignup.setText(R.string.lableDateSignup);
            btnSignup.setOnClickListener(new EnrollClick(item));
        }
        btnLookPhone.setOnClickListener(new ContactClick(item));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_near_date;
    }

    /**
     * Unregistering here pairs with the guarded registration in onActivityCreated. The fragment
     * therefore keeps receiving search events while its view is hidden or rebuilt.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stamps the last-updated label with the current time as month-day and hour:minute:second. It
     * then reloads page 1 without the cache, and DateHandler sees lastPage 1 and clears the
     * adapter before adding rows.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                dateFormat.format(new Date()));
        lastPage = 1;
        loadInfo(lastPage, false);
    }

    /**
     * The page is advanced before it is requested. If the request fails, DateHandler steps
     * lastPage back: a failure at page 2 returns to 1, so the next pull-up asks for page 2 again.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        lastPage++;
        loadInfo(lastPage, false);
    }

    class DateHandler extends SpecialHandler<NearDateListEntity> {

        @Override
        public void onRequestStart() {
        }

        /**
         * Friend, relation and date-id data from every page are merged into the app's user entity
         * before the list is touched.
         */
        @Override
        public void onRequestSuccess(NearDateListEntity result) {

            // 将所有赋值给特殊ID
            AppApplication.getUserEntity().addAllFriends(result.friends);
            AppApplication.getUserEntity().addAllRelation(result.relation);
            AppApplication.getUserEntity().addDateId(result.date_id);
            // The spinner is stopped first, whatever the checks below decide.
            getListView().onRefreshComplete();
            // A result of 15 or more entries turns on both pull directions so another page can be
            // requested. Fewer entries, or a list failing validateConnection, allow only
            // pull-down, which ends paging.
            if (ValidateUtils.validateConnection(result.list)
                    && result.list.size() >= 15) {
                getListView().setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Page 1 replaces the list; later pages append to it.
            if (lastPage == 1) {
                getListAdapter().clear();
            }
            if (result != null && result.list != null) {
                addAdapterItems(result.list);
            }
        }

        /**
         * Failure and exception both stop the spinner and undo the page step a pull-up made. The
         * page never drops below 1, because a failed refresh was already at page 1.
         */
        @Override
        public void onRequestFailure(String errorInfo) {
            getListView().onRefreshComplete();
            if (lastPage > 1) {
                lastPage--;
            }
            ToastUtils.show(getActivity(), errorInfo);
        }

        @Override
        public void onRequestException(String message, Throwable exception) {
            getListView().onRefreshComplete();
            if (lastPage > 1) {
                lastPage--;
            }
            ToastUtils.show(getActivity(), R.string.dynamic_deal_error);
        }
    }

    /** 报名 */
    class EnrollClick implements View.OnClickListener {
        NearDateEntity2 entity;

        EnrollClick(NearDateEntity2 entity) {
            this.entity = entity;
        }

        /**
         * Fills the enrollment parameters from this row's date and asks the server for the cost.
         * The enrollment is sent only after the cost arrives and the user confirms in a dialog.
         */
        @Override
        public void onClick(View v) {
            final ParamsEnrollDate enrollDate = new ParamsEnrollDate();
            enrollDate.currentUserId = AppApplication.getUserEntity().id;
            enrollDate.dateId = entity.id;
            enrollDate.presentId = entity.present_id;
            enrollDate.presentNum = entity.present_num;
            enrollDate.toId = entity.user_id;
            enrollDate.type = "enroll";
            mRequest.computeDateCost(enrollDate.type, enrollDate.currentUserId,
                    enrollDate.toId, enrollDate.presentId,
                    enrollDate.presentNum, new PermissionHandler<CostEntity>() {

                        // A shortage reported by the cost request is ignored here. The recharge
                        // prompt comes from the gold check below or from EnrollDateHandler.
                        @Override
                        public void onMoneyNotEnough(String result) {
                        }

                        @Override
                        public void onRequestSuccess(final CostEntity result) {
                            // The recharge dialog replaces the confirmation when the user's gold
                            // is nonzero and below the cost; for example, gold 5 with cost 20. In
                            // every other case the confirmation is shown.
                            if (AppApplication.getUserEntity().gold != 0
                                    && AppApplication.getUserEntity().gold < result.cost) {
                                UserManager.getInstance().showRechargeDialog(
                                        getActivity());
                            } else {
                                String content = "";
                                // A zero cost shows the plain signup label. Any other cost is
                                // inserted as text into dialog_enrollDateNeedCost.
                                if (result.cost == 0) {
                                    content = getString(R.string.lableDateSignup);
                                } else {
                                    content = getString(
                                            R.string.dialog_enrollDateNeedCost,
                                            "" + result.cost);
                                }
                                DialogHelper
                                        .showDialog(
                                                getActivity(),
                                                getString(R.string.dialog_setting_title),
                                                content,
                                                new DialogHelper.OnOkClickListener() {

                                                    @Override
                                                    public void onOkClick() {
                                                        // The cost from the first request is sent as a
                                                        // string with the enrollment. EnrollDateHandler
                                                        // receives this row's entity so it can record the
                                                        // date id.
                                                        mRequest.enrollDate(
                                                                enrollDate, ""
                                                                        + result.cost,
                                                                new EnrollDateHandler(
                                                                        EnrollClick.this.entity));
                                                    }
                                                }, null);
                            }

                        }

                        @Override
                        public void onRequestFailure(String errorInfo) {
                            ToastUtils.show(getActivity(), errorInfo);

                        }
                    });

        }
    }

    /** 报名 */
    class EnrollDateHandler extends PermissionHandler<String> {

        NearDateEntity2 mEntity;

        public EnrollDateHandler(NearDateEntity2 entity) {
            mEntity = entity;
        }

        /**
         * Records the date id with UserManager, then notifies the adapter so visible rows are
         * bound again and their signup buttons are rebuilt.
         */
        @Override
        public void onRequestSuccess(String result) {
            UserManager.getInstance().addDateId(mEntity.id);
            getListAdapter().notifyDataSetChanged();
        }

        /**
         * Shows the server's shortage message, then opens the recharge dialog.
         */
        @Override
        public void onMoneyNotEnough(String result) {
            ToastUtils.show(getActivity(), result);
            UserManager.getInstance().showRechargeDialog(getActivity());
        }

        @Override
        public void onRequestFailure(String errorInfo) {
            ToastUtils.show(getActivity(), errorInfo);
        }
    }

    /** 查看电话 */
    class ContactClick implements View.OnClickListener {
        NearDateEntity2 entity;

        public ContactClick(NearDateEntity2 entity) {
            this.entity = entity;
        }

        /**
         * Passes this date's phone and owner id to UserManager.lookPhone.
         */
        @Override
        public void onClick(View v) {
            LookPhoneEntity lookPhoneEntity = new LookPhoneEntity();
            lookPhoneEntity.phone = entity.phone;
            lookPhoneEntity.user_id = entity.user_id;
            UserManager.getInstance().lookPhone(getActivity(), lookPhoneEntity);
        }
    }

    class ChatClick implements View.OnClickListener {
        NearDateEntity2 item;

        ChatClick(NearDateEntity2 mItem) {
            item = mItem;
        }

        /**
         * Opens the message screen with this date's owner as the partner. The owner is passed as a
         * serializable MessageListEntity under "extra_to_message_details", carrying the owner's
         * id, nickname and thumb.
         */
        @Override
        public void onClick(View v) {
            MessageListEntity entity = new MessageListEntity();
            entity.user_id = item.user_id;
            entity.nickname = item.nickname;
            entity.thumb = item.thumb;
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_to_message_details",
                    entity);
            gotoActivity(MessageDetailsActivity_.class, false, bundle);
        }
    }
}
