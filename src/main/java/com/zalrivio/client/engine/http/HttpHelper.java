/*
 * Turns each server call into one request on a shared AsyncHttpClient. A public method packs its
 * arguments into RequestParams through params, nearParams or dateParams. Then get, post or upload
 * prefixes the path with the server address and sends it, and the handler passed in does all the
 * parsing and callbacks. Only login builds its own handler; it acts on the reply by storing the
 * user, remembering the phone and switching screens. Several methods read the logged-in user from
 * AppApplication at call time, so they assume one has already been set.
 */
package com.zalrivio.client.engine.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.engine.UserManager;
import com.zalrivio.client.model.CostEntity;
import com.zalrivio.client.model.DateDynamicListEntity;
import com.zalrivio.client.model.DateEntity;
import com.zalrivio.client.model.EncounterEntity;
import com.zalrivio.client.model.ExperienceEntity;
import com.zalrivio.client.model.FilterEntity;
import com.zalrivio.client.model.LevelItemsEntity;
import com.zalrivio.client.model.MessageDetailsEntity;
import com.zalrivio.client.model.MessageEntity;
import com.zalrivio.client.model.MessageListEntity;
import com.zalrivio.client.model.NearDateEntity2;
import com.zalrivio.client.model.NearDateListEntity;
import com.zalrivio.client.model.NearUserEntity;
import com.zalrivio.client.model.NormalDynamicEntity;
import com.zalrivio.client.model.ParamsEnrollDate;
import com.zalrivio.client.model.ParamsInviteUser;
import com.zalrivio.client.model.ParamsUserEntity;
import com.zalrivio.client.model.PresentEntity;
import com.zalrivio.client.model.RankingEntity;
import com.zalrivio.client.model.RechargeItemsEntity;
import com.zalrivio.client.model.RecordEntity;
import com.zalrivio.client.model.SearchEvent;
import com.zalrivio.client.model.TempLoginEntity;
import com.zalrivio.client.model.TempLoginResultEntity;
import com.zalrivio.client.model.UserDetailsEntity2;
import com.zalrivio.client.model.UserEntity;
import com.zalrivio.client.ui.HomeActivity_;
import com.zalrivio.client.ui.RegisterSecondStepActivity_;
import com.zalrivio.client.utils.DialogHelper;
import com.gardefen.general.utils.PreferencesUtils;
import com.gardefen.general.utils.ToastUtils;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

/**
 * 服务器接口. Each method sends its parameters to one server path and hands the reply to the
 * given handler, whose callbacks arrive on the main thread. The server's base address, ending in
 * "/", is the Java system property "server.url". Reads go as GET, with the
 * parameters in the URI (JsonWithCacheHandler caches under it); changes go as POST, uploads as
 * multipart. The helper keeps no per-request state, so one instance serves many requests.
 */
public class HttpHelper {

