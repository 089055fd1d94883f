package com.zalrivio.client.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.client.R;
import com.zalrivio.client.widget.ArcProgress;
import com.zalrivio.client.widget.CircleImageView;
import com.zalrivio.client.widget.ContainerRowView;
import com.zalrivio.client.widget.TextRightRowView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds UserDetailsFragment's view fields and click handlers to
 * fragment_user_details, and supplies a builder for new instances.
 */
public final class UserDetailsFragment_ extends UserDetailsFragment implements HasViews, OnViewChangedListener {
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ runs, so registerOnViewChangedListener
        // attaches to it. The previous notifier is restored after super.onCreate, so an outer
        // notifier keeps its own listeners.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // View lookups go through the content view, so this returns null before onCreateView and
        // after onDestroyView.
        return contentView_ == null?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins. fragment_user_details is inflated only when the
        // superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_user_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before calling super, so lookups made during teardown already see no view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after the superclass has handled the view, and it triggers
        // onViewChanged below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UserDetailsFragment_.FragmentBuilder_ builder() {
        return new UserDetailsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these fields may be null if the layout lacks the id. Each listener below is
        // attached only when its view was found.
        mUserDetailsBottomInvite = ((Button) hasViews.findViewById(R.id.user_details_bottom_invite));
        mUserDetailsRowPhoto = ((ContainerRowView) hasViews.findViewById(R.id.user_details_row_photo));
        mUserDetailsRowBasic = ((TextRightRowView) hasViews.findViewById(R.id.user_details_row_basic));
        mUserDetailsUserTvTimes = ((TextView) hasViews.findViewById(R.id.user_details_user_tv_times));
        mFaceValueProgress = ((ArcProgress) hasViews.findViewById(R.id.mFaceValueProgress));
        mHeadLayout = hasViews.findViewById(R.id.mHeadLayout);
        mUserDetailsRowLevel = ((TextRightRowView) hasViews.findViewById(R.id.user_details_row_level));
        mUserDetailsUserTvAge = ((TextView) hasViews.findViewById(R.id.user_details_user_tv_age));
        mUserDetailsUserTvName = ((TextView) hasViews.findViewById(R.id.user_details_user_tv_name));
        mMoneySourceLayout = hasViews.findViewById(R.id.mMoneySourceLayout);
        mGoldLayout = hasViews.findViewById(R.id.mGoldLayout);
        mCircleImageview = ((CircleImageView) hasViews.findViewById(R.id.mHeadImg));
        mUserDetailsTopSetting = ((ImageButton) hasViews.findViewById(R.id.user_details_top_setting));
        mUserFaceValue = ((TextRightRowView) hasViews.findViewById(R.id.userFaceValue));
        mSourceLayout = hasViews.findViewById(R.id.mSourceLayout);
        mFacePoints = ((TextView) hasViews.findViewById(R.id.mFacePoints));
        mUserSpecial = ((TextRightRowView) hasViews.findViewById(R.id.userSpecial));
        mUserDetailsIntegral = ((TextView) hasViews.findViewById(R.id.user_details_integral));
        titleLayout = hasViews.findViewById(R.id.user_details_fragment_title_layout);
        mUserParentLayout = hasViews.findViewById(R.id.mUserParentLayout);
        mUserDetailsBottomSayHello = ((Button) hasViews.findViewById(R.id.user_details_bottom_say_hello));
        mUserDetailsTopShare = ((Button) hasViews.findViewById(R.id.user_details_top_share));
        mUserDetailsRowDate = ((TextRightRowView) hasViews.findViewById(R.id.user_details_row_date));
        mUserDetailsUserIvHeadimg = ((ImageView) hasViews.findViewById(R.id.user_details_user_iv_headimg));
        bottomLayout = ((LinearLayout) hasViews.findViewById(R.id.user_details_bottom_layout));
        mVipIcon = ((ImageView) hasViews.findViewById(R.id.mVipIcon));
        mUserDetailsMoney = ((TextView) hasViews.findViewById(R.id.user_details_money));
        mUserShareToWechat = ((TextRightRowView) hasViews.findViewById(R.id.userShareToWechat));
        mUserDetailsBottomContact = ((Button) hasViews.findViewById(R.id.user_details_bottom_contact));
        if (mSourceLayout!= null) {
            mSourceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailsFragment_.this.sourceClick();
                }
            });
        }
        if (mUserShareToWechat!= null) {
            mUserShareToWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailsFragment_.this.gotoShare();
                }
            });
        }
        if (mGoldLayout!= null) {
            mGoldLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailsFragment_.this.goldClick();
                }
            });
        }
        if (mUserDetailsBottomInvite!= null) {
            mUserDetailsBottomInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailsFragment_.this.inviteClick();
                }
            });
        }
        if (mUserDetailsTopSetting!= null) {
            mUserDetailsTopSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailsFragment_.this.settingClick();
                }
            });
        }
        if (mUserDetailsBottomContact!= null) {
            mUserDetailsBottomContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailsFragment_.this.contactClick();
                }
            });
        }
        if (mUserDetailsBottomSayHello!= null) {
            mUserDetailsBottomSayHello.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailsFragment_.this.sayHelloClick();
                }
            });
        }
        if (mUserFaceValue!= null) {
            mUserFaceValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailsFragment_.this.gotoFacValue();
                }
            });
        }
        // afterViews runs last, once every field and click listener is in place.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UserDetailsFragment_.FragmentBuilder_, UserDetailsFragment>
    {


        @Override
        public UserDetailsFragment build() {
            // Returns the subclass, typed as UserDetailsFragment, carrying the arguments collected
            // by the builder.
            UserDetailsFragment_ fragment_ = new UserDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
