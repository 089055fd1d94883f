/*
 * Seeds two users who each send one message to a third, signs in as that third user, opens the
 * message tab and clicks the second chat row. It then checks the entity in that row and the title
 * of the screen the click started.
 */
package com.gardefen.general.base;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;
import com.zalrivio.client.model.MessageListEntity;
import com.zalrivio.client.ui.HomeActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The pull-to-refresh list base takes off the header at position 0, so a row below the first
 * opens the item it shows. Building the chat it opens also needs BaseActivity to run
 * initializeView inside onCreate: the @EActivity's views, bound after, use what it made there.
 */
public class BasesTest extends AppTestBase {

    @Test
    public void theSecondChatRowOpensThatChat() {
        String me = newUser("13800000011", "1", 23.1, 113.3);
        for (String phone : new String[]{"13800000012", "13800000013"}) {
            call("message/send", "fuser_id", newUser(phone, "2", 23.1, 113.3), "user_id", me, "content", "你好");
        }
        reportLocation(23.1, 113.3);
        signIn("13800000011");
        Activity home = start(HomeActivity_.class);
        click(home.findViewById(R.id.home_rb_message));
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.mMessageList)).getRefreshableView();
        // Waits for exactly two chat rows, not counting header and footer views.
        waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

        list.performItemClick(null, 2, 0);
        // The nickname comes from newUser: "u" plus "13800000012".substring(7), which gives
        // "u0012".
        assertEquals("u0012", ((MessageListEntity) list.getItemAtPosition(2)).nickname);
        // next builds the activity the click started, so its title shows whether the click opened
        // that chat.
        assertEquals(home.getString(R.string.message_title, "u0012"), text(next(home), R.id.widget_center_title));
    }
}
