/*
 * Shows a paged list of nearby users, fetched with the device location and the signed-in user's
 * profile, with pull-to-refresh and loading of more pages on scroll. onActivityCreated wires the
 * list and its wrapped adapters, then asks for page 1. UserHandler merges each response into the
 * shared user entity and into mList, which the adapter reads by position. The page counter
 * lastPage is shared by refresh, load-more, search events and the handler, which lowers it again
 * on failure. An invite click stores the clicked user in mClickEntity, which the later
 * InviteUserEvent handler reads to send the invitation.
 */
package com.zalrivio.client.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.HeaderViewRecyclerAdapter;
import com.zalrivio.client.engine.UserManager;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.engine.http.PermissionHandler;
import com.zalrivio.client.engine.http.SpecialHandler;
import com.zalrivio.client.model.DateEntity;
import com.zalrivio.client.model.InviteUserEvent;
import com.zalrivio.client.model.LookPhoneEntity;
import com.zalrivio.client.model.MessageListEntity;
import com.zalrivio.client.model.NearUserEntity;
import com.zalrivio.client.model.ParamsInviteUser;
import com.zalrivio.client.model.ParamsUserEntity;
import com.zalrivio.client.model.SearchEvent;
import com.zalrivio.client.model.UserDetailsEntity2;
import com.zalrivio.client.widget.ArcProgress;
import com.zalrivio.client.widget.CircleImageView;
import com.zalrivio.client.widget.scroll.EndlessRecyclerOnScrollListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.base.BaseFragment;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

import edward.com.animation.effects.Direction;
import edward.com.animation.effects.Rotate;
import edward.com.animation.effects.Slide;
import edward.com.recyclerview.RecyclerAdapterDecorator;

import java.util.ArrayList;
import java.util.List;

