/*
 * Covers the Message tab's conversation list and the chat screen against the test server. Messages
 * are seeded through call, and serverDown points the app's server.url at a path the server does
 * not know, so pull-to-refresh and send failures can be tested. Each failing request is followed
 * by the same request with the server back, to check that a failure leaves the loaded rows alone.
 * messages opens the tab for a signed-in user; chat starts the chat screen directly with the same
 * extra a conversation row passes.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;
import com.zalrivio.client.model.MessageListEntity;
import com.zalrivio.client.widget.TitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestBase {

    private static final String ME = "13800000041";
    private static final String HER = "13800000042";

    private void send(String from, String to, String content) {
        call("message/send", "fuser_id", from, "user_id", to, "content", content);
    }

    /** Points the app at a path the server does not know, so its requests fail, or back. */
    private void serverDown(boolean down) {
        // Takes effect for requests made after the change, so tests switch it between refresh
        // calls.
        System.setProperty("server.url", serverUrl + (down ? "down/" : ""));
    }

    private static PullToRefreshListView list(Activity activity, int id) {
        return (PullToRefreshListView) activity.findViewById(id);
    }

    /** The list's own rows, without the pull header and footer. */
    private static ListAdapter rows(PullToRefreshListView list) {
        // PullToRefreshListView wraps its adapter in a HeaderViewListAdapter, so unwrapping gives
        // positions that start at the first data row.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static String rowText(PullToRefreshListView list, int position, int id) {
        // Passing the ListView as parent but no recycled view builds a new row from the current
        // data on every call.
        View row = rows(list).getView(position, null, list.getRefreshableView());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment each : manager.getFragments()) {
            // Matches the exact class only, not subclasses, and searches each fragment's children
            // depth first.
            T found = each.getClass() == type ? (T) each : fragment(each.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        // Null when no fragment in the tree has that class.
        return null;
    }

    /** Home's Message tab, signed in as the given user. */
    private Activity messages(String phone) {
        reportLocation(23.1, 113.3);
        signIn(phone);
        Activity home = start(HomeActivity_.class);
        click(home.findViewById(R.id.home_rb_message));
        return home;
    }

    /** The chat with the given user, opened as a conversation row or a profile opens it. */
    private Activity chat(String userId, String nickname) {
        // Only the user id and nickname are set; the screen uses the nickname as its title.
        MessageListEntity entity = new MessageListEntity();
        entity.user_id = userId;
        entity.nickname = nickname;
        Intent intent = new Intent(app(), MessageDetailsActivity_.class);
        intent.putExtra("extra_to_message_details", entity);
        return start(MessageDetailsActivity_.class, intent);
    }

    @Test
    public void theMessageTabListsConversationsAndATapOpensTheChat() {
        String me = newUser(ME, "1", 23.1, 113.3);
        String her = newUser(HER, "2", 23.1, 113.3);
        send(her, me, "明天见");
        Activity home = messages(ME);
        PullToRefreshListView list = list(home, R.id.mMessageList);
        // One message from her gives one conversation row.
        waitUntil(() -> rows(list).getCount() == 1);

        assertEquals("u0042", rowText(list, 0, R.id.item_message_list_user));
        assertEquals("明天见", rowText(list, 0, R.id.item_message_list_content));
        // The row time uses the MM月dd日 pattern for today.
        assertEquals(new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(new Date()),
                rowText(list, 0, R.id.mTime));
        // Position 1, not 0, because the ListView counts the pull header as position 0.
        list.getRefreshableView().performItemClick(null, 1, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageDetailsActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals(her, ((MessageListEntity) chat.getSerializableExtra("extra_to_message_details")).user_id);
    }

    @Test
    public void aRecreatedMessageTabKeepsItsOwnConversationList() {
        newUser(ME, "1", 23.1, 113.3);
        reportLocation(23.1, 113.3);
        signIn(ME);
        // Built through a controller so the same activity can be recreated below.
        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class).setup();
        click(controller.get().findViewById(R.id.home_rb_message));
        // Waits for the first load to end before recreating, so no request is still running.
        waitUntil(() -> !list(controller.get(), R.id.mMessageList).isRefreshing());
        controller.recreate();
        int roots = 0;
        for (Fragment each : controller.get().getFragmentManager().getFragments()) {
            if (each instanceof MessageRootFragment) {
                // Each MessageRootFragment must hold exactly one child, and only one root may
                // exist, so recreation adds no second copy.
                assertEquals(1, each.getChildFragmentManager().getFragments().size());
                roots++;
            }
        }
        assertEquals(1, roots);
    }

    @Test
    public void aFullPageOfConversationsLetsThePullUpLoadTheNext() {
        String me = newUser(ME, "1", 23.1, 113.3);
        // Sixteen users, phones 13900000010 to 13900000025, each send one message; the first page
        // shows the 15 newest.
        for (int i = 10; i < 26; i++) {
            String phone = "139000000" + i;
            register(phone, "password", "secret1", "sex", "2", "interest", "1");
            send(call("user/login", "phone", phone, "password", "secret1").getAsJsonObject("result")
                    .get("id").getAsString(), me, "第" + i + "条");
        }
        Activity home = messages(ME);
        PullToRefreshListView list = list(home, R.id.mMessageList);
        MessageListFragment fragment = fragment(home.getFragmentManager(), MessageListFragment.class);
        waitUntil(() -> rows(list).getCount() == 15);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        serverDown(true);
        // Puts the list into refreshing state without scrolling, so the wait for the end of the
        // refresh has something to wait for.
        list.setRefreshing(false);
        fragment.onPullUpToRefresh(list);
        // The failed pull-up ends the refresh but leaves the 15 rows.
        waitUntil(() -> !list.isRefreshing());
        serverDown(false);
        fragment.onPullUpToRefresh(list);
        waitUntil(() -> rows(list).getCount() == 16);
        // The second page adds the oldest conversation, from i = 10, at index 15.
        assertEquals("第10条", rowText(list, 15, R.id.item_message_list_content));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        serverDown(true);
        list.setRefreshing(false);
        fragment.onPullDownToRefresh(list);
        waitUntil(() -> !list.isRefreshing());
        // A failed pull-down keeps all 16 rows instead of clearing them.
        assertEquals(16, rows(list).getCount());
        serverDown(false);
        fragment.onPullDownToRefresh(list);
        waitUntil(() -> rows(list).getCount() == 15);
        // A successful pull-down reloads just the first page, newest (i = 25) on top.
        assertEquals("第25条", rowText(list, 0, R.id.item_message_list_content));
    }

    @Test
    public void aSentMessageShowsAtOnceThenIsMarkedSentAndReachesTheOtherUser() {
        String me = newUser(ME, "1", 23.1, 113.3);
        String her = newUser(HER, "2", 23.1, 113.3);
        send(me, her, "你好");
        send(her, me, "你好呀");
        reportLocation(23.1, 113.3);
        signIn(ME);
        Activity chat = chat(her, "u0042");
        PullToRefreshListView list = list(chat, R.id.listview);
        // Two earlier messages load, the older one first, so her reply is row 1.
        waitUntil(() -> rows(list).getCount() == 2);
        assertEquals("u0042", ((TitleBar) chat.findViewById(R.id.message_details_title_bar)).getTitleView().getText().toString());
        assertEquals("你好呀", rowText(list, 1, R.id.item_message_content));
        View send = chat.findViewById(R.id.message_input_send);
        // Send stays disabled while the input is empty.
        assertFalse(send.isEnabled());

        EditText input = chat.findViewById(R.id.message_input_content);
        input.setText("周末有空吗");
        assertTrue(send.isEnabled());
        send.performClick();
        // The new message appears as row 2 at once, with its sending mark showing before the
        // server answers.
        View row = rows(list).getView(2, null, list.getRefreshableView());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_message_sending).getVisibility());
        // The input is cleared when the send succeeds, which marks the end of the request.
        waitUntil(() -> input.getText().length() == 0);
        row = rows(list).getView(2, null, list.getRefreshableView());
        assertEquals(View.GONE, row.findViewById(R.id.item_message_sending).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_message_fail).getVisibility());
        JsonArray talk = call("message/details", "user_id", her, "to_user_id", me).getAsJsonArray("result");
        // On the server the same message is the third in the thread, sent by the signed-in user.
        assertEquals("周末有空吗", talk.get(2).getAsJsonObject().get("content").getAsString());
        assertEquals(me, talk.get(2).getAsJsonObject().get("fuser_id").getAsString());
    }

    @Test
    public void aFailedSendIsMarkedAndKeepsTheText() {
        newUser(ME, "1", 23.1, 113.3);
        reportLocation(23.1, 113.3);
        signIn(ME);
        // A user id that the test never created, so every send to it fails.
        Activity chat = chat("99999", "gone");
        PullToRefreshListView list = list(chat, R.id.listview);
        EditText input = chat.findViewById(R.id.message_input_content);
        input.setText("在吗");
        chat.findViewById(R.id.message_input_send).performClick();
        input.setText("还在吗");
        chat.findViewById(R.id.message_input_send).performClick();

        // Both attempts end marked failed, in the order they were sent.
        waitUntil(() -> rows(list).getView(0, null, list.getRefreshableView()).findViewById(R.id.item_message_fail)
                .getVisibility() == View.VISIBLE && rows(list).getView(1, null, list.getRefreshableView())
                .findViewById(R.id.item_message_fail).getVisibility() == View.VISIBLE);
        // The input still holds the last text, as a failed send does not clear it.
        assertEquals("还在吗", input.getText().toString());
    }

    @Test
    public void pullingTheChatDownPutsTheOlderPageOnTop() {
        String me = newUser(ME, "1", 23.1, 113.3);
        String her = newUser(HER, "2", 23.1, 113.3);
        // Twenty messages, i from 10 to 29, sent oldest first.
        for (int i = 10; i < 30; i++) {
            send(her, me, "第" + i + "条");
        }
        reportLocation(23.1, 113.3);
        signIn(ME);
        // a reply that is no list (here the filter's object) shows no rows
        System.setProperty("server.url", serverUrl + "filter?");
        Activity odd = chat(her, "u0042");
        // The list is disabled when the reply holds no list, and no rows show.
        waitUntil(() -> list(odd, R.id.listview).getMode() == PullToRefreshBase.Mode.DISABLED);
        assertEquals(0, rows(list(odd, R.id.listview)).getCount());
        serverDown(false);
        MessageDetailsActivity chat = (MessageDetailsActivity) chat(her, "u0042");
        PullToRefreshListView list = list(chat, R.id.listview);
        waitUntil(() -> rows(list).getCount() == 15);
        // The chat's first page holds the 15 newest messages, i = 15 to 29, oldest on top.
        assertEquals("第15条", rowText(list, 0, R.id.item_message_content));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        serverDown(true);
        list.setRefreshing(false);
        chat.onPullDownToRefresh(list);
        // The failed pull-down ends the refresh and keeps the 15 rows.
        waitUntil(() -> !list.isRefreshing());
        serverDown(false);
        chat.onPullDownToRefresh(list);
        waitUntil(() -> rows(list).getCount() == 20);
        // The five older messages are put on top, so the 20 rows run from i = 10 to 29 in order.
        assertEquals("第10条", rowText(list, 0, R.id.item_message_content));
        assertEquals("第29条", rowText(list, 19, R.id.item_message_content));
        // Fewer than a full page came back, so pulling down is disabled.
        assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());
    }

    @Test
    public void theChatsTitleButtonReportsTheUserForAChosenReason() {
        newUser(ME, "1", 23.1, 113.3);
        String her = newUser(HER, "2", 23.1, 113.3);
        reportLocation(23.1, 113.3);
        signIn(ME);
        Activity chat = chat(her, "u0042");
        click(((TitleBar) chat.findViewById(R.id.message_details_title_bar)).getRightButton());

        // Item 1 of the reason dialog sends the report; the toast is the server's answer.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForToast("举报成功，我们会尽快处理");
    }

    @Test
    public void sayHelloOnAProfileGreetsThatUser() {
        String me = newUser(ME, "1", 23.1, 113.3);
        String her = newUser(HER, "2", 23.1, 113.3);
        reportLocation(23.1, 113.3);
        signIn(ME);
        Intent intent = new Intent(app(), UserDetailsActivity.class);
        intent.putExtra("extra_to_user_details_title", "u0042");
        intent.putExtra("extra_to_user_details", her);
        Activity profile = start(UserDetailsActivity.class, intent);
        View hello = profile.findViewById(R.id.user_details_bottom_say_hello);
        // The bottom bar shows once the profile has loaded; before that the hello button is not
        // used.
        waitUntil(() -> profile.findViewById(R.id.user_details_bottom_layout).getVisibility() == View.VISIBLE);
        click(hello);

        waitForToast("打招呼成功");
        JsonArray list = call("message/list", "user_id", her).getAsJsonArray("result");
        assertEquals(me, list.get(0).getAsJsonObject().get("user_id").getAsString());
        // The greeting is a fixed text with the sender's nickname, u0041, filled in.
        assertEquals("你好，我是u0041，很高兴认识你！", list.get(0).getAsJsonObject().get("content").getAsString());
    }
}
