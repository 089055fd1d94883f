/*
 * Keeps the signed-in user's relations, toggles and balances on the UserEntity held by
 * AppApplication, and drives the flows that read them. Every query and update goes through
 * AppApplication.getUserEntity(), so these methods assume an entity has already been stored, for
 * example by setAppUser. A phone lookup runs through lookPhone. A user already in relation gets
 * the call dialog at once. Otherwise computePhoneCost asks the server for a price, a confirm
 * dialog shows it, and lookContact with LookPhoneHandler records the relation and shows the
 * number. The navigation helpers start RechargeActivity and UserDetailsActivity from the Context
 * they are given.
 */
package com.zalrivio.client.engine;

import android.content.Context;
import android.content.Intent;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.PermissionHandler;
import com.zalrivio.client.model.LevelItemsEntity;
import com.zalrivio.client.model.LookPhoneEntity;
import com.zalrivio.client.model.TempLoginResultEntity;
import com.zalrivio.client.model.UserEntity;
import com.zalrivio.client.ui.RechargeActivity;
import com.zalrivio.client.ui.UserDetailsActivity;
import com.gardefen.general.utils.DialogHelper;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import java.util.HashMap;
import java.util.List;

public class UserManager {

    private static UserManager mInstance;

    private UserManager() {
    }