public class NearUserFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Looked up through the activity in onActivityCreated; it is null before that runs.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView mMainRecyclerView;
    private HttpHelper mRequest;
    private List<UserDetailsEntity2> mList;
    private UserHandler mHandler;
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mMasterOptions;
    private HeaderViewRecyclerAdapter mRecyclerAdapter;

    /**
     * Page of the latest request, starting at 1. Refresh and search set it to 1, load-more raises
     * it, and a failure lowers it by one but never below 1.
     */
    private int lastPage = 1;
    private EndlessRecyclerOnScrollListener mLoadMoreListener;
    private RecyclerAdapter mAdapter;
    /**
     * Filter passed with every list request made by loadData. It stays null until the first
     * SearchEvent, so the first load, refresh and load-more send no filter until then.
     */
    private SearchEvent mSearchEvent;
    private View mLoadMoreView;
    /**
     * Set by InviteClick and read by the InviteUserEvent handler; it holds only the most recently
     * clicked row's user.
     */
    private UserDetailsEntity2 mClickEntity;

    public NearUserFragment() {
        mMainRecyclerView = null;
    }

    public static Fragment newInstance() {
        NearUserFragment instance = new NearUserFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_near_user, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here (once, though a view created again runs this again) and unregistered in
        // onDestroy; the onEventMainThread methods are delivered on the main thread by EventBus
        // naming convention.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both views are found through the activity's view tree, so these ids must be unique among
        // all views the activity shows.
        mMainRecyclerView = (RecyclerView) getActivity().findViewById(R.id.mNearUserList);
        mSwipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.mSwipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mMainRecyclerView.setLayoutManager(manager);
        // The page passed in is ignored; the shared lastPage counter is raised instead. The
        // listener is attached only after a full page has arrived (see UserHandler).
        mLoadMoreListener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage) {
                lastPage++;
                loadData(lastPage, false);
            }
        };
        // A new list on each call; the inner adapter reads rows from this list by position.
        mList = new ArrayList<>();
        mAdapter = new RecyclerAdapter();
        mRecyclerAdapter = new HeaderViewRecyclerAdapter(mAdapter);
        mLoadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.view_load_more, mMainRecyclerView, false);
        mRecyclerAdapter.addFooterView(mLoadMoreView);
        // The decorator is the adapter actually set on the list. It wraps the footer adapter,
        // which wraps mAdapter, and adds the Rotate and Slide effects to rows.
        RecyclerAdapterDecorator effectDecorator = new RecyclerAdapterDecorator(mRecyclerAdapter, new Rotate(Direction.RIGHT), mMainRecyclerView);
        effectDecorator.setEffectHasDirection(new Slide(Direction.BOTTOM));

        mMainRecyclerView.setAdapter(effectDecorator);
        mRequest = new HttpHelper();
        mHandler = new UserHandler();
        // A view created again starts over from the first page.
        lastPage = 1;
        // The spinner end offset is 24 dp turned into pixels for the screen, e.g. 48 px at a
        // density of 2.0.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        // Only this first load may use a cached response; refresh, load-more and search requests
        // pass false.
        loadData(lastPage, true);

        // Avatar options, with a placeholder while loading and caching in memory and on disk;
        // mMasterOptions below does the same for the large image.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        mMasterOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

    }

    /**
     * Builds request parameters from the current location and the signed-in user's sex, interest
     * and id, adds the stored search filter, and sends the response to mHandler.
     */
    private void loadData(int page, boolean isUseCache) {
        ParamsUserEntity entity = new ParamsUserEntity();
        entity.latitude = AppApplication.getLatitude();
        entity.longitude = AppApplication.getLongitude();
        entity.sex = AppApplication.getUserEntity().sex;
        entity.interest = AppApplication.getUserEntity().interest;
        entity.user_id = AppApplication.getUserEntity().id;
        mRequest.getNearUser(isUseCache, entity, mSearchEvent, page, mHandler);
    }

    /**
     * Only a successful response changes the list; a failure or exception stops the refresh
     * spinner and takes back the page counted up for it.
     */
    class UserHandler extends SpecialHandler<NearUserEntity> {

        @Override
        public void onRequestStart() {

        }

        /**
         * The shared user entity gets the friends, praised users, relations and date user from the
         * response before the list is rebuilt.
         */
        @Override
        public void onRequestSuccess(NearUserEntity result) {
            AppApplication.getUserEntity().addAllFriends(result.friends);
            AppApplication.getUserEntity().addAllPariseUser(result.parise_users);
            AppApplication.getUserEntity().addAllRelation(result.relation);
            AppApplication.getUserEntity().addDateUser(result.date_user);
            mSwipeRefreshLayout.setRefreshing(false);
            // Paging stops when no list or fewer than 15 entries came back: the footer is hidden
            // and the scroll listener detached. Any other response shows the footer and attaches
            // the listener again.
            if (!ValidateUtils.validateConnection(result.list) || result.list.size() < 15) {
                mLoadMoreView.setVisibility(View.GONE);
                mMainRecyclerView.removeOnScrollListener(mLoadMoreListener);
            } else {
                mLoadMoreView.setVisibility(View.VISIBLE);
                mMainRecyclerView.addOnScrollListener(mLoadMoreListener);
            }
            // Page 1 replaces the whole list; any later page is appended. E.g. after a refresh the
            // old rows are dropped, and a load-more of page 3 adds its rows after pages 1 and 2.
            if (lastPage == 1) {
                mList.clear();
            }
            if (result != null && result.list != null) {
                mList.addAll(result.list);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRequestFailure(String errorInfo) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Taking back the page lets the next scroll ask for the same page again. E.g.
            // load-more raises the page to 3; a failure sets it back to 2, and the next scroll
            // raises it to 3 again.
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

    /**
     * Builds the same parameters as loadData, stores the new filter, and reloads from page 1
     * without cache. The request is sent with the incoming event; after either handled type it is
     * the same object as the stored filter.
     */
    public void onEventMainThread(SearchEvent event) {
        ParamsUserEntity entity = new ParamsUserEntity();
        entity.latitude = AppApplication.getLatitude();
        entity.longitude = AppApplication.getLongitude();
        entity.sex = AppApplication.getUserEntity().sex;
        entity.interest = AppApplication.getUserEntity().interest;
        entity.user_id = AppApplication.getUserEntity().id;
        // SEARCH_TYPE_CITY replaces the stored filter outright.
        if (event.mSearchType == SearchEvent.SEARCH_TYPE_CITY) {
            mSearchEvent = event;
        } else if (event.mSearchType == SearchEvent.SEARCH_TYPE_OTHER) {
            // keep the previously chosen city when refining the search
            if (mSearchEvent == null || !ValidateUtils.validateString(mSearchEvent.get("city"))) {
                mSearchEvent = event;
            } else {
                // The city is copied before mSearchEvent is replaced and is then written into the
                // new event. E.g. a stored filter with a city plus a new other-type search gives
                // the new filter with that city.
                String city = new String(mSearchEvent.get("city"));
                mSearchEvent = event;
                mSearchEvent.put("city", city);
            }
        }
        // Page 1 makes the handler clear the list before adding the new results.
        lastPage = 1;
        mRequest.getNearUser(false, entity, event, lastPage, mHandler);

    }

    /**
     * Finds each row's child views once, when the row is inflated, so binding does not look them
     * up again.
     */
    class NearUserHolder extends RecyclerView.ViewHolder {

        public ImageButton mHeart;
        public ImageView mRecommend;
        public ArcProgress mFaceValuePro;
        public CircleImageView mHeadView;
        public ImageView mMasterImg;
        public TextView mIsPayStatus;
        public TextView mNickName;
        public TextView mFaceValue;
        public TextView mAge;
        public TextView mLastLogin;
        public TextView mDist;
        public Button btnSign;
        public Button btnLookPhone;

        public NearUserHolder(View itemView) {
            super(itemView);
            mHeart = (ImageButton) itemView.findViewById(R.id.mHeart);
            mRecommend = (ImageView) itemView.findViewById(R.id.mRecommend);
            mFaceValuePro = (ArcProgress) itemView.findViewById(R.id.mFaceValueProgress);
            mHeadView = (CircleImageView) itemView.findViewById(R.id.mHeadImg);
            mMasterImg = (ImageView) itemView.findViewById(R.id.mMasterImg);
            mIsPayStatus = (TextView) itemView.findViewById(R.id.mIsShowMaster);
            mNickName = (TextView) itemView.findViewById(R.id.mNickName);
            mFaceValue = (TextView) itemView.findViewById(R.id.mFacePoints);
            mAge = (TextView) itemView.findViewById(R.id.mAge);
            mLastLogin = (TextView) itemView.findViewById(R.id.mLoginTime);
            mDist = (TextView) itemView.findViewById(R.id.mDist);
            btnSign = (Button) itemView.findViewById(R.id.mSignup);
            btnLookPhone = (Button) itemView.findViewById(R.id.mLookPhone);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds rows from mList. getItemCount is the list size; the footer is added by the wrapping
     * adapter.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<NearUserHolder> {

        @Override
        public NearUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NearUserHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_near_user, parent, false));
        }

        @Override
        public void onBindViewHolder(NearUserHolder holder, final int position) {
            // The praise click is attached only to users not yet praised; a recycled row drops it.
            if (UserManager.getInstance().isPrisedUser(mList.get(position).id)) {
                holder.mHeart.setImageResource(R.mipmap.icon_prised);
                holder.mHeart.setOnClickListener(null);
            } else {
                holder.mHeart.setImageResource(R.mipmap.icon_no_prise);
                holder.mHeart.setOnClickListener(new PraiseClick(mList.get(position)));
            }
            // A recommend value of 1 shows the badge; any other value hides it.
            if (mList.get(position).recommend == 1)
                holder.mRecommend.setVisibility(View.VISIBLE);
            else
                holder.mRecommend.setVisibility(View.GONE);
            holder.mFaceValuePro.setStrokeWidth(8.0f);
            holder.mFaceValuePro.setProgress(mList.get(position).face);
            // The click reads mList at the captured position when tapped, then opens that user's
            // details.
            holder.mHeadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserManager.getInstance().gotoUserDetails(getActivity(), mList.get(position).nickname, mList.get(position).id);
                }
            });
            ImageLoader.getInstance().displayImage("http://www.media-host.example/upload/avatar/100x100/" + mList.get(position).thumb,
                    holder.mHeadView, mOptions);
            // A user with pay status "1" is shown to a viewer whose paying is 0 with the paid
            // label and the blurred main image. Every other case hides the label and loads the
            // 640x710 image.
            if (mList.get(position).pay_status.equals("1")) {
                if (AppApplication.getUserEntity().paying == 0) {
                    holder.mIsPayStatus.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("http://www.media-host.example/upload/img/blur/" + mList.get(position).master_img, holder.mMasterImg, mMasterOptions);
                } else {
                    holder.mIsPayStatus.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage("http://www.media-host.example/upload/img/640x710/" + mList.get(position).master_img, holder.mMasterImg, mMasterOptions);
                }
            } else {
                holder.mIsPayStatus.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("http://www.media-host.example/upload/img/640x710/" + mList.get(position).master_img, holder.mMasterImg, mMasterOptions);
            }
            holder.mNickName.setText(mList.get(position).nickname);
            // Concatenating with an empty string turns the number into text, so the CharSequence
            // overload of setText is used rather than one that would read a number as a resource
            // id.
            holder.mFaceValue.setText("" + mList.get(position).face);
            holder.mAge.setText(mList.get(position).age + "岁");
            holder.mLastLogin.setText(mList.get(position).last_login_time);
            holder.mDist.setText(mList.get(position).district);
            holder.btnLookPhone.setText(R.string.lableLookPhone);
            // Users who canChat allows get a chat button. Other users get an invite button whose
            // label depends on sex, with 1 picking one label and any other value the other.
            if (UserManager.getInstance().canChat(mList.get(position).id)) {
                holder.btnSign.setText(R.string.lableChat);
                holder.btnSign.setOnClickListener(new ChatClick(mList.get(position)));
            } else {
                if (mList.get(position).sex == 1) {
                    holder.btnSign.setText(R.string.user_details_bottom_inviteMan);
                } else
                    holder.btnSign.setText(R.string.user_details_bottom_inviteFelman);
                holder.btnSign.setOnClickListener(new InviteClick(mList.get(position)));
            }
            // A new phone lookup entity with the row user's id and phone is made on each bind.
            LookPhoneEntity entity = new LookPhoneEntity();
            entity.user_id = mList.get(position).id;
            entity.phone = mList.get(position).phone;
            holder.btnLookPhone.setOnClickListener(new ContactClick(entity));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * Opens the message screen for the captured user, passing id, nickname and thumb in a
     * serializable entity.
     */
    class ChatClick implements View.OnClickListener {
        UserDetailsEntity2 item;

        ChatClick(UserDetailsEntity2 mItem) {
            item = mItem;
        }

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
     * Opens the publish screen in invite mode for the captured user. The user is also kept in
     * mClickEntity because the InviteUserEvent handler reads the target from that field.
     */
    class InviteClick implements View.OnClickListener {
        private UserDetailsEntity2 mENtity;

        public InviteClick(UserDetailsEntity2 entity2) {
            mENtity = entity2;
        }

        @Override
        public void onClick(View v) {
            // A second invite click before the event arrives replaces the stored user.
            mClickEntity = mENtity;
            Bundle bundle = new Bundle();
            bundle.putInt("extra_to_publish", PublishDateActivity.PUBLISH_TYPE_INVITE_USER);
            // STARTED_BY_NEAR_USER is echoed back as InviteUserEvent.mStartedBy; only events
            // carrying it are handled by this fragment.
            bundle.putInt("extra_to_publish_satrted_by", InviteUserEvent.STARTED_BY_NEAR_USER);
            bundle.putString("extra_to_publish_invite_user_id", mENtity.id);
            gotoActivity(PublishDateActivity_.class, false, bundle);
        }
    }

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
     * Sends a praise with the value "1" from the signed-in user to the row user. On success the
     * server's text is shown as a toast; failures and exceptions are ignored.
     */
    class PraiseClick implements View.OnClickListener {
        UserDetailsEntity2 user;

        PraiseClick(UserDetailsEntity2 user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            mRequest.praiseUser(user.id, AppApplication.getUserEntity().id, "1", new JsonHandler<String>() {
                @Override
                public void onRequestStart() {

                }

                @Override
                public void onRequestSuccess(String result) {
                    ToastUtils.show(getActivity(), result);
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

    /**
     * Acts only on events tagged by InviteClick. It builds a date entity from the event's present,
     * expiry and content together with the signed-in user's id, sex and location, then sends a
     * one-to-one invitation to mClickEntity.
     */
    public void onEventMainThread(InviteUserEvent event) {
        if (event.mStartedBy == InviteUserEvent.STARTED_BY_NEAR_USER) {
            ParamsInviteUser inviteUser = new ParamsInviteUser();
            DateEntity dateEntity = new DateEntity();
            dateEntity.present_id = event.mDateEntity.present_id;
            dateEntity.uesr_id = AppApplication.getUserEntity().id;
            dateEntity.user_sex = AppApplication.getUserEntity().sex;
            dateEntity.present_num = event.mDateEntity.present_num;
            dateEntity.desc = "";
            dateEntity.local = "";
            // Longitude comes first, e.g. longitude 116.4 and latitude 39.9 give "116.4,39.9".
            dateEntity.location = AppApplication.getLongitude() + "," + AppApplication.getLatitude();
            dateEntity.expire_type = event.mDateEntity.expire_type;
            dateEntity.content = event.mDateEntity.content;
            inviteUser.toUserId = mClickEntity.id;
            inviteUser.dateEntity = dateEntity;
            inviteUser.mCost = event.mCost;
            inviteUser.type = "obo";
            // On success a toast is shown and the invited user is added as a friend. A failure
            // shows its message, and a lack of money shows the message and opens recharge.
            mRequest.inviteUser(inviteUser, new PermissionHandler<String>() {
                @Override
                public void onRequestSuccess(String result) {
                    ToastUtils.show(getActivity(), result);
                    UserManager.getInstance().addFriend(mClickEntity.id);
                }

                @Override
                public void onRequestFailure(String errorInfo) {
                    ToastUtils.show(getActivity(), errorInfo);
                }

                @Override
                public void onMoneyNotEnough(String result) {
                    ToastUtils.show(getActivity(), result);
                    UserManager.getInstance().goToRecharge(getActivity());
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        lastPage = 1;
        loadData(lastPage, false);
    }
}
