/*
 * Shows a profile page either for the signed-in user or for another user, chosen in
 * onActivityCreated by comparing the id argument with the global user entity. Both paths fetch
 * details through HttpHelper into one shared UserHandler. That handler fills the header, resource
 * counts, rows and photos, and for the own profile also copies the fresh values into the global
 * user entity. For another user, a bottom bar offers a greeting, a contact lookup and an invite or
 * chat; the invite goes through the publish screen and comes back as an InviteUserEvent that is
 * only acted on while mInviting is set. For the own profile, tapping either image starts a picker
 * whose result arrives in onActivityResult and is uploaded.
 */
package com.zalrivio.client.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.ImageSelect;
import com.zalrivio.client.engine.UserManager;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.engine.http.PermissionHandler;
import com.zalrivio.client.model.DateEntity;
import com.zalrivio.client.model.GetUserInfoEvent;
import com.zalrivio.client.model.InviteUserEvent;
import com.zalrivio.client.model.LookPhoneEntity;
import com.zalrivio.client.model.MessageEntity;
import com.zalrivio.client.model.MessageListEntity;
import com.zalrivio.client.model.ParamsInviteUser;
import com.zalrivio.client.model.SimpleUserEntity;
import com.zalrivio.client.model.UserDetailsEntity2;
import com.zalrivio.client.model.UserInfoModifyEvent;
import com.zalrivio.client.utils.DialogHelper;
import com.zalrivio.client.utils.FileUtils;
import com.zalrivio.client.utils.Logger;
import com.zalrivio.client.widget.ArcProgress;
import com.zalrivio.client.widget.CircleImageView;
import com.zalrivio.client.widget.ContainerRowView;
import com.zalrivio.client.widget.OnRowClickListener;
import com.zalrivio.client.widget.TextRightRowView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.base.BaseFragment;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_user_details)
public class UserDetailsFragment extends BaseFragment {

    /**
     * Null until the first successful detail load. The click handlers return early while it is
     * null, so taps made before the data arrives do nothing.
     */
    private UserDetailsEntity2 mCurrentEntity;

    @ViewById(R.id.mFaceValueProgress)
    ArcProgress mFaceValueProgress;

    @ViewById(R.id.mFacePoints)
    TextView mFacePoints;

    @ViewById(R.id.mVipIcon)
    ImageView mVipIcon;

    // 头部信息
    @ViewById(R.id.user_details_user_iv_headimg)
    ImageView mUserDetailsUserIvHeadimg;

    @ViewById(R.id.user_details_user_tv_name)
    TextView mUserDetailsUserTvName;

    @ViewById(R.id.user_details_user_tv_age)
    TextView mUserDetailsUserTvAge;

    @ViewById(R.id.user_details_user_tv_times)
    TextView mUserDetailsUserTvTimes;

    @ViewById(R.id.mHeadLayout)
    View mHeadLayout;

    @ViewById(R.id.mUserParentLayout)
    View mUserParentLayout;

    @ViewById(R.id.user_details_fragment_title_layout)
    View titleLayout;

    @ViewById(R.id.user_details_top_setting)
    ImageButton mUserDetailsTopSetting;

    @ViewById(R.id.user_details_top_share)
    Button mUserDetailsTopShare;

    // 我的资源
    @ViewById(R.id.mMoneySourceLayout)
    View mMoneySourceLayout;

    @ViewById(R.id.mGoldLayout)
    View mGoldLayout;

    @ViewById(R.id.mSourceLayout)
    View mSourceLayout;

    @ViewById(R.id.user_details_money)
    TextView mUserDetailsMoney;

    @ViewById(R.id.user_details_integral)
    TextView mUserDetailsIntegral;

    /******************************************/

    // 基本资料
    @ViewById(R.id.user_details_row_basic)
    TextRightRowView mUserDetailsRowBasic;

    // 最近约会
    @ViewById(R.id.user_details_row_date)
    TextRightRowView mUserDetailsRowDate;

    // 形象照
    @ViewById(R.id.user_details_row_photo)
    ContainerRowView mUserDetailsRowPhoto;

    // 等级
    @ViewById(R.id.user_details_row_level)
    TextRightRowView mUserDetailsRowLevel;

    // 分享到微信
    @ViewById(R.id.userShareToWechat)
    TextRightRowView mUserShareToWechat;