    /**
     * Lazy singleton with a double check: the class lock is taken only while mInstance is still
     * null, and the second check stops two threads from each creating an instance.
     */
    public static UserManager getInstance() {
        if (mInstance == null) {
            synchronized (UserManager.class) {
                if (mInstance == null) {
                    mInstance = new UserManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * True only when the parise_users list exists and holds the id; a null list counts as holding
     * no one.
     */
    public boolean isPrisedUser(String uId) {
        return AppApplication.getUserEntity().parise_users != null
                && AppApplication.getUserEntity().parise_users.contains(uId);
    }

    /**
     * Builds a fresh UserEntity from the seven login fields and replaces whatever entity was
     * stored. Relation lists, date_id, score and gold therefore come from UserEntity's own
     * defaults, not from the previous entity.
     */
    public void setAppUser(TempLoginResultEntity entity) {
        UserEntity userEntity = new UserEntity();
        userEntity.id = entity.getId();
        userEntity.level = entity.getLevel();
        userEntity.interest = entity.getInterest();
        userEntity.paying = entity.getPaying();
        userEntity.status = entity.getStatus();
        userEntity.sex = entity.getSex();
        userEntity.thumb = entity.getThumb();
        AppApplication.setUserEntity(userEntity);
    }

    public void goToRecharge(Context context) {
        Intent intent = new Intent(context, RechargeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Chat is allowed when the id is in either friends or date_user; a null list counts as not
     * containing it.
     */
    public boolean canChat(String toUserId) {
        return (AppApplication.getUserEntity().friends != null
                && AppApplication.getUserEntity().friends.contains(toUserId))
                || (AppApplication.getUserEntity().date_user != null
                && AppApplication.getUserEntity().date_user.contains(toUserId));
    }

    /**
     * The relation list is what lets lookPhone skip the paid lookup; addRelation fills it after a
     * successful lookContact.
     */
    public boolean canLookPhone(String toUserId) {
        return AppApplication.getUserEntity().relation != null
                && AppApplication.getUserEntity().relation.contains(toUserId);
    }

    /**
     * Creates the map on first use. A newly joined date is stored with status 0, and adding the
     * same id again resets it to 0.
     */
    public void addDateId(String dateId) {
        if (AppApplication.getUserEntity().date_id == null) {
            AppApplication.getUserEntity().date_id = new HashMap<String, Integer>();
        }
        AppApplication.getUserEntity().date_id.put(dateId, 0);
    }

    /**
     * Adds only when ValidateUtils.validateConnection accepts the list and the id is absent, so an
     * id is never stored twice.
     */
    public void addFriend(String uId) {
        List<String> friends = AppApplication.getUserEntity().friends;
        if (ValidateUtils.validateConnection(friends)
                && !friends.contains(uId)) {
            friends.add(uId);
        }
    }

    /**
     * Unlike addDateId, this does not create a missing list, so the call does nothing while
     * relation is null.
     */
    public void addRelation(String uId) {
        if (AppApplication.getUserEntity().relation != null &&
                !AppApplication.getUserEntity().relation.contains(uId)) {
            AppApplication.getUserEntity().relation.add(uId);
        }
    }

    /**
     * The stored flag is inverted for both OPEN and INVITE: isOpen true writes 0 and false writes
     * 1. Any other toggle is ignored.
     */
    public void updateToggle(UserEntity.UserToggle userToggle, boolean isOpen) {
        switch (userToggle) {
            case OPEN:
                AppApplication.getUserEntity().open = isOpen ? 0 : 1;
                break;
            case INVITE:
                AppApplication.getUserEntity().invite = isOpen ? 0 : 1;
                break;
            default:
                break;
        }
    }

    /**
     * The title and user id travel under these two extra keys, which UserDetailsActivity must read
     * under the same names.
     */
    public void gotoUserDetails(Context context, String name, String uId) {
        Intent intent = new Intent(context, UserDetailsActivity.class);
        intent.putExtra("extra_to_user_details_title", name);
        intent.putExtra("extra_to_user_details", uId);
        context.startActivity(intent);
    }

    public boolean isSignupDate(String dateId) {
        return AppApplication.getUserEntity().date_id != null
                && AppApplication.getUserEntity().date_id.containsKey(dateId);
    }

    /**
     * Example: after addDateId("7"), this returns 0 for "7", while an id never added returns 1.
     */
    public int getSignupDateStatus(String dateId) {
        return (AppApplication.getUserEntity().date_id != null)
                && AppApplication.getUserEntity().date_id.containsKey(dateId)
                ? (AppApplication.getUserEntity().date_id.get(dateId)) : 1;
    }

    public void updateIntegral(int source) {
        AppApplication.getUserEntity().score = source;
    }

    public void updateLevelInfo(LevelItemsEntity entity) {
        // entity.id must be a decimal integer string; otherwise parseInt throws
        // NumberFormatException and level keeps its old value.
        AppApplication.getUserEntity().level = Integer.parseInt(entity.id);
    }

    /**
     * OK passes the number to PhoneNoAction with an empty second argument; cancel does nothing.
     */
    public void showPhoneDialog(final Context context, final String phone) {
        DialogHelper.showDialog(context,
                context.getString(R.string.dialogActionCall),
                context.getString(R.string.dialogActionAfter),
                context.getString(R.string.dialogTitleSelect), phone,
                new DialogHelper.OnOkClickListener() {
                    @Override
                    public void onOkClick() {
                        PhoneNoAction action = new PhoneNoAction(context);
                        action.action(phone, "");
                    }
                }, new DialogHelper.OnCancelClickListener() {
                    @Override
                    public void onCancelClick() {

                    }
                });
    }

    /**
     * Non-static inner class, so its callbacks can use this UserManager's addRelation and dialogs.
     * It keeps the context and entity until the lookContact reply arrives.
     */
    class LookPhoneHandler extends PermissionHandler<String> {
        Context context;
        LookPhoneEntity entity;

        public LookPhoneHandler(Context mContext, LookPhoneEntity mEntity) {
            this.context = mContext;
            this.entity = mEntity;
        }

        @Override
        public void onMoneyNotEnough(String result) {
            showRechargeDialog(context);
        }

        @Override
        public void onRequestSuccess(String result) {
            // The relation is recorded first, so a later lookPhone for the same user shows the
            // number without asking the server again.
            addRelation(entity.user_id);
            showPhoneDialog(context, entity.phone);
        }

        @Override
        public void onRequestFailure(String errorInfo) {
            ToastUtils.show(context, errorInfo);
        }
    }

    /**
     * Leads to the same screen as goToRecharge, but only after the user confirms the
     * money-not-enough dialog.
     */
    public void showRechargeDialog(final Context context) {
        DialogHelper.showDialog(context,
                context.getString(R.string.dialogActionGoToRechare),
                context.getString(R.string.dialog_cancel),
                context.getString(R.string.dialogTitlePay),
                context.getString(R.string.dialogContentMoneyNot),
                new DialogHelper.OnOkClickListener() {

                    @Override
                    public void onOkClick() {
                        Intent intent = new Intent(context, RechargeActivity.class);
                        context.startActivity(intent);
                    }
                }, new DialogHelper.OnCancelClickListener() {

                    @Override
                    public void onCancelClick() {

                    }
                });
    }

    public void lookPhone(final Context context, final LookPhoneEntity entity) {
        // One helper serves both computePhoneCost and, later from the confirm dialog, lookContact.
        final HttpHelper helper = new HttpHelper();
        if (canLookPhone(entity.user_id)) {
            showPhoneDialog(context, entity.phone);
        } else {
            // As for the lookup itself, money-not-enough offers a recharge and a failure toasts
            // the server text.
            helper.computePhoneCost(AppApplication.getUserEntity().id, entity.user_id,
                    new PermissionHandler<String>() {

                        @Override
                        public void onMoneyNotEnough(String result) {
                            showRechargeDialog(context);
                        }

                        @Override
                        public void onRequestSuccess(final String result) {

                            final String content;
                            // cost stays 0 when result is not an integer. For example, "20" shows
                            // the cost message with "20" filled in, while "0" or non-numeric text
                            // shows the plain lableLookPhone text.
                            int cost = 0;
                            try {
                                cost = Integer.parseInt(result);
                            } catch (NumberFormatException e) {
                            }
                            if (cost > 0) {
                                content = context.getString(R.string.dialog_LookPhoneNeedCost,
                                        result);
                            } else {
                                content = context.getString(R.string.lableLookPhone);
                            }

                            DialogHelper
                                    .showDialog(
                                            context,
                                            context.getString(R.string.dialog_setting_title),
                                            content,
                                            new DialogHelper.OnOkClickListener() {

                                                @Override
                                                public void onOkClick() {
                                                    // The server's cost text is sent back unchanged as
                                                    // the third argument.
                                                    helper.lookContact(AppApplication.getUserEntity().id,
                                                            entity.user_id, result,
                                                            new LookPhoneHandler(context, entity));

                                                }
                                            }, null);

                        }

                        @Override
                        public void onRequestFailure(String errorInfo) {
                            ToastUtils.show(context, errorInfo);
                        }
                    });
        }
    }

    /**
     * Overwrites the local gold balance directly, with no server call.
     */
    public void updateGold(int gold) {
        AppApplication.getUserEntity().gold = gold;
    }
}
