/*
 * Exercises the profile screens: one's own page in the home activity, another user's page, its
 * read-only basic info, basic-info editing, avatar uploads, the level record, the face value,
 * invites sent from a profile and WeChat sharing. Each test creates its users with newUser and
 * signs one in. Values shown on screen are compared with what self or call return from the server.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;
import com.zalrivio.client.widget.TitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /** The right-hand text of a row. */
    static String label(View parent, int rowId) {
        // Rows are compound widgets whose right-hand text is their mWidgetRowLabel child, so a row
        // id alone doesn't reach the text.
        return ((TextView) parent.findViewById(rowId).findViewById(R.id.mWidgetRowLabel)).getText().toString();
    }

    /**
     * Takes any view, so it works on the mine view and on list children as well as on activities.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void mineShowsMyProfileGoldAndPoints() {
        String id = newUser("13800000011", "1", 23.1, 113.3);
        // giveGold leaves this user with 60 gold, which shows on screen and in the app's user
        // entity.
        giveGold(id);
        JsonObject me = self(id);

        View mine = openMine("13800000011");
        assertEquals("60", text(mine, R.id.user_details_money));
        assertEquals(me.get("score").getAsString(), text(mine, R.id.user_details_integral));
        assertEquals("u0011", text(mine, R.id.user_details_user_tv_name));
        assertEquals(me.get("level_name").getAsString(), label(mine, R.id.user_details_row_level));
        assertEquals(60, AppApplication.getUserEntity().gold);
        assertEquals(me.get("score").getAsInt(), AppApplication.getUserEntity().score);
        // One's own page hides the bottom bar of actions aimed at another user and shows the
        // share-to-WeChat row.
        assertEquals(View.GONE, mine.findViewById(R.id.user_details_bottom_layout).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.userShareToWechat).getVisibility());
    }

    @Test
    public void anotherUsersProfileAndTheirReadOnlyBasicInfo() {
        String other = newUser("13800000012", "2", 23.1, 113.3);
        newUser("13800000011", "1", 23.1, 113.3);
        reportLocation(23.13, 113.26);
        signIn("13800000011");
        Intent intent = new Intent(app(), UserDetailsActivity.class)
                .putExtra("extra_to_user_details_title", "old").putExtra("extra_to_user_details", other);
        UserDetailsActivity profile = start(UserDetailsActivity.class, intent);
        waitUntil(() -> "u0012".equals(text(profile, R.id.user_details_user_tv_name)));

        JsonObject seen = self(other);
        assertEquals("u0012的资料", ((TitleBar) profile.findViewById(R.id.user_details_activity_title_bar)).getTitleView().getText().toString());
        assertEquals(seen.get("age").getAsString() + "岁", text(profile, R.id.user_details_user_tv_age));
        assertEquals(View.GONE, profile.findViewById(R.id.mMoneySourceLayout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.userShareToWechat).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_details_bottom_layout).getVisibility());

        click(profile.findViewById(R.id.user_details_row_basic));
        Activity basic = next(profile);
        View rows = basic.getWindow().getDecorView();
        // For another user the edit button is disabled and the rows take no taps.
        assertFalse(((TitleBar) basic.findViewById(R.id.user_basic_title_bar)).getRightButton().isEnabled());
        assertEquals("u0012", label(rows, R.id.user_basic_row_name));
        // These labels show what newUser stored for this user.
        assertEquals("女", label(rows, R.id.user_basic_row_sex));
        assertEquals("男", label(rows, R.id.user_basic_row_hobby));
        assertEquals("170cm", label(rows, R.id.user_basic_row_height));
        assertEquals("60kg", label(rows, R.id.user_basic_row_weight));
        assertEquals("街道1号", label(rows, R.id.user_basic_row_addr));
        assertFalse(rows.findViewById(R.id.user_basic_row_name).hasOnClickListeners());
    }

    private Intent details(String id) {
        return new Intent(app(), UserDetailsActivity.class).putExtra("extra_to_user_details", id);
    }

    @Test
    public void aProfileNotLoadedIgnoresTapsAndOneLeftEarlyTakesNoReply() throws Exception {
        String other = newUser("13800000012", "2", 23.1, 113.3);
        newUser("13800000011", "1", 23.1, 113.3);
        reportLocation(23.13, 113.26);
        signIn("13800000011");
        // Builds a profile and destroys it before its reply can come back; waitForRequests then
        // lets the reply arrive, and the test fails if handling it on the destroyed screen throws.
        Robolectric.buildActivity(UserDetailsActivity.class, details(other)).create().start().resume()
                .pause().stop().destroy();
        waitForRequests();

        // Id "1" loads no profile. Say hello, contact and the photo row then do nothing, not even
        // a toast, while basic still opens with editing disabled.
        Activity missing = start(UserDetailsActivity.class, details("1"));
        waitForRequests();
        click(missing.findViewById(R.id.user_details_bottom_say_hello));
        click(missing.findViewById(R.id.user_details_bottom_contact));
        click(missing.findViewById(R.id.user_details_row_photo));
        assertNull(ShadowToast.getLatestToast());
        click(missing.findViewById(R.id.user_details_row_basic));
        Activity basic = next(missing);
        assertFalse(((TitleBar) basic.findViewById(R.id.user_basic_title_bar)).getRightButton().isEnabled());
    }

    @Test
    public void anInviteFromAProfileGoesToThatUserAloneWithAnotherProfileOpenBelow() throws Exception {
        String she = newUser("13800000021", "2", 23.1, 113.3);
        String her = newUser("13800000022", "2", 23.1, 113.3);
        String me = newUser("13800000020", "1", 23.1, 113.3);
        giveGold(me);
        reportLocation(23.13, 113.26);
        signIn("13800000020");
        // Two profiles are stacked so the invite from the top one can be checked to reach only
        // her.
        Activity below = start(UserDetailsActivity.class, details(she));
        Activity top = start(UserDetailsActivity.class, details(her));
        waitUntil(() -> "u0021".equals(text(below, R.id.user_details_user_tv_name))
                && "u0022".equals(text(top, R.id.user_details_user_tv_name)));

        click(top.findViewById(R.id.user_details_bottom_invite));
        Activity publish = next(top);
        GridView contents = publish.findViewById(R.id.publish_date_content);
        // NearUsersTest.frame runs before each grid click so getChildAt has a child to pass.
        NearUsersTest.frame();
        contents.performItemClick(contents.getChildAt(0), 0, 0);
        click(publish.findViewById(R.id.publish_date_present_img));
        GridView presents = ((PullToRefreshGridView) next(publish).findViewById(R.id.present_gridview)).getRefreshableView();
        waitUntil(() -> presents.getCount() > 0);
        NearUsersTest.frame();
        presents.performItemClick(presents.getChildAt(0), 0, 0);
        click(((TitleBar) publish.findViewById(R.id.publish_date_title)).getRightButton());
        waitUntil(NearUsersTest.dialogSays("邀约对方需要花费2金币，确定邀约吗？"));
        NearUsersTest.press(DialogInterface.BUTTON_POSITIVE);
        waitForToast("邀约已发出");
        waitForRequests();
        // 60 gold less the 2 the dialog named leaves 58, and the user below receives no invite.
        assertEquals(58, self(me).get("gold").getAsInt());
        assertEquals(0, call("date/dynamic", "user_id", she).getAsJsonArray("result").size());
    }

    private static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Idles the main looper so the item's click is handled before the next step.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void editingMyBasicInfoSavesItAndReloadsMine() {
        String id = newUser("13800000013", "1", 23.1, 113.3);
        View mine = openMine("13800000013");
        click(mine.findViewById(R.id.user_details_row_basic));
        Activity basic = next(home);
        View rows = basic.getWindow().getDecorView();
        TitleBar bar = basic.findViewById(R.id.user_basic_title_bar);
        assertFalse(rows.findViewById(R.id.user_basic_row_name).hasOnClickListeners());

        // The right button toggles edit mode; its text becomes 完成 while editing and returns to 修改
        // after saving.
        click(bar.getRightButton());
        assertEquals("完成", bar.getRightButton().getText().toString());
        click(rows.findViewById(R.id.user_basic_row_name));
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = nameDialog.findViewById(R.id.mEdittext);
        // A name containing a space is rejected whole, leaving the field empty.
        name.setText("Tom 1");
        assertEquals("", name.getText().toString());
        // Too long a name is cut to 15 characters: "Tom_1-" is 6 and "abcdefghi" is 9.
        name.setText("Tom_1-abcdefghijklmn");
        assertEquals("Tom_1-abcdefghi", name.getText().toString());
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(rows.findViewById(R.id.user_basic_row_height));
        // Height item 35 shows as 175cm and saves as 175, weight item 10 saves as 45 and education
        // item 2 saves as 大专.
        pick(35);
        click(rows.findViewById(R.id.user_basic_row_weight));
        pick(10);
        click(rows.findViewById(R.id.user_basic_row_education));
        pick(2);
        // The address takes two dialogs, province then city, and the row shows both joined.
        click(rows.findViewById(R.id.user_basic_row_addr));
        pick(4);
        pick(1);
        assertEquals("175cm", label(rows, R.id.user_basic_row_height));
        assertEquals("河北省唐山市", label(rows, R.id.user_basic_row_addr));

        click(bar.getRightButton());
        waitForToast("设置成功");
        assertEquals("修改", bar.getRightButton().getText().toString());
        JsonObject me = self(id);
        assertEquals("Tom_1-abcdefghi", me.get("nickname").getAsString());
        assertEquals(175, me.get("height").getAsInt());
        assertEquals(45, me.get("weight").getAsInt());
        assertEquals("大专", me.get("education").getAsString());
        assertEquals("河北省唐山市", me.get("addr").getAsString());
        waitUntil(() -> "Tom_1-abcdefghi".equals(text(mine, R.id.user_details_user_tv_name)));

        // Enters edit mode again, points server.url at a path that fails, and saves, which must
        // raise the error toast.
        click(bar.getRightButton());
        System.setProperty("server.url", serverUrl + "none/");
        click(bar.getRightButton());
        waitForToast(basic.getString(R.string.dynamic_deal_error));
    }

    @Test
    public void tappingMyAvatarOrBigImageUploadsThePickedPicture() {
        String id = newUser("13800000014", "1", 23.1, 113.3);
        String thumb = self(id).get("thumb").getAsString();
        View mine = openMine("13800000014");

        // The small avatar changes only the thumb and sets no master image; the big image sets
        // master_img_id.
        click(mine.findViewById(R.id.mHeadImg));
        PhotosTest.pickFromCamera(home);
        waitUntil(() -> !thumb.equals(self(id).get("thumb").getAsString()));
        assertFalse(self(id).has("master_img_id"));

        click(mine.findViewById(R.id.user_details_user_iv_headimg));
        PhotosTest.pickFromCamera(home);
        waitUntil(() -> self(id).has("master_img_id"));
    }

    @Test
    public void myLevelShowsTheExperienceRecord() {
        String id = newUser("13800000015", "1", 23.1, 113.3);
        View mine = openMine("13800000015");
        click(mine.findViewById(R.id.user_details_row_level));
        Activity record = next(home);
        // Waits until the record has loaded, shown by the current level ending in LV1.
        waitUntil(() -> text(record, R.id.mCurrentLevel).endsWith("LV1"));

        // 21 experience comes from the three records below, 10 + 1 + 10, and with 79 to go LV2
        // starts at 100.
        assertEquals("当前经验：21", text(record, R.id.mCurrentExperience));
        assertEquals("下一等级：LV2", text(record, R.id.mNextLevel));
        assertEquals("升级还需经验：79", text(record, R.id.mNeedExperience));
        ListView list = record.findViewById(R.id.listview);
        assertEquals(3, list.getCount());
        String[] actions = {"完善资料", "每日登录", "注册"};
        String[] scores = {"+10", "+1", "+10"};
        for (int i = 0; i < 3; i++) {
            assertEquals(actions[i], text(list.getChildAt(i), R.id.mSourceAction));
            assertEquals(scores[i], text(list.getChildAt(i), R.id.mSourceValue));
        }

        click(record.findViewById(R.id.mHowToGetExperience));
        Activity how = next(record);
        assertEquals("如何获得经验", ((TitleBar) how.findViewById(R.id.mTitleBar)).getTitleView().getText().toString());
        // The how-to page lists seven ways to gain experience.
        assertEquals(7, ((ListView) how.findViewById(R.id.listview)).getCount());
    }

    @Test
    public void myFaceValueComesFromVotesOnMyPhotos() {
        String id = newUser("13800000016", "1", 23.1, 113.3);
        postPhoto(id, "p");
        // Takes the first photo of the first object of photo/list, the only photo this user has.
        String photo = call("photo/list", "user_id", id).getAsJsonArray("result").get(0).getAsJsonObject()
                .entrySet().iterator().next().getValue().getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        // One vote of 1 and one of 0 make a face value of 50, shown both on the page and in the
        // row.
        call("encounter/vote", "user_id", newUser("13800000017", "2", 23.1, 113.3), "img_id", photo, "vote", "1");
        call("encounter/vote", "user_id", newUser("13800000018", "2", 23.1, 113.3), "img_id", photo, "vote", "0");
        View mine = openMine("13800000016");
        assertEquals("50", text(mine, R.id.mFacePoints));
        assertEquals("50", label(mine, R.id.userFaceValue));

        click(mine.findViewById(R.id.userFaceValue));
        assertEquals("您当前的颜值：50", text(next(home), R.id.mFacePoints));
    }

    @Test
    public void sharingToWechatReportsThatNothingWasShared() {
        newUser("13800000019", "1", 23.1, 113.3);
        View mine = openMine("13800000019");
        click(mine.findViewById(R.id.user_details_top_share));
        // The top share button only starts ShareActivity; the WeChat row opens it, and it reports
        // that WeChat sharing is unavailable.
        assertEquals(ShareActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(mine.findViewById(R.id.userShareToWechat));
        Activity share = next(home);
        waitUntil(() -> "分享失败：微信分享不可用".equals(text(share, R.id.share_result)));
    }
}