    // 面值
    @ViewById(R.id.userFaceValue)
    TextRightRowView mUserFaceValue;

    /**
     * Holds the snapshot most recently built by getSimpleUserEntity; every call replaces it with a
     * fresh copy of mCurrentEntity.
     */
    private SimpleUserEntity mSimpleUserEntity;

    @ViewById(R.id.user_details_bottom_layout)
    LinearLayout bottomLayout;

    @ViewById(R.id.user_details_bottom_say_hello)
    Button mUserDetailsBottomSayHello;

    @ViewById(R.id.user_details_bottom_contact)
    Button mUserDetailsBottomContact;

    @ViewById(R.id.user_details_bottom_invite)
    Button mUserDetailsBottomInvite;

    @ViewById(R.id.userSpecial)
    TextRightRowView mUserSpecial;

    /**
     * Built in onActivityCreated and used only for the photo-row thumbnails, so each one shows the
     * placeholder drawable while loading, on failure or for an empty uri.
     */
    private DisplayImageOptions mOptions;

    /******************************************/

    private HttpHelper mRequest;

    /**
     * One instance serves the own-details request, the other-user request and the refresh
     * triggered by UserInfoModifyEvent, so every response goes through the same view-filling code.
     */
    private UserHandler mUserHandler;

    /** True while the publish screen this fragment opened for an invite is on top. */
    private boolean mInviting;

    /**
     * The key written here is the one onActivityCreated reads back. Calling this with the
     * signed-in user's id gives the same screen as passing no arguments at all.
     */
    public void setArgumentsBundle(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_to_user_details", id);
        this.setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view or event callback can use them, because the click, event
        // and result handlers all go through mRequest and mUserHandler.
        mRequest = new HttpHelper();
        mUserHandler = new UserHandler();
        // Registration lasts from onCreate to onDestroy rather than from resume to pause. Events
        // therefore still arrive while another screen, such as the publish screen, is on top.
        EventBus.getDefault().register(this);
    }

    /********************* 点击跳转界面 ***********************/

    @Click(R.id.mSourceLayout)
    void sourceClick() {
        gotoActivity(IntegralExchangeActivity_.class);
    }

    @Click(R.id.mGoldLayout)
    void goldClick() {
        gotoActivity(RechargeActivity.class);
    }

    @Click(R.id.user_details_top_setting)
    void settingClick() {
        startIntent(SettingActivity_.class);
    }

    /**
     * Bound by raw resource id; tapping it opens the face value screen.
     */
    @Click(2131624449)
    void gotoFacValue() {
        gotoActivity(FaceValueActivity.class);
    }

    /**
     * Two views share this handler, the one bound by raw id and the top share button, so both open
     * the share screen.
     */
    @Click({2131624450, R.id.user_details_top_share})
    void gotoShare() {
        gotoActivity(ShareActivity.class);
    }


    @Click(R.id.user_details_bottom_say_hello)
    void sayHelloClick() {
        // The greeting needs the target id, which exists only after a detail load.
        if (mCurrentEntity == null) {
            return;
        }
        MessageEntity entity = new MessageEntity();
        entity.to_user_id = mCurrentEntity.id;
        entity.curent_user_id = AppApplication.getUserEntity().id;
        entity.content = String.format(getString(R.string.user_details_send_sayhello),
                AppApplication.getUserEntity().nickname);
        // Sends the sender id and target id. Success and failure text both go to a toast, and the
        // start and exception callbacks are left empty.
        mRequest.sayHello(AppApplication.getUserEntity().id, mCurrentEntity.id,
                new JsonHandler<String>() {

                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestSuccess(String result) {
                        ToastUtils.show(getActivity(), result);
                    }

                    @Override
                    public void onRequestFailure(String errorInfo) {
                        ToastUtils.show(getActivity(), errorInfo);
                    }

                    @Override
                    public void onRequestException(String message, Throwable throwable) {

                    }
                });
    }

    /********************************************************/

    @Click(R.id.user_details_bottom_contact)
    void contactClick() {
        // Without a loaded entity there is neither an id nor a phone to hand over.
        if (mCurrentEntity == null) {
            return;
        }
        LookPhoneEntity lookPhoneEntity = new LookPhoneEntity();
        lookPhoneEntity.user_id = mCurrentEntity.id;
        lookPhoneEntity.phone = mCurrentEntity.phone;
        // Hands the target's id and phone to UserManager, which decides how the number is
        // revealed.
        UserManager.getInstance().lookPhone(getActivity(), lookPhoneEntity);
    }

