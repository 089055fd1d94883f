/*
 * Checks the Near tab's date list: dates sorted by distance for me as a man, paging by pull-up,
 * signing up for a date with gold, and the chat an accepted sign-up opens. Each test creates users
 * and dates on the server with users and publish before datesTab signs me in, so the list's first
 * load already sees them. The static helpers item, itemText and pullUp work on any pull-to-refresh
 * list and are also used from NearUsersTest; they rely on frame from there to let layout run
 * between steps.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;
import com.zalrivio.client.model.MessageListEntity;

import org.junit.Test;

import static com.zalrivio.client.ui.NearUsersTest.dialogSays;
import static com.zalrivio.client.ui.NearUsersTest.frame;
import static com.zalrivio.client.ui.NearUsersTest.press;
import static com.zalrivio.client.ui.NearUsersTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NearDatesTest extends AppTestBase {

    /**
     * me and she are set by users; home and view are set by datesTab and read by the tests' later
     * steps.
     */
    private String me;
    private String she;
    private Activity home;
    private PullToRefreshListView view;

    /** Me, a man at (23.1, 113.3), signed in on the Near tab's date list. */
    private ListView datesTab() {
        // The location is reported before sign-in and before the home screen starts, so the list
        // is loaded from (23.1, 113.3).
        reportLocation(23.1, 113.3);
        signIn("13800000000");
        home = start(HomeActivity_.class);
        click(home.findViewById(R.id.near_root_near_date));
        view = home.findViewById(R.id.mNearDateList);
        // Returns the inner ListView, while view keeps the pull-to-refresh wrapper for its mode,
        // refreshing state and touch events.
        return view.getRefreshableView();
    }

    private void users() {
        me = newUser("13800000000", "1", 23.1, 113.3);
        she = newUser("13900000010", "2", 23.2, 113.3);
    }

    /** A date of the user's, 1.1 km per step north of me, asking for num of the present. */
    private String publish(String userId, int step, String presentId, int num) {
        // The location is longitude first; each step adds 0.01 degrees of latitude, about 1.11 km,
        // so step 1 shows as 1.1km and step 17 as 18.9km.
        call("date/publish", "user_id", userId, "type", "1", "present_id", presentId, "present_num", "" + num,
                "content", "1", "expire_type", "1", "location", "113.3," + (23.1 + 0.01 * step));
        // Takes the first entry of the user's date list, so the id is meaningful where the user
        // has one date, as in the accepted sign-up test.
        return call("date/list", "user_id", userId).getAsJsonArray("result").get(0)
                .getAsJsonObject().get("id").getAsString();
    }

    /** The view of the list's item (the pull header comes first). */
    static View item(ListView list, int position) {
        // Position 0 is adapter index 1 because the header comes first; selecting it gets the row
        // laid out once frame runs.
        list.setSelection(position + 1);
        frame();
        // Turns the adapter index into a child index: index 17 with first visible position 10 is
        // child 7.
        return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
    }

    static String itemText(ListView list, int position, int id) {
        return ((TextView) item(list, position).findViewById(id)).getText().toString();
    }

    /** Scrolls to the end, then drags the list up as a finger does, and lets go. */
    static void pullUp(PullToRefreshBase<?> view, AbsListView list) {
        // Selecting the second-to-last entry, then scrolling by twice the view's height, leaves
        // the list at its end before the drag starts.
        list.setSelection(list.getCount() - 2);
        frame();
        list.scrollListBy(view.getHeight() * 2);
        frame();
        int x = view.getWidth() / 2;
        int y = view.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        // Sixteen events 20 ms and 20 px apart: DOWN at d = 0, MOVE from 20 to 280, UP at 300,
        // moving the finger 300 px up from 10 px above the bottom edge with one shared down time
        // t.
        for (int d = 0; d <= 300; d += 20) {
            int action = d == 0 ? MotionEvent.ACTION_DOWN : d == 300 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + d, action, x, y - d, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void datesTabListsDatesOfMyInterestNearestFirstAndPullUpLoadsMore() {
        users();
        // Published farthest first, so the order on screen must come from distance, not publishing
        // order.
        for (int i = 17; i >= 1; i--) {
            publish(she, i, "3", 2);
        }
        // A man's date at my own spot would be nearest of all, yet the counts below leave it out.
        publish(newUser("13900000099", "1", 23.1, 113.3), 0, "1", 1);
        ListView list = datesTab();
        // 15 dates on the first page plus 2 for the views the pull list wraps around its items.
        waitUntil(() -> list.getAdapter().getCount() == 15 + 2);

        assertEquals("u0010", itemText(list, 0, R.id.mNickName));
        assertEquals("1.1km", itemText(list, 0, R.id.mDist));
        assertEquals("求礼物", itemText(list, 0, R.id.mPresentType));
        assertEquals("巧克力x2", itemText(list, 0, R.id.mPresentNameAndNum));
        assertEquals("报名", itemText(list, 0, R.id.mSignup));
        // BOTH keeps pull-up available while more pages may follow.
        assertEquals(PullToRefreshBase.Mode.BOTH, view.getMode());
        // a pull-up that fails ends and says so, and the next one asks for the same page again
        System.setProperty("server.url", serverUrl + "down/");
        pullUp(view, list);
        // The failed load must end the refreshing state before its error toast is checked.
        waitUntil(() -> !view.isRefreshing());
        waitForToast(home.getString(R.string.dynamic_deal_error));
        // Restores the URL; frame lets the list settle before the second gesture.
        System.setProperty("server.url", serverUrl);
        frame();
        pullUp(view, list);
        // 17 + 2 shows the retry fetched the missing page of 2; asking for the page after it would
        // have added nothing.
        waitUntil(() -> list.getAdapter().getCount() == 17 + 2);
        // Item 16 is the step-17 date: 17 × 1.11 km ≈ 18.9 km.
        assertEquals("18.9km", itemText(list, 16, R.id.mDist));
        // A page shorter than 15 ends paging, leaving only pull-down.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, view.getMode());
    }

    @Test
    public void signingUpTakesTheGoldAndWithoutItOffersARecharge() {
        users();
        publish(she, 1, "3", 2);
        ListView list = datesTab();
        waitUntil(() -> list.getAdapter().getCount() == 3);

        // Without gold the confirmation leads to the recharge toast and dialog; accepting it
        // starts RechargeActivity and the button keeps its text.
        click(item(list, 0).findViewById(R.id.mSignup));
        waitUntil(dialogSays("报名该约会需要花费20金币，确定报名吗？"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast("智豆不足，请先充值");
        waitUntil(dialogSays("您的金币不足，请先充值"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RechargeActivity.class.getName(), started(home));
        assertEquals("报名", itemText(list, 0, R.id.mSignup));

        // giveGold leaves me 60 gold, as the 40 left after the 20-gold sign-up below shows.
        giveGold(me);
        click(item(list, 0).findViewById(R.id.mSignup));
        waitUntil(dialogSays("报名该约会需要花费20金币，确定报名吗？"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "待同意".equals(itemText(list, 0, R.id.mSignup)));
        assertEquals(40, call("user/self", "user_id", me).getAsJsonObject("result").get("gold").getAsInt());
    }

    @Test
    public void anAcceptedSignUpOpensTheChatWithTheDatesOwner() {
        users();
        String date = publish(she, 1, "1", 1);
        giveGold(me);
        call("date/enroll", "user_id", me, "date_id", date);
        String signup = call("date/dynamic", "user_id", she).getAsJsonArray("result").get(0)
                .getAsJsonObject().get("id").getAsString();
        call("date/deal", "user_id", she, "dynamic_id", signup, "sign", "11");
        ListView list = datesTab();
        waitUntil(() -> list.getAdapter().getCount() == 3);

        assertEquals("聊天", itemText(list, 0, R.id.mSignup));
        click(item(list, 0).findViewById(R.id.mSignup));
        // The chat opens with a MessageListEntity extra whose user_id must be the date's owner.
        MessageListEntity chat = (MessageListEntity) shadowOf(home).getNextStartedActivity()
                .getSerializableExtra("extra_to_message_details");
        assertEquals(she, chat.user_id);
    }
}
