/*
 * Tests that server-side activity reaches a signed-in user's screens: the message tab badge, the
 * conversation list, an open chat and the message screen's sub-tab badges. Each test first creates
 * both users on the server with newUser, then signs in through login(). login() walks the launcher
 * and login screens and builds Home from the intent that login started. The other user then acts
 * through direct server calls, and the test polls the screens with waitUntil until the expected
 * badge or row appears.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;
import com.zalrivio.client.model.MessageDetailsEntity;
import com.zalrivio.client.model.MessageListEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    private static final String ME = "13800000061";

    /** Whether the badge button draws its red dot. */
    private static boolean dot(Activity activity, int id) {
        // The button is drawn into a bare Canvas so Robolectric's shadow records each draw call;
        // any recorded circle counts as the dot, so this only works while nothing else on the
        // button is drawn as a circle.
        Canvas canvas = new Canvas();
        activity.findViewById(id).draw(canvas);
        return shadowOf(canvas).getCirclePaintHistoryCount() > 0;
    }

    private static ListAdapter conversations(Activity home) {
        PullToRefreshListView list = home.findViewById(R.id.mMessageList);
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter for its header
        // views, so unwrapping it makes getCount and getItem cover conversation rows only.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Logs in from the launcher, which sends the push channel id, and returns Home's controller. */
    private ActivityController<HomeActivity_> login() {
        reportLocation(23.1, 113.3);
        GuideActivity guide = start(GuideActivity.class);
        click(guide.findViewById(R.id.guide_login));
        Activity login = next(guide);
        ((EditText) login.findViewById(R.id.edit_login_user)).setText(ME);
        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText("secret1");
        click(login.findViewById(R.id.login_activity_login_button));
        // Login answers asynchronously, and Home must not be built until the login screen has
        // finished and started its successor.
        waitUntil(login::isFinishing);
        // Home is built from the very intent login started, so it gets whatever extras login put
        // there; setup() takes it through create, start and resume.
        return Robolectric.buildActivity(HomeActivity_.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    @Test
    public void aMessageLightsTheMessageTabAndReloadsTheConversationsAlsoAfterAPause() throws Exception {
        String me = newUser(ME, "1", 23.1, 113.3);
        String her = newUser("13800000062", "2", 23.1, 113.3);
        ActivityController<HomeActivity_> controller = login();
        Activity home = controller.get();
        // Opening the message tab and then switching to near leaves Home on another tab, so the
        // news that follows has to show up as the message tab's badge.
        click(home.findViewById(R.id.home_rb_message));
        click(home.findViewById(R.id.home_rb_near));
        waitForRequests();
        assertFalse(dot(home, R.id.home_rb_message));

        call("user/praise", "user_id", her, "to_user_id", me);
        call("message/send", "fuser_id", her, "user_id", me, "content", "在吗");
        // A single message from one sender should yield exactly one conversation row, and the
        // badge and the reload are awaited together.
        waitUntil(() -> dot(home, R.id.home_rb_message) && conversations(home).getCount() == 1);
        click(home.findViewById(R.id.home_rb_message));
        // reading lowers the unread counts, which is no news: the dot stays off past the next poll
        long polled = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > polled);
        assertFalse(dot(home, R.id.home_rb_message));

        // Pausing and resuming shows that updates still arrive after the screen has left and
        // regained the foreground.
        controller.pause().resume();
        call("message/send", "fuser_id", her, "user_id", me, "content", "晚上一起吃饭");
        waitUntil(() -> dot(home, R.id.home_rb_message));
        // A second message from the same sender replaces the content of the existing row rather
        // than adding a row, which the count check below confirms.
        waitUntil(() -> "晚上一起吃饭".equals(((MessageListEntity) conversations(home).getItem(0)).content));
        assertEquals(1, conversations(home).getCount());
    }

    @Test
    public void anOpenChatShowsEachNewMessageOnce() throws Exception {
        String me = newUser(ME, "1", 23.1, 113.3);
        String her = newUser("13800000062", "2", 23.1, 113.3);
        // Only the signed-in session matters here; the Home screen that login builds is never
        // used.
        login();
        // The chat opens directly with an entity that carries only the other user's id, passed
        // under the extra key that the chat screen reads.
        MessageListEntity entity = new MessageListEntity();
        entity.user_id = her;
        Activity chat = start(MessageDetailsActivity_.class,
                new Intent(app(), MessageDetailsActivity_.class).putExtra("extra_to_message_details", entity));
        PullToRefreshListView list = chat.findViewById(R.id.listview);
        ListAdapter rows = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        waitForRequests();

        call("message/send", "fuser_id", her, "user_id", me, "content", "在吗");
        waitUntil(() -> rows.getCount() > 0);
        call("message/send", "fuser_id", her, "user_id", me, "content", "晚上一起吃饭");
        waitUntil(() -> rows.getCount() > 1);
        // Each message is awaited before the next one is sent, so an exact count of 2 shows that
        // neither message was added twice.
        assertEquals(2, rows.getCount());
        assertEquals("晚上一起吃饭", ((MessageDetailsEntity) rows.getItem(1)).content);
    }

    @Test
    public void eachCountLightsItsOwnSubTabUntilThatTabIsChosen() {
        String me = newUser(ME, "1", 23.1, 113.3);
        String her = newUser("13800000062", "2", 23.1, 113.3);
        Activity home = login().get();
        click(home.findViewById(R.id.home_rb_message));

        // A praise should light only the dynamic sub-tab; the other two sub-tabs are checked to
        // stay dark.
        call("user/praise", "user_id", her, "to_user_id", me);
        waitUntil(() -> dot(home, R.id.message_top_rb_dynamic));
        assertFalse(dot(home, R.id.message_top_rb_msg));
        assertFalse(dot(home, R.id.message_top_rb_date));
        click(home.findViewById(R.id.message_top_rb_dynamic));
        assertFalse(dot(home, R.id.message_top_rb_dynamic));
        // Choosing the sub-tab clears that sub-tab's dot only; the bottom message tab keeps its
        // dot.
        assertTrue(dot(home, R.id.home_rb_message));
    }
}
