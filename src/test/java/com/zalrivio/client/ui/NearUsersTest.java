/*
 * Checks the Near tab's user list and the screens around it: ordering by distance and paging, the
 * city picker and the filter screen, praising with the heart, recreating the home screen, and
 * paying gold to see a phone number. Users are created on the server first, women by woman at
 * fixed steps north of me, and home then signs me in so the list's first load sees them. The
 * static helpers frame, row, dialogSays, press and started drive Robolectric's main looper,
 * RecyclerView rows and the latest alert dialog, and NearDatesTest shares them.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;
import com.zalrivio.client.widget.TitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearUsersTest extends AppTestBase {

    /**
     * Filled lazily by me(), so each test creates my account at most once, whichever helper asks
     * first.
     */
    private String me;

    /** Me, a man at (23.1, 113.3). */
    private String me() {
        if (me == null) {
            me = newUser("13800000000", "1", 23.1, 113.3);
        }
        return me;
    }

    /** Home with me signed in; its first screen is the Near tab's user list. */
    private Activity home() {
        // The account must exist before sign-in, and the location is reported before the home
        // screen starts.
        me();
        reportLocation(23.1, 113.3);
        signIn("13800000000");
        return start(HomeActivity_.class);
    }

    /** A woman 1.1 km per step north of me, living in the given city. */
    private String woman(int step, String city) {
        // Step 1 gives phone 13900000011 and step 17 gives 13900000027.
        String phone = "139000000" + (10 + step);
        String id = newUser(phone, "2", 23.1 + 0.01 * step, 113.3);
        // Logging her in stores her position and city on the server, which the city and distance
        // checks depend on.
        call("user/login", "phone", phone, "password", "secret1", "lat", "" + (23.1 + 0.01 * step),
                "lng", "113.3", "city", city);
        return id;
    }

    /** I buy the 60-gold recharge item. */
    private void giveMeGold() {
        // Item 1 bought for 600 gives 60 gold, the amount the 40-gold checks after a 20-gold
        // purchase assume.
        call("pay", "user_id", me(), "money", "600", "channel", "wx");
        call("pay/notify", "user_id", me(), "item_id", "1");
    }

    /** Lets the next frame lay the screen out. */
    static void frame() {
        // Runs the main looper's posted layout and callbacks that fall due within 20 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        frame();
        // findViewHolderForAdapterPosition gives null for an unbound position, so the scroll and
        // frame before it are needed.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** True once the latest dialog shows this message. */
    static BooleanSupplier dialogSays(String message) {
        return () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing message into the text null, so such a dialog never
            // matches.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        };
    }

    static void press(int button) {
        // Acts on the latest alert dialog, so callers first wait for the dialog they expect.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    static String started(Activity from) {
        // Takes the next started intent off the queue, so each call sees a later start.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private void pickCity(Activity home, String city) {
        click(home.findViewById(R.id.near_topbar_switch_city));
        Activity cities = next(home);
        ListView list = cities.findViewById(R.id.city_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared as strings; with no match nothing is clicked and the finishing
            // assertion fails.
            if (city.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        // One frame lets the picker handle the click and close.
        frame();
        assertTrue(cities.isFinishing());
    }

    @Test
    public void nearTabListsUsersOfMyInterestNearestFirstFifteenAPage() throws Exception {
        // Created farthest first, so the order must come from distance.
        for (int i = 17; i >= 1; i--) {
            woman(i, "广州市");
        }
        // A man at my own spot, nearest of all, whom the counts leave out.
        newUser("13900000099", "1", 23.1, 113.3);
        Activity home = home();
        RecyclerView list = home.findViewById(R.id.mNearUserList);

        // The count is users plus one: 15 on the first page give 16, and the second page of 2
        // gives 18.
        waitUntil(() -> list.getAdapter().getItemCount() == 16);
        assertEquals("u0011", rowText(list, 0, R.id.mNickName));
        assertEquals("约她", rowText(list, 0, R.id.mSignup));
        assertEquals("查看电话", rowText(list, 0, R.id.mLookPhone));
        // The load-more footer is a private field, reached by reflection.
        Field footer = NearUserFragment.class.getDeclaredField("mLoadMoreView");
        footer.setAccessible(true);
        // Scrolling to the last position asks for the next page.
        list.scrollToPosition(15);
        waitUntil(() -> list.getAdapter().getItemCount() == 18);
        // the short second page ends the paging
        assertEquals(View.GONE, ((View) footer.get(near(home))).getVisibility());
        // Row 16 is the farthest woman, at step 17.
        assertEquals("u0027", rowText(list, 16, R.id.mNickName));
    }

    @Test
    public void filterFromTheTopBarNarrowsTheListAndKeepsTheChosenCity() {
        String tall = woman(1, "深圳市");
        // Two women in 深圳市, only the first 175 cm tall, and a 175 cm woman in 广州市: city alone or
        // height alone leaves two, both together leave one.
        call("user/modify", "user_id", tall, "height", "175");
        woman(2, "深圳市");
        call("user/modify", "user_id", woman(3, "广州市"), "height", "175");
        Activity home = home();
        RecyclerView list = home.findViewById(R.id.mNearUserList);
        // Users plus one: 3 women give 4, and the picked city leaves 2, giving 3.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        pickCity(home, "深圳市");
        waitUntil(() -> list.getAdapter().getItemCount() == 3);

        click(home.findViewById(R.id.near_topbar_filter));
        Activity filter = next(home);
        // Waits for the filter screen's loading dialog to close before any option is tapped.
        waitUntil(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        click(filter.findViewById(R.id.filter_height));
        // Item 3 of the height choices is 171-180cm, which holds 175.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("171-180cm", ((TextView) filter.findViewById(R.id.filter_height)
                .findViewById(R.id.mWidgetRowLabel)).getText().toString());
        click(((TitleBar) filter.findViewById(R.id.filter_title_bar)).getRightButton());

        assertTrue(filter.isFinishing());
        // Only the tall woman in 深圳市 remains, so the filter kept the picked city.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("u0011", rowText(list, 0, R.id.mNickName));
    }

    @Test
    public void aCityPickedFromTheTopBarReachesBothLists() {
        String near = woman(1, "广州市");
        String far = woman(2, "深圳市");
        for (String id : new String[]{near, far}) {
            // Each woman publishes one date with an empty location.
            call("date/publish", "user_id", id, "type", "1", "present_id", "1", "present_num", "1",
                    "content", "1", "expire_type", "1", "location", "");
        }
        Activity home = home();
        click(home.findViewById(R.id.near_root_near_date));
        ListView dates = ((PullToRefreshListView) home.findViewById(R.id.mNearDateList)).getRefreshableView();
        // Two dates plus the pull list's 2 wrapper views.
        waitUntil(() -> dates.getAdapter().getCount() == 4);

        pickCity(home, "深圳市");
        // The top bar shows the pick, and the date list reloads to the far woman's date alone.
        assertEquals("深圳市", text(home, R.id.near_topbar_switch_city));
        waitUntil(() -> dates.getAdapter().getCount() == 3);
        assertEquals("u0012", NearDatesTest.itemText(dates, 0, R.id.mNickName));
        // The user list is shown only after the pick, so it must take up the city when it appears.
        click(home.findViewById(R.id.near_root_near_user));
        RecyclerView users = home.findViewById(R.id.mNearUserList);
        waitUntil(() -> users.getAdapter().getItemCount() == 2);
        assertEquals("u0012", rowText(users, 0, R.id.mNickName));
    }

    @Test
    public void theHeartPraisesAUserNotYetPraised() {
        String praised = woman(1, "广州市");
        String row2 = woman(2, "广州市");
        call("user/praise", "user_id", me(), "to_user_id", praised, "vote", "1");
        Activity home = home();
        RecyclerView list = home.findViewById(R.id.mNearUserList);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);

        // Row 0 is the woman praised beforehand, so her heart has no click listener.
        assertFalse(row(list, 0).findViewById(R.id.mHeart).hasOnClickListeners());
        click(row(list, 1).findViewById(R.id.mHeart));
        waitForToast("点赞成功");
        // The server refusing a second praise shows the tap on row 1 reached it; the me field is
        // already set by me().
        assertEquals("你已经赞过TA了", call("user/praise", "user_id", me, "to_user_id", row2, "vote", "1")
                .get("result").getAsString());

        // after a refresh both hearts are filled, and a recycled row praises no one
        NearUserFragment near = near(home);
        // Calling onRefresh reloads the list; the wait ends once row 1's heart loses its listener.
        near.onRefresh();
        waitUntil(() -> !row(list, 1).findViewById(R.id.mHeart).hasOnClickListeners());
        assertFalse(row(list, 0).findViewById(R.id.mHeart).hasOnClickListeners());

        // a refresh that fails stops the spinner
        System.setProperty("server.url", serverUrl + "down/");
        SwipeRefreshLayout spinner = near.mSwipeRefreshLayout;
        // Turning the spinner on by hand gives the wait something to see stop after the request
        // fails.
        spinner.setRefreshing(true);
        near.onRefresh();
        waitUntil(() -> !spinner.isRefreshing());
    }

    private static NearUserFragment near(Activity home) {
        // The user list sits among the child fragments of the top-level ones; finding none fails
        // the test with AssertionError.
        for (Fragment root : home.getFragmentManager().getFragments()) {
            for (Fragment f : root.getChildFragmentManager().getFragments()) {
                if (f instanceof NearUserFragment) {
                    return (NearUserFragment) f;
                }
            }
        }
        throw new AssertionError("no user list");
    }

    @Test
    public void aRecreatedNearTabHoldsOneUserListPerTab() {
        me();
        reportLocation(23.1, 113.3);
        signIn("13800000000");
        ActivityController<HomeActivity_> home = Robolectric.buildActivity(HomeActivity_.class).setup();
        click(home.get().findViewById(R.id.near_root_near_date));
        // Recreated while the date tab shows; exactly one root fragment holding exactly one user
        // list must come back.
        home.recreate();
        int roots = 0;
        for (Fragment root : home.get().getFragmentManager().getFragments()) {
            if (root instanceof NearRootFragment) {
                assertEquals(1, root.getChildFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof NearUserFragment).count());
                roots++;
            }
        }
        assertEquals(1, roots);
    }

    @Test
    public void withoutItsOptionsTheFilterTakesNoTaps() {
        // Pointing server.url at down/ makes the filter's option request fail.
        System.setProperty("server.url", serverUrl + "down/");
        Activity filter = start(FilterActivity_.class);
        // Waits until a dialog has been shown and closed again, so loading has ended.
        waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null && !ShadowAlertDialog.getLatestDialog().isShowing());

        click(filter.findViewById(R.id.filter_height));
        // The latest dialog is still the closed one, so the tap opened no height choices.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void seeingAPhoneCostsGoldAndTheNumberCanBeDialled() {
        woman(1, "广州市");
        Activity home = home();
        giveMeGold();
        RecyclerView list = home.findViewById(R.id.mNearUserList);
        // One woman plus one.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        click(row(list, 0).findViewById(R.id.mLookPhone));
        waitUntil(dialogSays("查看对方联系方式需要花费20金币，确定查看吗？"));
        press(DialogInterface.BUTTON_POSITIVE);
        // After paying the dialog shows her number, and the server holds 60 − 20 = 40.
        waitUntil(dialogSays("13900000011"));
        assertEquals(40, call("user/self", "user_id", me).getAsJsonObject("result").get("gold").getAsInt());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming starts ACTION_DIAL, which fills the number in the dialler without placing a
        // call.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000011", dial.getDataString());
    }

    @Test
    public void aKnownContactShowsAtOnceAndWithoutGoldTheRechargeDialogOpens() {
        String known = woman(1, "广州市");
        woman(2, "广州市");
        giveMeGold();
        // Three looks at 20 gold each spend all 60, leaving none for woman 2.
        for (String id : new String[]{known, woman(3, "广州市"), woman(4, "广州市")}) {
            call("contact/look", "user_id", me, "to_user_id", id);
        }
        Activity home = home();
        RecyclerView list = home.findViewById(R.id.mNearUserList);
        // Four women plus one.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);

        click(row(list, 0).findViewById(R.id.mLookPhone));
        // Checked without waiting: a contact already seen shows the number right on the tap.
        assertTrue(dialogSays("13900000011").getAsBoolean());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Row 1 is woman 2, not yet seen; with 0 gold, confirming leads to the recharge dialog and
        // then RechargeActivity.
        click(row(list, 1).findViewById(R.id.mLookPhone));
        waitUntil(dialogSays("查看对方联系方式需要花费20金币，确定查看吗？"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(dialogSays("您的金币不足，请先充值"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RechargeActivity.class.getName(), started(home));
    }
}