    /**
     * 用户信息修改后重新获取资料
     */
    public void onEventMainThread(UserInfoModifyEvent event) {
        // Re-requests the signed-in user's details with the shared handler. That handler
        // repopulates every view and copies the values into the global user entity.
        mRequest.getUserDetailsSelf(AppApplication.getUserEntity().id, mUserHandler);
    }

    /********************************************************/
    public void onEventMainThread(InviteUserEvent event) {

        // All three conditions must hold. The publish screen was started from inviteClick, whose
        // started-by value is ACTION_MASTER_CLICK; the invite is still pending; and the viewed
        // profile is not the signed-in user. Events posted for other purposes are ignored.
        if (event.mStartedBy == ACTION_MASTER_CLICK && mInviting
                && !mCurrentEntity.id.equals(AppApplication.getUserEntity().id)) {
            // Cleared before the request is sent, so a second identical event posted while the
            // first request is in flight sends nothing more.
            mInviting = false;
            // 主动发出邀约
            ParamsInviteUser inviteUser = new ParamsInviteUser();
            DateEntity dateEntity = new DateEntity();
            // Present, amount, expiry type and content come from the event; the sender id, sex and
            // location come from the signed-in user and the app.
            dateEntity.present_id = event.mDateEntity.present_id;
            dateEntity.uesr_id = AppApplication.getUserEntity().id;
            // The sex value is turned into a string by concatenation; for example 1 becomes "1".
            dateEntity.user_sex = "" + AppApplication.getUserEntity().sex;
            dateEntity.present_num = event.mDateEntity.present_num;
            dateEntity.desc = "";
            dateEntity.local = "";
            // Stored as "longitude,latitude"; for example a longitude of 116.4 and a latitude of
            // 39.9 give "116.4,39.9".
            dateEntity.location = AppApplication.getLongitude() + ","
                    + AppApplication.getLatitude();
            dateEntity.expire_type = event.mDateEntity.expire_type;
            dateEntity.content = event.mDateEntity.content;

            inviteUser.toUserId = mCurrentEntity.id;
            // The literal "obo" is passed to the server unchanged as the invite type.
            inviteUser.type = "obo";
            inviteUser.mCost = event.mCost;
            inviteUser.dateEntity = dateEntity;

            Logger.gLog().e("user invite");
            Logger.gLog().e(this);

            mRequest.inviteUser(inviteUser, new PermissionHandler<String>() {

                // When the balance is too low, the server message is shown and the recharge flow
                // is opened right away.
                @Override
                public void onMoneyNotEnough(String result) {
                    ToastUtils.show(getActivity(), result);
                    UserManager.getInstance().goToRecharge(getActivity());
                }

                @Override
                public void onRequestFailure(String errorInfo) {
                    ToastUtils.show(getActivity(), errorInfo);
                }

                @Override
                public void onRequestSuccess(String result) {
                    ToastUtils.show(getActivity(), result);
                    // After a successful invite, the target id is registered with UserManager
                    // through addFriend.
                    UserManager.getInstance().addFriend(mCurrentEntity.id);
                }
            });

        }
    }

