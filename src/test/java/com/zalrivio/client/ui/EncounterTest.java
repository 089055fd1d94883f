/*
 * Drives Home's encounter tab, where the signed-in man votes on women's photos by button or swipe,
 * and checks the results on the server. encounter signs in and opens the tab, then waits for the
 * first photo request's progress dialog to close, so the tests start from a loaded or empty photo.
 * Votes are read back as the owner's face value from user/self and as the count of her
 * dynamic/normal entries, one per counted vote.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class EncounterTest extends AppTestBase {

    /** Home's second tab, for the signed-in man 13800000031. */
    private Activity encounter() {
        reportLocation(23.1, 113.3);
        signIn("13800000031");
        Activity home = start(HomeActivity_.class);
        click(home.findViewById(R.id.home_rb_find));
        // the first encounter request has been answered (its progress dialog came and went)
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return home;
    }

    /**
     * Reads the vote result the server stores on the photo owner's profile.
     */
    private int face(String userId) {
        return call("user/self", "user_id", userId).getAsJsonObject("result").get("face").getAsInt();
    }

    /**
     * Counts the owner's dynamics; each counted vote on her photo adds one.
     */
    private int dynamics(String userId) {
        return call("dynamic/normal", "user_id", userId).getAsJsonArray("result").size();
    }

    private static void move(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta state, so each event stands alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void swipe(View view, float toX, float toY) {
        // Every swipe starts at (200, 300), so the target sets the offset: (100, 305) is 100 px
        // left with 5 px of vertical drift.
        move(view, MotionEvent.ACTION_DOWN, 200, 300);
        move(view, MotionEvent.ACTION_MOVE, toX, toY);
        move(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void likeAndDislikeVoteOnTheShownPhotoThenShowTheNext() throws Exception {
        newUser("13800000031", "1", 23.1, 113.3);
        String her = newUser("13800000032", "2", 23.1, 113.3);
        String other = newUser("13800000033", "2", 23.1, 113.3);
        String third = newUser("13800000034", "1", 23.1, 113.3);
        postPhoto(her, "");
        postPhoto(other, "");
        // another man liked the second photo before
        String otherPhoto = call("encounter/next", "user_id", third, "last_user_id", her, "interest", "2")
                .getAsJsonObject("result").get("id").getAsString();
        // Gives the second photo one earlier like before the signed-in user sees it.
        call("encounter/vote", "img_id", otherPhoto, "user_id", third, "vote", "1");
        Activity home = encounter();
        View like = home.findViewById(R.id.encounter_like);
        View icon = home.findViewById(R.id.mOperaIcon);
        // The like button turns on only once a photo is shown.
        waitUntil(like::isEnabled);

        like.performClick();
        // The icon shows at once after the click, before the vote's reply.
        assertEquals(View.VISIBLE, icon.getVisibility());
        // After the reply the next photo is loaded, the button is on again and the icon hidden;
        // one like gives her 100.
        waitUntil(() -> like.isEnabled() && icon.getVisibility() == View.GONE);
        assertEquals(100, face(her));

        click(home.findViewById(R.id.encounter_donot_like));
        waitUntil(like::isEnabled);
        // The other photo now holds the third user's like and this dislike, and its expected value
        // is 50.
        assertEquals(50, face(other));
        // Each owner got one dynamic from the single vote cast on her photo.
        assertEquals(1, dynamics(her));
        assertEquals(1, dynamics(other));
    }

    @Test
    public void nextShowsTheFollowingPhotoWithoutAVote() {
        newUser("13800000031", "1", 23.1, 113.3);
        String her = newUser("13800000032", "2", 23.1, 113.3);
        String other = newUser("13800000033", "2", 23.1, 113.3);
        postPhoto(her, "");
        postPhoto(other, "");
        Activity home = encounter();
        Dialog first = ShadowDialog.getLatestDialog();

        click(home.findViewById(R.id.encounter_next));
        // Compared by identity, so the wait ends only when next has opened a new dialog and it has
        // closed.
        waitUntil(() -> ShadowDialog.getLatestDialog() != first && !ShadowDialog.getLatestDialog().isShowing());
        click(home.findViewById(R.id.encounter_like));
        // Next skipped her photo without a vote, so this like reaches the other woman and her
        // count stays 0.
        waitUntil(() -> face(other) == 100);
        assertEquals(0, dynamics(her));
    }

    @Test
    public void aLevelSwipeVotesAtMostOncePerSecond() throws Exception {
        newUser("13800000031", "1", 23.1, 113.3);
        String her = newUser("13800000032", "2", 23.1, 113.3);
        postPhoto(her, "");
        Activity home = encounter();
        View like = home.findViewById(R.id.encounter_like);
        View image = home.findViewById(R.id.encounter_imageview);
        waitUntil(like::isEnabled);

        swipe(image, 300, 315);  // to the right, but drifting 15 px: no dislike
        swipe(image, 201, 300);  // a tap drifting 1 px: no dislike
        swipe(image, 100, 305);  // to the left: like
        swipe(image, 100, 305);  // again within the second: not counted
        waitUntil(like::isEnabled);

        // Only the first left swipe counted: one vote, one dynamic.
        assertEquals(100, face(her));
        assertEquals(1, dynamics(her));
    }

    @Test
    public void withNoPhotoToShowTheVoteButtonsStayOff() {
        newUser("13800000031", "1", 23.1, 113.3);
        newUser("13800000032", "2", 23.1, 113.3);
        Activity home = encounter();

        // With no photo loaded both vote buttons stay disabled.
        assertFalse(home.findViewById(R.id.encounter_like).isEnabled());
        assertFalse(home.findViewById(R.id.encounter_donot_like).isEnabled());
        swipe(home.findViewById(R.id.encounter_imageview), 100, 305);  // nor does a swipe vote
        // no progress mask is left over Home, so its tabs take touches
        assertEquals(1, ((ViewGroup) home.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void theEncounterScreenVotesOnThePhotoItShows() {
        newUser("13800000031", "1", 23.1, 113.3);
        String her = newUser("13800000032", "2", 23.1, 113.3);
        postPhoto(her, "");
        signIn("13800000031");
        // The standalone encounter screen, not Home's tab, loads and votes the same way.
        Activity screen = start(EncounterActivity_.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        click(screen.findViewById(R.id.encounter_like));
        waitUntil(() -> face(her) == 100);
    }
}
