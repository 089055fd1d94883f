/*
 * Covers the list of a user's recent dates, opened from a profile's date row. Dates are seeded
 * through date/publish and read back newest first through dates. Row lookup, item counts and
 * swipe-to-delete come from PhotosTest. The first test pages another user's 16 dates; the second
 * deletes the user's own dates, once from the Mine tab and once with no user given.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;
import com.zalrivio.client.widget.PullToRefreshSwipeListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class LatelyDateTest extends AppTestBase {

    private void publish(String userId, String content, String presentNum) {
        // Each date carries presentNum roses; the other fields are fixed for all tests.
        call("date/publish", "user_id", userId, "type", "1", "present_id", "1", "present_num", presentNum,
                "content", content, "expire_type", "3", "location", "113.3,23.1");
    }

    /** The contents of the user's dates on the server, newest first. */
    private List<String> dates(String userId) {
        List<String> contents = new ArrayList<>();
        // Reads only the first page, enough for the few dates these tests keep.
        for (JsonElement d : call("date/list", "user_id", userId, "page", "1").getAsJsonArray("result")) {
            contents.add(d.getAsJsonObject().get("content").getAsString());
        }
        return contents;
    }

    private static String rowText(Activity activity, int item, int id) {
        return ((TextView) PhotosTest.row(activity, item).findViewById(id)).getText().toString();
    }

    @Test
    public void anotherUsersRecentDatesPageThroughTheList() {
        String owner = newUser("13800000031", "2", 23.1, 113.3);
        // Fifteen dates, then a newer sixteenth one with two roses, so the first page of 15 starts
        // with it and the last one published first falls to page two.
        for (int i = 0; i < 15; i++) {
            publish(owner, "吃饭", "1");
        }
        publish(owner, "唱歌", "2");
        newUser("13800000032", "1", 23.1, 113.3);
        reportLocation(23.13, 113.26);
        signIn("13800000032");
        Intent intent = new Intent(app(), UserDetailsActivity.class)
                .putExtra("extra_to_user_details_title", "u0031").putExtra("extra_to_user_details", owner);
        UserDetailsActivity profile = start(UserDetailsActivity.class, intent);
        // The profile's date row shows the newest date, so the profile has loaded once it reads
        // the second content.
        waitUntil(() -> "唱歌".equals(ProfileTest.label(profile.getWindow().getDecorView(), R.id.user_details_row_date)));
        click(profile.findViewById(R.id.user_details_row_date));
        LatelyDateActivity dates = (LatelyDateActivity) next(profile);
        PullToRefreshSwipeListView list = dates.findViewById(R.id.swipelistview);
        waitUntil(() -> PhotosTest.items(dates) == 15);

        // Row 0 is the newest date, whose present count of 2 appears in the name.
        assertEquals("玫瑰x2", rowText(dates, 0, R.id.mPresentNameAndNum));
        assertEquals(dates.getString(R.string.lableDateItemTitleGet), rowText(dates, 0, R.id.mPresentType));
        assertEquals("街道1号", rowText(dates, 0, R.id.mAddr));
        assertEquals("一周内", rowText(dates, 0, R.id.mTime));
        // A full first page enables pulling up for more.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        dates.onPullUpToRefresh(list);
        // Page two adds the one remaining date; being short, it leaves only pull-down refresh.
        waitUntil(() -> PhotosTest.items(dates) == 16);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        dates.onPullDownToRefresh(list);
        // Pulling down reloads just the first page, 15 rows again.
        waitUntil(() -> PhotosTest.items(dates) == 15);
    }

    @Test
    public void swipingOneOfMyDatesLeftDeletesThatOne() {
        String me = newUser("13800000033", "1", 23.1, 113.3);
        publish(me, "吃饭", "1");
        publish(me, "唱歌", "1");
        publish(me, "运动", "1");
        reportLocation(23.13, 113.26);
        signIn("13800000033");
        HomeActivity_ home = start(HomeActivity_.class);
        click(home.findViewById(R.id.home_rb_mine));
        // The level name is set once the signed-in user's details have loaded, which the Mine tab
        // needs before its rows can be used.
        waitUntil(() -> AppApplication.getUserEntity().level_name != null);
        View mine = null;
        for (Fragment f : home.getFragmentManager().getFragments()) {
            // Keeps the view of the UserDetailsFragment among Home's fragments; if there were
            // several, the last one wins.
            mine = f instanceof UserDetailsFragment ? f.getView() : mine;
        }
        click(mine.findViewById(R.id.user_details_row_date));
        Activity dates = next(home);
        waitUntil(() -> PhotosTest.items(dates) == 3);

        // Deletes row 1 of three, the middle date, so the server keeps the other two, newest
        // first.
        PhotosTest.swipeAndDelete(dates, 1);
        waitUntil(() -> PhotosTest.items(dates) == 2);
        assertEquals(List.of("运动", "吃饭"), dates(me));

        // opened without a user, the list is the own one
        Activity own = start(LatelyDateActivity.class);
        waitUntil(() -> PhotosTest.items(own) == 2);
        // Of the two left, row 1 is the older one, so only the newest date remains.
        PhotosTest.swipeAndDelete(own, 1);
        waitUntil(() -> PhotosTest.items(own) == 1);
        assertEquals(List.of("运动"), dates(me));
    }
}