    /**
     * 邀约按钮
     */
    @Click(R.id.user_details_bottom_invite)
    void inviteClick() {
        if (mCurrentEntity != null) {
            // A user who can already chat opens the conversation directly, with the id, nickname
            // and thumb serialized into the bundle. Otherwise the publish screen is opened for an
            // invite.
            if (UserManager.getInstance().canChat(mCurrentEntity.id)) {
                MessageListEntity entity = new MessageListEntity();
                entity.user_id = mCurrentEntity.id;
                entity.nickname = mCurrentEntity.nickname;
                entity.thumb = mCurrentEntity.thumb;

                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_to_message_details", entity);
                gotoActivity(MessageDetailsActivity_.class, false, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_to_publish", PublishDateActivity.PUBLISH_TYPE_INVITE_USER);
                // ACTION_MASTER_CLICK doubles as the started-by marker. The publish screen is
                // expected to echo it back in InviteUserEvent.mStartedBy, and the event handler
                // checks for it.
                bundle.putInt("extra_to_publish_satrted_by", ACTION_MASTER_CLICK);
                bundle.putString("extra_to_publish_invite_user_id", mCurrentEntity.id);
                // Set just before launching, so an InviteUserEvent that arrives while the publish
                // screen is on top gets sent. onResume clears the flag once this fragment is
                // visible again.
                mInviting = true;
                gotoActivity(PublishDateActivity_.class, false, bundle);
            }
        }
    }

    /**
     * The sub-user extra is attached only when it is non-null. The one-argument overload, used for
     * settings, sends no extra, and the row clicks pass null while nothing is loaded yet.
     */
    void startIntent(Class clazz, SimpleUserEntity subUserInfo) {
        Intent intent = new Intent(getActivity(), clazz);
        if (subUserInfo != null) {
            intent.putExtra("extra_to_sub_user_info", subUserInfo);
        }
        startActivity(intent);
    }

    void startIntent(Class clazz) {
        startIntent(clazz, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Disk and memory caching are both turned on for the thumbnails, which the handler reloads
        // on every successful response.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_no_img)
                .showImageOnFail(R.drawable.default_no_img)
                .showImageOnLoading(R.drawable.default_no_img).cacheInMemory(true)
                .cacheOnDisk(true).build();

        // With no arguments the fragment shows the signed-in user. With arguments, the id stored
        // by setArgumentsBundle is used.
        Bundle bundle = getArguments();
        String id = null;
        if (bundle != null) {
            id = bundle.getString("extra_to_user_details");
        } else {
            id = AppApplication.getUserEntity().id;
        }

        // mineInfo and otherPerpleInfo change the bound views. They rely on AndroidAnnotations
        // having injected those views, and afterViews having run, before this callback.
        if (id.equals(AppApplication.getUserEntity().id)) {
            mineInfo(id);
        } else {
            otherPerpleInfo(id);
        }
    }

    /**
     * 获取到基本资料的实体类
     */
    private SimpleUserEntity getSimpleUserEntity() {
        // Returns null before the first load, so the row handlers that use it either bail out or
        // start their screen without the extra.
        if (mCurrentEntity == null) {
            return null;
        }

        // A new object is built on every call, so the photo row's several calls each get their own
        // copy of the same fields.
        mSimpleUserEntity = new SimpleUserEntity();
        mSimpleUserEntity.id = mCurrentEntity.id;
        mSimpleUserEntity.age = mCurrentEntity.age;
        mSimpleUserEntity.nickname = mCurrentEntity.nickname;
        mSimpleUserEntity.sex = mCurrentEntity.sex;
        mSimpleUserEntity.interest = mCurrentEntity.interest;
        mSimpleUserEntity.thumb = mCurrentEntity.thumb;
        mSimpleUserEntity.addr = mCurrentEntity.addr;
        mSimpleUserEntity.height = mCurrentEntity.height;
        mSimpleUserEntity.weight = mCurrentEntity.weight;
        mSimpleUserEntity.education = mCurrentEntity.education;
        mSimpleUserEntity.face = mCurrentEntity.face;
        mSimpleUserEntity.pay_status = mCurrentEntity.pay_status;
        return mSimpleUserEntity;
    }

    /**
     * Sets the row labels and click handlers that both the own and other-user layouts share; the
     * mode-specific setup happens later in onActivityCreated.
     */
    @AfterViews
    void afterViews() {

        // 基础资料
        mUserDetailsRowBasic.setLeftText(getString(R.string.user_details_basic));

        // 最近约会
        mUserDetailsRowDate.setLeftText(getString(R.string.user_details_date));

        // 形象照
        mUserDetailsRowPhoto.setLeftText(getString(R.string.user_details_photo));

        // 等级
        mUserDetailsRowLevel.setLeftText(getString(R.string.user_details_level));

        // 分享到微信
        mUserShareToWechat.setLeftText(getString(R.string.user_details_shareToWechat));

        mUserFaceValue.setLeftText(getString(R.string.user_details_faceValue));

        mUserSpecial.setLeftText(getString(R.string.user_details_Special));

        // Both the basic-info row and the recent-date row pass the current snapshot as an extra;
        // the snapshot is null if the details haven't loaded yet.
        mUserDetailsRowBasic.setOnRowClickListener(new OnRowClickListener() {

            @Override
            public void onRowClick(View view) {
                startIntent(UserBasicInfoActivity_.class, getSimpleUserEntity());
            }
        });

        mUserDetailsRowDate.setOnRowClickListener(new OnRowClickListener() {

            @Override
            public void onRowClick(View view) {
                startIntent(LatelyDateActivity.class, getSimpleUserEntity());
            }
        });

        // The photo row applies the same gate as the blurred header image in UserHandler.
        mUserDetailsRowPhoto.setOnRowClickListener(new OnRowClickListener() {

            @Override
            public void onRowClick(View view) {
                if (getSimpleUserEntity() == null) {
                    return;
                }
                // For another user whose pay_status is "1", while the signed-in user's paying is
                // 0, the recharge dialog appears instead of the photo screen. Own photos always
                // open.
                if (!getSimpleUserEntity().id.equals(AppApplication.getUserEntity().id)
                        && getSimpleUserEntity().pay_status.equals("1")
                        && AppApplication.getUserEntity().paying == 0) {
                    UserManager.getInstance().showRechargeDialog(getActivity());
                } else {
                    startIntent(UserDynamicActivity.class, getSimpleUserEntity());
                }
            }
        });

    }

    /**
     * The flag is cleared when this fragment becomes visible again. An invite event therefore only
     * counts if the publish screen posts it before this fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Back from a publish screen that posted no invite.
        mInviting = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop reaching this fragment once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void mineInfo(String id) {

        // Hiding the bottom bar and zeroing the padding gives the content the full height; the
        // other-user path instead reserves 60dp at the bottom for the bar.
        bottomLayout.setVisibility(View.GONE);
        mUserParentLayout.setPadding(0, 0, 0, 0);
        titleLayout.setVisibility(View.VISIBLE);
        mUserShareToWechat.setVisibility(View.VISIBLE);

        // The response goes to UserHandler. Its id check sees the signed-in user's own id and
        // therefore also syncs the global user entity.
        mRequest.getUserDetailsSelf(id, mUserHandler);

        // 点击大图
        mUserDetailsUserIvHeadimg.setOnClickListener(new MasterImgClick());
        // 设置点击头像
        mCircleImageview.setOnClickListener(new HeadImgClick());

        // Only the own profile makes the level and special rows clickable; otherPerpleInfo hides
        // their arrow images and adds no listeners.
        mUserDetailsRowLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoActivity(ExperienceRecordActivity.class);
            }
        });

        mUserSpecial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoActivity(UserUpgradeActivity.class);
            }
        });

    }

    /**
     * 其他人的信息
     *
     * @param id
     */
    private void otherPerpleInfo(String id) {
        // The 60dp bottom padding keeps the last rows above the bottom bar, which becomes visible
        // below.
        mUserParentLayout.setPadding(0, 0, 0, dp2px(60));
        // Hiding the arrows with INVISIBLE keeps their space, so the row text stays aligned with
        // the own-profile layout.
        mUserSpecial.getRowActionImgageView().setVisibility(View.INVISIBLE);
        mUserDetailsRowLevel.getRowActionImgageView().setVisibility(View.INVISIBLE);
        mMoneySourceLayout.setVisibility(View.GONE);

        // The button label is chosen here from canChat alone. When chat is not possible,
        // onRequestSuccess later sets the invite label by sex once the entity has loaded.
        if (UserManager.getInstance().canChat(id)) {
            mUserDetailsBottomInvite.setText(getString(R.string.user_details_bottom_chat));
        } else {
            if (mCurrentEntity != null) {
                if (mCurrentEntity.sex == 1) {
                    mUserDetailsBottomInvite.setText(getString(R.string.user_details_bottom_inviteMan));
                } else {
                    mUserDetailsBottomInvite.setText(getString(R.string.user_details_bottom_inviteFelman));
                }
            }
        }

        mUserShareToWechat.setVisibility(View.GONE);

        bottomLayout.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.GONE);
        // Sends the viewer id, the target id and the current longitude and latitude; the handler
        // sees a target id different from the viewer and skips the global sync.
        mRequest.getUserDetails(AppApplication.getUserEntity().id, id,
                AppApplication.getLongitude(), AppApplication.getLatitude(), mUserHandler);

        // The head layout moves to the bottom-right corner. Its margins of 30 and 40 are raw
        // pixels and are not converted from dp.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = 30;
        layoutParams.rightMargin = 40;
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mHeadLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Mixes units. For example, at a density of 2.0, dp2px(95) is 190, so the right margin is
        // 190 + 40 = 230 pixels.
        layoutParams2.rightMargin = dp2px(95) + 40;
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mVipIcon.setLayoutParams(layoutParams2);
    }

    /*************************** Request *********************************/

    class UserHandler extends JsonHandler<UserDetailsEntity2> {

        /**
         * Every detail request shows the progress dialog. Success, failure and exception each stop
         * it, so no path leaves it open.
         */
        @Override
        public void onRequestStart() {
            DialogHelper.showProgressDlg(getActivity());
        }

        /**
         * Runs for both the own and other-user requests, and again on every UserInfoModifyEvent.
         * The result becomes mCurrentEntity and drives every view update below.
         */
        @Override
        public void onRequestSuccess(UserDetailsEntity2 result) {
            if (result != null) {
                // Only a response about the signed-in user updates the global user entity, so
                // other screens that read it see the fresh values.
                if (result.id.equals(AppApplication.getUserEntity().id)) {
                    AppApplication.getUserEntity().addr = result.addr;
                    AppApplication.getUserEntity().age = result.age;
                    AppApplication.getUserEntity().height = result.height;
                    AppApplication.getUserEntity().weight = result.weight;
                    AppApplication.getUserEntity().education = result.education;
                    AppApplication.getUserEntity().score = result.score;
                    AppApplication.getUserEntity().gold = result.gold;
                    AppApplication.getUserEntity().open = result.open;
                    AppApplication.getUserEntity().experience = result.experience;
                    // invite arrives as a string and is parsed to an int. For example, "3" gives
                    // 3, while null or non-numeric text throws, is swallowed, and leaves 0.
                    int invite = 0;
                    try {
                        invite = Integer.parseInt(result.invite);
                    } catch (Exception e) {
                    }
                    AppApplication.getUserEntity().invite = invite;
                    AppApplication.getUserEntity().push_status = result.push_status;
                    AppApplication.getUserEntity().special = result.special;
                    AppApplication.getUserEntity().special_time = result.special_time;
                    AppApplication.getUserEntity().state = result.state;
                    AppApplication.getUserEntity().paying = result.paying;
                    AppApplication.getUserEntity().pay_status = result.pay_status;
                    AppApplication.getUserEntity().doX = result.doX;
                    AppApplication.getUserEntity().recommend = result.recommend;
                    AppApplication.getUserEntity().resource = result.resource;
                    AppApplication.getUserEntity().really = result.really;
                    AppApplication.getUserEntity().province = result.province;
                    AppApplication.getUserEntity().city = result.city;
                    AppApplication.getUserEntity().district = result.district;
                    AppApplication.getUserEntity().last_login_time = result.last_login_time;
                    AppApplication.getUserEntity().channel_id = result.channel_id;
                    AppApplication.getUserEntity().last_login_time_now = result.last_login_time_now;
                    AppApplication.getUserEntity().img = result.img;
                    AppApplication.getUserEntity().engagement = result.engagement;
                    AppApplication.getUserEntity().face = result.face;
                    AppApplication.getUserEntity().master_img = result.master_img;
                    AppApplication.getUserEntity().master_img_id = result.master_img_id;
                    AppApplication.getUserEntity().level_name = result.level_name;
                    AppApplication.getUserEntity().special_name = result.special_name;
                }
                // Set before the isAdded check, so the click handlers have data even if the views
                // aren't updated.
                mCurrentEntity = result;
                // Posts the nickname as a title for whatever subscriber shows it, such as a
                // hosting screen's toolbar.
                GetUserInfoEvent event = new GetUserInfoEvent();
                event.mTitle = result.nickname;
                EventBus.getDefault().post(event);
                DialogHelper.stopProgressDlg();
                // Everything below calls getString or touches views, which needs the fragment
                // attached; a response that arrives after detaching stops here.
                if (!isAdded()) {
                    return;
                }
                // Sets the invite label by sex, 1 picking the man string; skipped for the own
                // profile and for users who can already chat, whose label says chat.
                if (!result.id.equals(AppApplication.getUserEntity().id)
                        && !UserManager.getInstance().canChat(result.id)) {
                    mUserDetailsBottomInvite.setText(getString(result.sex == 1
                            ? R.string.user_details_bottom_inviteMan : R.string.user_details_bottom_inviteFelman));
                }
                // The arc shows the face value as its progress with an 8-unit stroke, and the same
                // number fills the face value row and mFacePoints.
                mFaceValueProgress.setStrokeWidth(8);
                mFaceValueProgress.setProgress(result.face);

                // 头像
                ImageLoader.getInstance().displayImage(
                        "http://www.appserver.example/upload/avatar/100x100/" + result.thumb,
                        mCircleImageview);

                // 放大像大头像
                if (!result.id.equals(AppApplication.getUserEntity().id)
                        && result.pay_status.equals("1") && AppApplication.getUserEntity().paying == 0) {
                    // 模糊
                    ImageLoader.getInstance().displayImage(
                            "http://www.appserver.example/upload/img/blur/" + result.master_img,
                            mUserDetailsUserIvHeadimg);
                } else {
                    // The clear 640x480 image is shown for the own profile, when the target's
                    // pay_status isn't "1", or when the signed-in user's paying is non-zero.
                    // Otherwise the branch above loads the blurred variant.
                    ImageLoader.getInstance().displayImage(
                            "http://www.appserver.example/upload/img/640x480/" + result.master_img,
                            mUserDetailsUserIvHeadimg);
                }

                // 头部信息
                // 名字
                mUserDetailsUserTvName.setText(result.nickname);
                // 年龄
                mUserDetailsUserTvAge.setText(result.age
                        + getString(R.string.user_details_age_text));
                // 最后登陆时间
                mUserDetailsUserTvTimes.setText(String.format(
                        getString(R.string.user_details_lost_login_time),
                        result.last_login_time));
                // 金币
                mUserDetailsMoney.setText(result.gold + "");
                // 积分
                mUserDetailsIntegral.setText(result.score + "");

                // Numbers are turned into text by concatenation, as with gold and score above, so
                // setText takes a string rather than an int.
                mUserFaceValue.setText(result.face + "");

                mFacePoints.setText(result.face + "");

                mUserSpecial.setText(result.special_name);

                // Made visible first, because special values 0 and 7 hide it. Values 2 to 6 each
                // pick their own icon, and 1 picks by sex. Any other value leaves the icon visible
                // with whatever image it already had.
                mVipIcon.setVisibility(View.VISIBLE);
                switch (result.special) {
                    case 0:
                        mVipIcon.setVisibility(View.GONE);
                        break;
                    case 1:
                        if (result.sex == 1) {
                            mVipIcon.setImageResource(R.mipmap.icon_vip_1_man);
                        } else {
                            mVipIcon.setImageResource(R.mipmap.icon_vip_1_felman);
                        }
                        break;
                    case 2:
                        mVipIcon.setImageResource(R.mipmap.icon_vip_2);
                        break;
                    case 3:
                        mVipIcon.setImageResource(R.mipmap.icon_vip_3);
                        break;
                    case 4:
                        mVipIcon.setImageResource(R.mipmap.icon_vip_4);
                        break;
                    case 5:
                        mVipIcon.setImageResource(R.mipmap.icon_vip_5);
                        break;
                    case 6:
                        mVipIcon.setImageResource(R.mipmap.icon_vip_6);
                        break;
                    case 7:
                        mVipIcon.setVisibility(View.GONE);
                        break;
                }

                // 形象照
                mUserDetailsRowPhoto.removeChildViews();
                // The row is cleared first, so a repeated response doesn't stack thumbnails. Each
                // entry of img then adds one 100x100 ImageView, loaded with mOptions.
                if (ValidateUtils.validateConnection(result.img)) {
                    for (int i = 0; i < result.img.size(); i++) {
                        ImageView iv2 = new ImageView(getActivity());
                        ImageLoader.getInstance().displayImage(
                                "http://www.appserver.example/upload/img/100x100/" + result.img.get(i).uri, iv2,
                                mOptions);
                        mUserDetailsRowPhoto.addSubView(iv2);
                    }
                }

                // 最近的日期
                mUserDetailsRowDate.setText(result.engagement);

                // 体验级别
                mUserDetailsRowLevel.setText(result.level_name);

            }
        }

        /**
         * Failure and exception only dismiss the dialog; the views keep whatever the last
         * successful response put in them.
         */
        @Override
        public void onRequestFailure(String errorInfo) {
            DialogHelper.stopProgressDlg();
        }

        @Override
        public void onRequestException(String message, Throwable throwable) {
            DialogHelper.stopProgressDlg();
        }

    }

    /********************* 修改APP用户头像 ***************************/

    ImageSelect imageSelect;

    @ViewById(R.id.mHeadImg)
    CircleImageView mCircleImageview;

    /**
     * Starts as the target file for the picker, then is overwritten in onActivityResult with the
     * path the picker returns, which is then displayed and uploaded.
     */
    String mImagePath = "";

    Uri mImageUri = null;

    /**
     * Starts at 0, which matches neither action, so onActivityResult ignores results until one of
     * the image clicks has set it.
     */
    int mImgClickActoin;

    /**
     * Selects the avatar branch in onActivityResult.
     */
    public static final int ACTION_HEAD_CLICK = 101;

    /**
     * Selects the large-image branch in onActivityResult. It is also reused as the started-by
     * marker for the invite flow.
     */
    public static final int ACTION_MASTER_CLICK = 102;

    /**
     * Attached only in mineInfo, so only the own profile can replace its large image.
     */
    class MasterImgClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mImgClickActoin = ACTION_MASTER_CLICK;
            // A millisecond-timestamp file name under the image cache gives each pick its own
            // target file; for example two picks a second apart never share a path.
            mImagePath = FileUtils.getSDImgCachePath() + File.separator
                    + System.currentTimeMillis();
            mImageUri = Uri.fromFile(new File(mImagePath));
            imageSelect = new ImageSelect(getActivity(), mImageUri);
            imageSelect.startSelectImage(UserDetailsFragment.this);
        }

    }

    /**
     * Same steps as MasterImgClick, except it records ACTION_HEAD_CLICK so the result goes to the
     * avatar view and the avatar upload.
     */
    class HeadImgClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mImgClickActoin = ACTION_HEAD_CLICK;
            mImagePath = FileUtils.getSDImgCachePath() + File.separator
                    + System.currentTimeMillis();
            mImageUri = Uri.fromFile(new File(mImagePath));
            imageSelect = new ImageSelect(getActivity(), mImageUri);
            imageSelect.startSelectImage(UserDetailsFragment.this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mImgClickActoin == ACTION_MASTER_CLICK) {
            mImagePath = imageSelect.onActivityResult(requestCode, resultCode, data,
                    mUserDetailsUserIvHeadimg);
            ImageLoader.getInstance().displayImage("file://" + mImagePath,
                    mUserDetailsUserIvHeadimg);

            // 上传
            File masterImg = new File(mImagePath);
            // The large image is uploaded with the user id. A failure is shown as a toast, and
            // success does nothing further because the image is already displayed.
            mRequest.uploadMasterImgAndSet(AppApplication.getUserEntity().id, masterImg,
                    new JsonHandler<String>() {

                        @Override
                        public void onRequestSuccess(String result) {

                        }

                        @Override
                        public void onRequestFailure(String errorInfo) {
                            ToastUtils.show(getActivity(), errorInfo);
                        }

                    });
        } else if (mImgClickActoin == ACTION_HEAD_CLICK) {
            mImagePath = imageSelect
                    .onActivityResult(requestCode, resultCode, data, mCircleImageview);
            ImageLoader.getInstance().displayImage("file://" + mImagePath, mCircleImageview);

            // 上传
            File head = new File(mImagePath);
            // The avatar upload takes only the file. As with the large image, only a failure is
            // reported.
            mRequest.uploadAvatar(head, new JsonHandler<String>() {

                @Override
                public void onRequestSuccess(String result) {

                }

                @Override
                public void onRequestFailure(String errorInfo) {
                    ToastUtils.show(getActivity(), errorInfo);
                }

            });
        }

    }

    /**
     * Converts using the screen density, and the cast drops the fraction; for example, 60dp at a
     * density of 1.5 gives 90 pixels, and 95dp at 1.5 gives 142.5, truncated to 142.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

}
