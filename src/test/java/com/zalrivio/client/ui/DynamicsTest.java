/*
 * Exercises the Message tab's two lists against the test server: the dynamic list of what other
 * users did to the signed-in user, and the date list of invitations with per-row action buttons.
 * Each test seeds users and actions through call, opens Home on the chosen sub-tab through tab,
 * and waits for the adapter to reach the expected row count. It then checks the rendered rows and,
 * after button clicks, the signs the server recorded. tab signs in, so the users it names must be
 * created before it runs.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;
import com.zalrivio.client.model.MessageListEntity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DynamicsTest extends AppTestBase {

    /**
     * Signs in through tab; the expected nicknames follow the phone's last four digits, so this
     * user is seen as u0051 and HIM as u0052.
     */
    private static final String ME = "13800000051";
    private static final String HIM = "13800000052";

    /** Home's Message tab, then the given sub-tab, signed in as the given user. */
    private Activity tab(String phone, int tab) {
        reportLocation(23.1, 113.3);
        signIn(phone);
        Activity home = start(HomeActivity_.class);
        click(home.findViewById(R.id.home_rb_message));
        click(home.findViewById(tab));
        return home;
    }

    private static ListAdapter rows(Activity home, int id) {
        PullToRefreshListView list = home.findViewById(id);
        // PullToRefreshListView wraps its ListView adapter in a HeaderViewListAdapter for the pull
        // header and footer, so unwrapping gives positions that start at the first data row.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static View row(Activity home, int position) {
        // No recycled view is passed, so every call builds a new row from the adapter's current
        // data; tests fetch rows again after a click to see the change.
        return rows(home, R.id.date_dynamic_listview).getView(position, null, null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The signs the user's invitations carry on the server, newest first. */
    private String signs(String userId) {
        StringBuilder signs = new StringBuilder();
        // Joins the sign of each server entry with commas, keeping the server's newest-first
        // order; an empty result gives an empty string.
        for (JsonElement each : call("date/dynamic", "user_id", userId).getAsJsonArray("result")) {
            signs.append(signs.length() == 0 ? "" : ",").append(each.getAsJsonObject().get("sign").getAsString());
        }
        return signs.toString();
    }

    /** An invitation with one rose (2 gold) from one user to another. */
    private void invite(String from, String to) {
        // The rose is paid by the sender, so tests fund the sender first, through giveGold or
        // score/exchange.
        call("date/invite", "user_id", from, "fuser_id", to, "type", "1", "present_id", "1",
                "present_num", "1", "content", "1", "expire", "2", "location", "113.3,23.1");
    }

    private String firstInvitation(String userId) {
        // Takes the newest entry's id, so it must be read right after the invitation it targets
        // and before another one is sent.
        return call("date/dynamic", "user_id", userId).getAsJsonArray("result").get(0)
                .getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void theDynamicTabListsWhatOthersDidNewestFirst() {
        String me = newUser(ME, "1", 23.1, 113.3);
        String him = newUser(HIM, "2", 23.1, 113.3);
        String her = newUser("13800000053", "2", 23.1, 113.3);
        // The praise is sent before the hello, so in newest-first order the hello is row 0 and the
        // praise row 1.
        call("user/praise", "user_id", him, "to_user_id", me);
        call("message/hello", "fuser_id", her, "user_id", me);
        Activity home = tab(ME, R.id.message_top_rb_dynamic);
        waitUntil(() -> rows(home, R.id.listview).getCount() == 2);

        View first = rows(home, R.id.listview).getView(0, null, null);
        assertEquals("u0053向你打招呼", text(first, R.id.item_dynamic_content));
        // Only the first ten characters are compared, the yyyy-MM-dd part, against today's date in
        // the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()),
                text(first, R.id.item_dynamic_time).substring(0, 10));
        assertEquals("u0052赞了你", text(rows(home, R.id.listview).getView(1, null, null), R.id.item_dynamic_content));
        // Two rows are less than a full page, so the list offers only pull-down refresh.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ((PullToRefreshListView) home.findViewById(R.id.listview)).getMode());
    }

    @Test
    public void aFullPageOfDynamicsLetsTheListPullUpForMore() {
        String me = newUser(ME, "1", 23.1, 113.3);
        String her = newUser("13800000053", "2", 23.1, 113.3);
        // Sixteen hellos are one more than the 15-row first page, so the list shows 15 and enables
        // pulling up as well (mode BOTH).
        for (int i = 0; i < 16; i++) {
            call("message/hello", "fuser_id", her, "user_id", me);
        }
        Activity home = tab(ME, R.id.message_top_rb_dynamic);
        waitUntil(() -> rows(home, R.id.listview).getCount() == 15);
        assertEquals(PullToRefreshBase.Mode.BOTH, ((PullToRefreshListView) home.findViewById(R.id.listview)).getMode());
    }

    @Test
    public void theInvitedUserAcceptsOneInvitationAndIgnoresAnother() {
        String me = newUser(ME, "1", 23.1, 113.3);
        String him = newUser(HIM, "2", 23.1, 113.3);
        giveGold(him);
        invite(him, me);
        invite(him, me);
        Activity home = tab(ME, R.id.message_top_rb_date);
        // Both invitations come from him; row 0 is the one sent second.
        waitUntil(() -> rows(home, R.id.date_dynamic_listview).getCount() == 2);
        View row = row(home, 0);
        assertEquals("u0052", text(row, R.id.item_date_dynamic_name));
        assertEquals("接受", text(row, R.id.item_date_dynamic_btn_left));
        assertEquals("忽略", text(row, R.id.item_date_dynamic_btn_right));

        // Each click waits for its toast, so the server has answered the accept before the ignore
        // on row 1 is sent.
        row.findViewById(R.id.item_date_dynamic_btn_left).performClick();
        waitForToast("已接受邀约");
        row(home, 1).findViewById(R.id.item_date_dynamic_btn_right).performClick();
        waitForToast("已忽略");

        // Fresh rows show the accepted invitation's new content and its hidden accept button, and
        // the ignored row's hidden ignore button.
        assertEquals("已接受对方的邀约", text(row(home, 0), R.id.item_date_dynamic_content));
        assertEquals(View.GONE, row(home, 0).findViewById(R.id.item_date_dynamic_btn_left).getVisibility());
        assertEquals(View.GONE, row(home, 1).findViewById(R.id.item_date_dynamic_btn_right).getVisibility());
        // The first value in each string belongs to the newest invitation, the one accepted on row
        // 0; the invitee's and the inviter's sides record different signs.
        assertEquals("11,12", signs(me));
        assertEquals("21,22", signs(him));
    }

    @Test
    public void theInviterCancelsInvitesAgainAndChats() {
        String me = newUser(ME, "1", 23.1, 113.3);
        String her = newUser(HIM, "2", 23.1, 113.3);
        giveGold(me);
        invite(me, her);
        // The first invitation is dealt with before the second is sent, so firstInvitation picks
        // the right one; 11 is the sign the accept click produced in the previous test.
        call("date/deal", "user_id", her, "dynamic_id", firstInvitation(her), "sign", "11");
        invite(me, her);
        call("date/deal", "user_id", her, "dynamic_id", firstInvitation(her), "sign", "12");
        invite(me, her);
        // Three invitations in three states, newest first: still open, dealt with 12, dealt with
        // 11; each gets its own right-button label.
        Activity home = tab(ME, R.id.message_top_rb_date);
        waitUntil(() -> rows(home, R.id.date_dynamic_listview).getCount() == 3);
        assertEquals("取消邀约", text(row(home, 0), R.id.item_date_dynamic_btn_right));
        assertEquals("再约一次", text(row(home, 1), R.id.item_date_dynamic_btn_right));
        assertEquals("聊天", text(row(home, 2), R.id.item_date_dynamic_btn_right));

        // Cancelling row 0, then inviting again from row 1, which sends a fourth invitation.
        row(home, 0).findViewById(R.id.item_date_dynamic_btn_right).performClick();
        waitForToast("已取消邀约");
        row(home, 1).findViewById(R.id.item_date_dynamic_btn_right).performClick();
        waitForToast("已再次邀约");
        assertEquals(View.GONE, row(home, 0).findViewById(R.id.item_date_dynamic_btn_right).getVisibility());
        // substring(3) drops the newest two-digit sign and its comma, the one from the new
        // invitation: a string like AB,25,25,21 becomes 25,25,21.
        assertEquals("25,25,21", signs(me).substring(3));
        assertEquals("10,12,12,11", signs(her));
        // Eight gold fewer equals four 2-gold invitations: three from invite and one from the
        // again button.
        assertEquals(60 - 8, call("user/self", "user_id", me).getAsJsonObject("result").get("gold").getAsInt());

        row(home, 2).findViewById(R.id.item_date_dynamic_btn_right).performClick();
        // The chat button starts the chat screen with a MessageListEntity naming the other user.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageDetailsActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals(her, ((MessageListEntity) chat.getSerializableExtra("extra_to_message_details")).user_id);
    }

    @Test
    public void invitingAgainWithoutGoldSendsToRecharge() {
        String me = newUser(ME, "1", 23.1, 113.3);
        String her = newUser(HIM, "2", 23.1, 113.3);
        // The test relies on this exchange leaving too little gold for a second invitation.
        call("score/exchange", "user_id", me, "score", "20");
        invite(me, her);
        call("date/deal", "user_id", her, "dynamic_id", firstInvitation(her), "sign", "12");
        Activity home = tab(ME, R.id.message_top_rb_date);
        waitUntil(() -> rows(home, R.id.date_dynamic_listview).getCount() == 1);

        // The only row was dealt with 12, so its right button is the again button, which fails for
        // lack of gold.
        row(home, 0).findViewById(R.id.item_date_dynamic_btn_right).performClick();
        waitForToast("智豆不足，请先充值");
        assertEquals(RechargeActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The refused attempt leaves no new sign on either side.
        assertEquals("22", signs(me));
        assertEquals("12", signs(her));
    }
}