    /**
     * Each request gets its own context over the client's shared one: the Apache HttpClient in use
     * keeps a request's connection in its context, so requests running at once must not share it.
     */
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                                                       HttpUriRequest uriRequest, String contentType,
                                                       ResponseHandlerInterface responseHandler, Context context) {
            // A BasicHttpContext built over the shared context looks up any attribute it lacks in
            // that parent, such as client-wide settings. Attributes the request itself sets stay
            // in the new child, so requests running at once do not see each other's connection
            // state.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
                    contentType, responseHandler, context);
        }
    };

    /**
     * The property is read on every call, so a change applies to the next request. The path is
     * appended directly, giving for example the base followed by "user/login".
     */
    private static String url(String path) {
        return System.getProperty("server.url") + path;
    }

    private void get(String path, RequestParams params, ResponseHandlerInterface handler) {
        // CLIENT.get puts the params into the URI's query string, so the whole request is
        // described by its URI.
        CLIENT.get(url(path), params, handler);
    }

    private void post(String path, RequestParams params, ResponseHandlerInterface handler) {
        // The params become the request body: a URL-encoded form, or multipart when a file part is
        // present or multipart is forced.
        CLIENT.post(url(path), params, handler);
    }

    /**
     * Sends the image as a multipart file part. A missing file is left out, and the server then
     * answers with its failure message.
     */
    private void upload(String path, RequestParams params, File image,
                        ResponseHandlerInterface handler) {
        // Multipart is forced so the request keeps that form even when the image part is dropped
        // below.
        params.setForceMultipartEntityContentType(true);
        try {
            params.put("image", image);
        } catch (FileNotFoundException e) {
            // Only the stack trace is printed, and control falls through to post without the
            // image.
            e.printStackTrace();
        }
        post(path, params, handler);
    }

    /**
     * Reads the arguments as key, value pairs in order, so params("page", "2", "sex", "1") gives
     * page=2 and sex=1. An odd count makes keyValues[i + 1] run past the end of the array and
     * throws ArrayIndexOutOfBoundsException.
     */
    private static RequestParams params(String... keyValues) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /************************* 账号 *************************/

    public void getRegistCaptcha(String phone, JsonHandler<String> handler) {
        // register later sends the captcha the user received back as code.
        post("user/registCaptcha", params(UserEntity.PHONE, phone), handler);
    }

    /**
     * username is sent as the caller gives it; the captcha goes along for the server to check.
     */
    public void register(UserEntity entity, String username, String code, JsonHandler<String> handler) {
        // The password goes as entered, and the UserEntity key constants are used as field names.
        post("user/register", params(UserEntity.PHONE, entity.phone,
                UserEntity.PASSWORD, entity.password, UserEntity.SEX, entity.sex,
                UserEntity.INTEREST, entity.interest, UserEntity.NICKNAME, entity.nickname,
                "username", username, "code", code), handler);
    }

    /**
     * Logs in and handles the reply itself: a progress dialog while waiting; on success the user
     * is kept, the phone remembered for the login screen, and the second registration step (profile
     * not complete) or the home screen replaces the calling screen; on failure the server's
     * message is shown.
     */
    public void login(final Context context, final TempLoginEntity entity) {
        // Each coordinate is turned into text by concatenation with "", so it goes as its
        // String.valueOf form.
        RequestParams params = params(UserEntity.PHONE, entity.phone,
                UserEntity.PASSWORD, entity.pwd, "token", entity.token,
                "channel_id", entity.channel_id, UserEntity.PROVINCE, entity.province,
                UserEntity.CITY, entity.city, UserEntity.DISTRICT, entity.district,
                "lng", "" + entity.lng, "lat", "" + entity.lat);
        // onRequestStart opens the progress dialog, and each of the three result callbacks closes
        // it first, so every outcome removes it.
        post("user/login", params, new JsonHandler<TempLoginResultEntity>() {

            @Override
            public void onRequestStart() {
                DialogHelper.showProgressDlg(context);
            }

            @Override
            public void onRequestSuccess(TempLoginResultEntity result) {
                DialogHelper.stopProgressDlg();
                // A null result stops here: the dialog is already gone, no user is stored and the
                // calling screen stays.
                if (result == null) {
                    return;
                }
                // The user is stored before the next screen starts, so that screen can read it.
                UserManager.getInstance().setAppUser(result);
                // The phone saved is the one typed into the entity, not anything taken from the
                // reply.
                PreferencesUtils.putString(context, "preferences_user_name", entity.phone);
                context.startActivity(new Intent(context, result.getInfo() == 0
                        ? RegisterSecondStepActivity_.class : HomeActivity_.class));
                // With a non-Activity context nothing is finished, so the calling screen stays
                // underneath the new one.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onRequestFailure(String errorInfo) {
                DialogHelper.stopProgressDlg();
                ToastUtils.show(context, errorInfo);
            }

            @Override
            public void onRequestException(String errorInfo, Throwable throwable) {
                // Unlike onRequestFailure, an exception only closes the dialog and shows no
                // message.
                DialogHelper.stopProgressDlg();
            }
        });
    }

    public void getPwdCaptcha(String phone, JsonHandler<String> handler) {
        // resetPwd later sends this captcha back as code, along with the phone.
        post("user/pwdCaptcha", params(UserEntity.PHONE, phone), handler);
    }

    public void resetPwd(String phone, String code, String newPwd, JsonHandler<String> handler) {
        // Resetting sends no user id: the phone and captcha identify the account, whereas
        // modifyPwd uses the id and the old password.
        post("user/resetPwd", params(UserEntity.PHONE, phone, "code", code,
                UserEntity.PASSWORD, newPwd), handler);
    }

    public void modifyPwd(String userId, String oldPwd, String newPwd,
                          JsonHandler<String> handler) {
        post("user/modifyPwd", params(UserEntity.USER_ID, userId, "old_pwd", oldPwd,
                "new_pwd", newPwd), handler);
    }

    /**
     * Sends the fields the caller set; null, 0 and "0" leave a field unchanged on the server. The
     * settings toggles go as the logged-in user holds them.
     */
    public void modifyUserInfo(UserEntity entity, JsonHandler<String> handler) {
        // open and invite are read from AppApplication.getUserEntity() at call time, so a toggle
        // changed only in entity is not sent.
        post("user/modify", params(UserEntity.USER_ID, entity.id,
                UserEntity.NICKNAME, entity.nickname, UserEntity.BIRTHDAY, entity.birthday,
                UserEntity.WEIGHT, "" + entity.weight, UserEntity.HEIGHT, "" + entity.height,
                UserEntity.EDUCATION, entity.education, UserEntity.ADDR, entity.addr,
                "open", "" + AppApplication.getUserEntity().open,
                "invite", "" + AppApplication.getUserEntity().invite), handler);
    }

    /**
     * Reads the user's own profile, so no viewer point or target id is sent, unlike
     * getUserDetails.
     */
    public void getUserDetailsSelf(String userId, JsonHandler<UserDetailsEntity2> handler) {
        get("user/self", params(UserEntity.USER_ID, userId), handler);
    }

    /**
     * targetUserId's profile as seen by userId, with the distance from the given point.
     */
    public void getUserDetails(String userId, String targetUserId, double longitude,
                               double latitude, JsonHandler<UserDetailsEntity2> handler) {
        get("user/details", params(UserEntity.USER_ID, userId, "to_user_id", targetUserId,
                "lng", "" + longitude, "lat", "" + latitude), handler);
    }

    public void uploadAvatar(File image, JsonHandler<String> handler) {
        // The id comes from the logged-in user rather than from an argument, so this always
        // uploads for the current user.
        upload("user/avatar", params(UserEntity.USER_ID, AppApplication.getUserEntity().id),
                image, handler);
    }

    /**
     * The one image becomes both the avatar and the main photo.
     */
    public void uploadAvatarAndMaster(File image, JsonHandler<String> handler) {
        upload("user/avatarAndMaster",
                params(UserEntity.USER_ID, AppApplication.getUserEntity().id), image, handler);
    }

    /**
     * Adds the image to the album and makes it the main photo.
     */
    public void uploadMasterImgAndSet(String userId, File image, JsonHandler<String> handler) {
        // Unlike uploadAvatar, the user id here is the caller's argument.
        upload("user/master", params(UserEntity.USER_ID, userId), image, handler);
    }

    /************************* 附近 *************************/

    /**
     * Users near the point, filtered by the search items (age, height, weight, education, thumb,
     * publish, city), 15 a page. The first load's useCache is not needed: the server is asked
     * every time.
     */
    public void getNearUser(boolean useCache, ParamsUserEntity entity, SearchEvent filter,
                            int page, SpecialHandler<NearUserEntity> handler) {
        // Filter entries are put after the base parameters. A null filter or a null entry set
        // sends only the base ones.
        RequestParams params = nearParams(entity, page);
        if (filter != null && filter.getEntrySet() != null) {
            for (Map.Entry<String, String> item : filter.getEntrySet()) {
                params.put(item.getKey(), item.getValue());
            }
        }
        get("near/users", params, handler);
    }

    /**
     * Dates near the point whose publishers have the given sex, in the given city if any, 15 a
     * page. useCache as in getNearUser.
     */
    public void getNearDate(boolean useCache, ParamsUserEntity entity, int page,
                            SpecialHandler<NearDateListEntity> handler) {
        get("near/dates", nearParams(entity, page), handler);
    }

    /**
     * getNearUser and getNearDate both build their base fields here; the point goes as lng and lat
     * text and the page as text.
     */
    private static RequestParams nearParams(ParamsUserEntity entity, int page) {
        return params(UserEntity.USER_ID, entity.user_id, UserEntity.SEX, entity.sex,
                UserEntity.INTEREST, entity.interest, UserEntity.CITY, entity.city,
                "lng", "" + entity.longitude, "lat", "" + entity.latitude, "page", "" + page);
    }

    /**
     * Records userId's vote on targetUserId, with vote passed through as given.
     */
    public void praiseUser(String targetUserId, String userId, String vote,
                           JsonHandler<String> handler) {
        post("user/praise", params("to_user_id", targetUserId, UserEntity.USER_ID, userId,
                "vote", vote), handler);
    }

    /**
     * The next photo of another user of the sex the viewer is interested in, not lastUserId's.
     */
    public void getEncounter(String userId, String lastUserId, String sex, String interest,
                             JsonHandler<EncounterEntity> handler) {
        get("encounter/next", params(UserEntity.USER_ID, userId, "last_user_id", lastUserId,
                UserEntity.SEX, sex, UserEntity.INTEREST, interest), handler);
    }

    /**
     * vote "1" likes the photo, "2" passes it.
     */
    public void praiseImg(String imgId, String userId, String vote, JsonHandler<String> handler) {
        post("encounter/vote", params("img_id", imgId, UserEntity.USER_ID, userId,
                "vote", vote), handler);
    }

    /**
     * The ranking is requested for the interest alone, with no user id.
     */
    public void getRanking(String interest, int page, JsonHandler<List<RankingEntity>> handler) {
        get("ranking", params(UserEntity.INTEREST, interest, "page", "" + page), handler);
    }

    /************************* 约会 *************************/

    public void publishDate(DateEntity entity, JsonHandler<String> handler) {
        // The publisher id is taken from the entity's own uesr_id field.
        post("date/publish", dateParams(entity, entity.uesr_id), handler);
    }

    private static RequestParams dateParams(DateEntity entity, String userId) {
        // publishDate and inviteUser both use this. type and present_num are numbers, so they go
        // as text.
        return params(UserEntity.USER_ID, userId, DateEntity.TYPE, "" + entity.type,
                DateEntity.PRESENT_ID, entity.present_id,
                DateEntity.PRESENT_NUM, "" + entity.present_num, DateEntity.CONTENT, entity.content,
                DateEntity.DESC, entity.desc, DateEntity.LOCATION, entity.location,
                DateEntity.USER_SEX, entity.user_sex, DateEntity.EXPIRE_TYPE, entity.expire_type,
                DateEntity.LOCAL, entity.local);
    }

    /**
     * Lists the user's own dates, paged, with the point sent as lng and lat text.
     */
    public void getUserDate(String userId, double longitude, double latitude, int page,
                            JsonHandler<List<NearDateEntity2>> handler) {
        get("date/list", params(UserEntity.USER_ID, userId, "lng", "" + longitude,
                "lat", "" + latitude, "page", "" + page), handler);
    }

    public void deleteDate(String dateId, String userId, JsonHandler<?> handler) {
        post("date/delete", params("date_id", dateId, UserEntity.USER_ID, userId), handler);
    }

    /**
     * The gold that signing up for a date (type "enroll") or inviting a user (type "obo") with
     * presentNum of the present costs.
     */
    public void computeDateCost(String type, String userId, String toUserId, String presentId,
                                int presentNum, PermissionHandler<CostEntity> handler) {
        get("date/cost", params("type", type, UserEntity.USER_ID, userId, "to_user_id", toUserId,
                DateEntity.PRESENT_ID, presentId, DateEntity.PRESENT_NUM, "" + presentNum),
                handler);
    }

    public void enrollDate(ParamsEnrollDate entity, String cost,
                           PermissionHandler<String> handler) {
        // cost is sent exactly as the caller gives it, alongside the date, both users and the
        // present.
        post("date/enroll", params("date_id", entity.dateId,
                UserEntity.USER_ID, entity.currentUserId, "to_user_id", entity.toId,
                DateEntity.PRESENT_ID, entity.presentId,
                DateEntity.PRESENT_NUM, "" + entity.presentNum, "type", entity.type,
                "cost", cost), handler);
    }

    /**
     * A one-to-one invitation to toUserId with the date's present.
     */
    public void inviteUser(ParamsInviteUser entity, PermissionHandler<String> handler) {
        // The invitation reuses dateParams for the date fields and then adds the target, the
        // expiry, the invite type and the cost. expire_type is therefore sent under both
        // DateEntity.EXPIRE_TYPE and ParamsInviteUser.EXPIRE.
        RequestParams params = dateParams(entity.dateEntity, entity.dateEntity.uesr_id);
        params.put(ParamsInviteUser.TO_USER_ID, entity.toUserId);
        params.put(ParamsInviteUser.EXPIRE, entity.dateEntity.expire_type);
        params.put("invite_type", entity.type);
        params.put("cost", entity.mCost);
        post("date/invite", params, handler);
    }

    /**
     * The user's date invitations, received and sent, 15 a page. The reply is the whole body
     * with the user's friends and relation beside the page.
     */
    public void getDateDynamic(String userId, int page,
                               SpecialDateDynamicHandler<DateDynamicListEntity> handler) {
        get("date/dynamic", params(UserEntity.USER_ID, userId, "page", "" + page), handler);
    }

    /**
     * Sends the invitation's new sign: 11 accept, 12 ignore, 25 cancel or invite again.
     */
    public void dealDateDynamic(String userId, String dynamicId, int sign,
                                PermissionHandler<String> handler) {
        // sign goes as text, so 11 becomes "11".
        post("date/deal", params(UserEntity.USER_ID, userId, "dynamic_id", dynamicId,
                "sign", "" + sign), handler);
    }

    /**
     * Presents are paged with no user id.
     */
    public void getAllPresent(int page, JsonHandler<List<PresentEntity>> handler) {
        get("present/list", params("page", "" + page), handler);
    }

    public void getNormalDynamic(String userId, int page,
                                 JsonWithCacheHandler<List<NormalDynamicEntity>> handler) {
        get("dynamic/normal", params(UserEntity.USER_ID, userId, "page", "" + page), handler);
    }

    /************************* 消息 *************************/

    public void sendMessage(MessageEntity entity, JsonHandler<String> handler) {
        // Only the sender, the receiver and the text are sent.
        post("message/send", params(MessageEntity.CURENT_USER_ID, entity.curent_user_id,
                MessageEntity.TO_USER_ID, entity.to_user_id,
                MessageEntity.CONTENT, entity.content), handler);
    }

    /**
     * The server writes the greeting itself.
     */
    public void sayHello(String userId, String toUserId, JsonHandler<String> handler) {
        post("message/hello", params(MessageEntity.CURENT_USER_ID, userId,
                MessageEntity.TO_USER_ID, toUserId), handler);
    }

    /**
     * One row per conversation, newest first, 15 a page.
     */
    public void getMessageList(String userId, int page,
                               JsonHandler<List<MessageListEntity>> handler) {
        get("message/list", params(UserEntity.USER_ID, userId, "page", "" + page), handler);
    }

    /**
     * Page 1 holds the newest 15 messages, each page oldest first.
     */
    public void getMessageDetails(String userId, String otherUserId, int page,
                                  JsonHandler<List<MessageDetailsEntity>> handler) {
        get("message/details", params(UserEntity.USER_ID, userId, "to_user_id", otherUserId,
                "page", "" + page), handler);
    }

    public void reportUser(String userId, String reportedUserId, String reason,
                           JsonHandler<String> handler) {
        // The reason travels under the "content" key, as the text does in feedback.
        post("user/report", params(UserEntity.USER_ID, userId, "to_user_id", reportedUserId,
                "content", reason), handler);
    }

    public void feedback(String userId, String content, JsonHandler<String> handler) {
        post("feedback", params(UserEntity.USER_ID, userId, "content", content), handler);
    }

    /************************* 相册 *************************/

    public void postPhoto(String userId, File image, String desc, JsonHandler<String> handler) {
        // desc goes as a text part beside the image in the same multipart body.
        upload("photo/post", params(UserEntity.USER_ID, userId, "desc", desc), image, handler);
    }

    /**
     * The album, newest first, grouped by day, 15 photos a page.
     */
    public void getUserDynamic(String userId, int page, UserPhotoHandler handler) {
        get("photo/list", params(UserEntity.USER_ID, userId, "page", "" + page), handler);
    }

    public void deletePhoto(String photoId, JsonHandler<?> handler) {
        // The user id is the logged-in user's, not an argument.
        post("photo/delete", params("photo_id", photoId,
                UserEntity.USER_ID, AppApplication.getUserEntity().id), handler);
    }

    public void setMaseterImg(String userId, String photoId, JsonHandler<String> handler) {
        // Picks an existing album photo by its id, unlike uploadMasterImgAndSet, which uploads a
        // new file.
        post("photo/master", params(UserEntity.USER_ID, userId, "photo_id", photoId), handler);
    }

    /************************* 智豆、积分与等级 *************************/

    /**
     * What seeing toUserId's phone costs userId, as plain text.
     */
    public void computePhoneCost(String userId, String toUserId,
                                 PermissionHandler<String> handler) {
        get("contact/cost", params(UserEntity.USER_ID, userId, "to_user_id", toUserId), handler);
    }

    /**
     * Pays for toUserId's phone; cost is the amount computePhoneCost gave.
     */
    public void lookContact(String userId, String toUserId, String cost,
                            PermissionHandler<String> handler) {
        post("contact/look", params(UserEntity.USER_ID, userId, "to_user_id", toUserId,
                "cost", cost), handler);
    }

    public void lookContact(String userId, String toUserId, PermissionHandler<String> handler) {
        // Sends the same request with cost set to null.
        lookContact(userId, toUserId, null, handler);
    }

    /**
     * Turns points into gold at the server's rate.
     */
    public void integralExchange(String userId, int points, JsonHandler<String> handler) {
        // The points go under "score" as text.
        post("score/exchange", params(UserEntity.USER_ID, userId, "score", "" + points), handler);
    }

    /**
     * No parameters are needed, so null params are passed.
     */
    public void geRechargeItems(JsonHandler<List<RechargeItemsEntity>> handler) {
        get("recharge/items", null, handler);
    }

    /**
     * After a paid charge: the recharge item's gold goes to the user.
     */
    public void paySuccessNotifyServer(String userId, String rechargeItemId,
                                       JsonHandler<String> handler) {
        // Only the user and the recharge item id are sent, not the charge itself.
        post("pay/notify", params(UserEntity.USER_ID, userId, "item_id", rechargeItemId),
                handler);
    }

    /**
     * Takes no user and passes null params, like the other catalogue reads.
     */
    public void getLevelItems(JsonHandler<List<LevelItemsEntity>> handler) {
        get("level/items", null, handler);
    }

    public void upgrade(String userId, String levelId, JsonHandler<String> handler) {
        // Sends the user and the chosen level, the level under "level_id".
        post("level/upgrade", params(UserEntity.USER_ID, userId, "level_id", levelId), handler);
    }

    /**
     * Only the user id is sent, and the whole record comes back as one ExperienceEntity.
     */
    public void getExpericenceRecord(String userId, JsonHandler<ExperienceEntity> handler) {
        get("record/experience", params(UserEntity.USER_ID, userId), handler);
    }

    /**
     * The user's points changes, newest first.
     */
    public void getSourceRecord(String userId, JsonHandler<List<RecordEntity>> handler) {
        get("record/source", params(UserEntity.USER_ID, userId), handler);
    }

    /**
     * Reads the filter options, passing null params.
     */
    public void getFilterData(JsonHandler<FilterEntity> handler) {
        get("filter", null, handler);
    }
}
