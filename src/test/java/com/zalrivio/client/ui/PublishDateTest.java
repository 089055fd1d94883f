/*
 * Drives the date-publishing form: publishing from the home plus button, inviting a near user,
 * which costs gold or leads to recharge, and paging the present grid. home(boolean) must run
 * first, since it fills the me and home fields that the tests and inviteTheNearestUser read.
 * pickContent and pickPresent work the form's content overlay and the separate present grid
 * activity. The last test restarts the stub server over its own data directory to have twenty
 * presents to page through.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;
import com.zalrivio.client.widget.TitleBar;
import com.zalrivio.server.StubServer;

import org.junit.Test;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static com.zalrivio.client.ui.NearUsersTest.dialogSays;
import static com.zalrivio.client.ui.NearUsersTest.frame;
import static com.zalrivio.client.ui.NearUsersTest.press;
import static com.zalrivio.client.ui.NearUsersTest.row;
import static com.zalrivio.client.ui.NearUsersTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PublishDateTest extends AppTestBase {

    /**
     * Set by home(boolean) together with me; every test calls that first.
     */
    private String me;
    private Activity home;

    /** Me, a man at (23.1, 113.3) with 60 gold if rich, signed in at home. */
    private void home(boolean rich) {
        me = newUser("13800000000", "1", 23.1, 113.3);
        if (rich) {
            giveGold(me);
        }
        // Reports the same point the user was created at.
        reportLocation(23.1, 113.3);
        signIn("13800000000");
        home = start(HomeActivity_.class);
    }

    private static TitleBar title(Activity publish) {
        return publish.findViewById(R.id.publish_date_title);
    }

    /** Picks a date content in the overlay the form opens with. */
    private static void pickContent(Activity publish, int position) {
        GridView grid = publish.findViewById(R.id.publish_date_content);
        // frame runs before the click so the grid has children and again after it so the overlay's
        // change is applied.
        frame();
        grid.performItemClick(grid.getChildAt(position), position, position);
        frame();
    }

    /** Opens the present grid from the form and taps a present in it. */
    private void pickPresent(Activity publish, int position) {
        click(publish.findViewById(R.id.publish_date_present_img));
        Activity presents = next(publish);
        GridView grid = ((PullToRefreshGridView) presents.findViewById(R.id.present_gridview)).getRefreshableView();
        waitUntil(() -> grid.getCount() > position);
        // Scrolls the position into view, then turns it into a child index by subtracting the
        // first visible position; position 2 with nothing scrolled is child 2.
        grid.setSelection(position);
        frame();
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        // Tapping a present closes the grid at once.
        assertTrue(presents.isFinishing());
    }

    @Test
    public void plusPublishesTheDateOfTheForm() {
        home(false);
        click(home.findViewById(R.id.home_plus));
        Activity publish = next(home);
        // The form opens with the content overlay; picking item 1 hides it, fills the content and
        // retitles the form.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.mDateContentParent).getVisibility());
        assertEquals("选择约会内容", title(publish).getTitleView().getText().toString());
        pickContent(publish, 1);
        assertEquals(View.GONE, publish.findViewById(R.id.mDateContentParent).getVisibility());
        assertEquals("看电影", text(publish, R.id.publishContent));
        assertEquals("发布约会", title(publish).getTitleView().getText().toString());

        click(publish.findViewById(R.id.publish_date_expire_type_today));
        click(publish.findViewById(R.id.publish_date_pay_type_me));
        ((TextView) publish.findViewById(R.id.publish_date_directions)).setText("周末一起看电影");
        // Pressing add before a present is picked leaves the form unsubmittable; submitting keeps
        // it open with a toast asking for a present.
        click(publish.findViewById(R.id.publish_date_present_add));
        click(title(publish).getRightButton());
        // no present yet: the form stays and says so
        assertFalse(publish.isFinishing());
        waitForToast("请选择礼物");

        pickPresent(publish, 2);
        assertEquals("巧克力", text(publish, R.id.publish_date_present_name));
        // The price shows unit price × count. Reduce at a count of 1 keeps it at 1, and add then
        // makes it 2.
        assertEquals("10金币 × 1", text(publish, R.id.publish_date_present_price));
        click(publish.findViewById(R.id.publish_date_present_reduce));
        assertEquals("1", text(publish, R.id.publish_date_present_number));
        click(publish.findViewById(R.id.publish_date_present_add));
        assertEquals("10金币 × 2", text(publish, R.id.publish_date_present_price));
        click(title(publish).getRightButton());

        waitUntil(publish::isFinishing);
        JsonObject date = call("date/list", "user_id", me).getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals("看电影", date.get("content").getAsString());
        // Expires today and the me pay option is saved as type 2.
        assertEquals("今天", date.get("expire").getAsString());
        assertEquals(2, date.get("type").getAsInt());
        assertEquals("周末一起看电影", date.get("desc").getAsString());
        assertEquals("巧克力", date.get("present").getAsString());
        assertEquals(2, date.get("present_num").getAsInt());
    }

    /** From the first near user's invite button: a content, a rose, and OK on the cost. */
    private Activity inviteTheNearestUser() {
        RecyclerView list = home.findViewById(R.id.mNearUserList);
        // Waits for two items in the near list before tapping the first row's sign-up button.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        click(row(list, 0).findViewById(R.id.mSignup));
        Activity publish = next(home);
        assertEquals("邀约", title(publish).getRightButton().getText().toString());
        pickContent(publish, 0);
        pickPresent(publish, 0);
        click(title(publish).getRightButton());
        // The form closes once the cost is confirmed, whether or not the gold suffices; the
        // callers check the outcome.
        waitUntil(dialogSays("邀约对方需要花费2金币，确定邀约吗？"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(publish.isFinishing());
        return publish;
    }

    @Test
    public void anInviteFromANearUserSendsTheDateWithItsPresent() {
        String she = newUser("13900000010", "2", 23.11, 113.3);
        home(true);
        inviteTheNearestUser();

        waitForToast("邀约已发出");
        JsonObject invite = call("date/dynamic", "user_id", she).getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals(me, invite.get("user_id").getAsString());
        assertEquals("玫瑰", invite.get("present").getAsString());
        assertEquals("吃饭", invite.get("content").getAsString());
        // 60 gold less the invite's 2 leaves 58.
        assertEquals(58, call("user/self", "user_id", me).getAsJsonObject("result").get("gold").getAsInt());
    }

    @Test
    public void anInviteWithoutGoldGoesToRecharge() {
        newUser("13900000010", "2", 23.11, 113.3);
        home(false);
        inviteTheNearestUser();

        // Without gold the invite is refused with a toast and the recharge screen is started.
        waitForToast("智豆不足，请先充值");
        assertEquals(RechargeActivity.class.getName(), started(home));
    }

    @Test
    public void presentsPullUpForTheNextPage() throws Exception {
        // Copies the stub's other data files and writes twenty presents, priced 1 to 20, as
        // presents.json.
        Path data = Files.createTempDirectory("presents");
        for (String name : new String[]{"recharge.json", "levels.json", "contents.json", "filter.json"}) {
            Files.copy(Paths.get("stubs/server/data", name), data.resolve(name));
        }
        StringBuilder presents = new StringBuilder("[");
        for (int i = 1; i <= 20; i++) {
            presents.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"surname\":\"礼物")
                    .append(i).append("\",\"price\":").append(i).append(",\"imgurl\":\"/p.png\"}");
        }
        Files.write(data.resolve("presents.json"), presents.append("]").toString().getBytes(StandardCharsets.UTF_8));
        Activity publish = start(PublishDateActivity_.class);
        // With the server stopped the grid loads nothing, and OK on it picks nothing and keeps it
        // open.
        server.stop();
        click(publish.findViewById(R.id.publish_date_present_img));
        Activity empty = next(publish);
        // nothing loaded: OK picks nothing
        click(((TitleBar) empty.findViewById(R.id.present_title_bar)).getRightButton());
        assertFalse(empty.isFinishing());
        // The data property is set only around the start call. The new server takes a fresh port,
        // so serverUrl and its property are rebuilt.
        System.setProperty("server.data", data.toString());
        server = StubServer.start(0);
        System.clearProperty("server.data");
        serverUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort() + "/";
        System.setProperty("server.url", serverUrl);

        click(publish.findViewById(R.id.publish_date_present_img));
        Activity grid = next(publish);
        PullToRefreshGridView view = grid.findViewById(R.id.present_gridview);
        // The first page holds 15 of the 20 presents, and mode BOTH allows a pull-up for more.
        waitUntil(() -> view.getRefreshableView().getCount() == 15);
        assertEquals(PullToRefreshBase.Mode.BOTH, view.getMode());
        // a failed pull-up ends, and the next one asks for the same page
        System.setProperty("server.url", serverUrl + "down/");
        NearDatesTest.pullUp(view, view.getRefreshableView());
        waitUntil(() -> !view.isRefreshing());
        System.setProperty("server.url", serverUrl);
        NearDatesTest.pullUp(view, view.getRefreshableView());
        waitUntil(() -> view.getRefreshableView().getCount() == 20);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, view.getMode());
    }
}
