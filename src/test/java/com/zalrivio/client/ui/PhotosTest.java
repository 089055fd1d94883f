/*
 * Exercises the photo album screens: browsing another user's photos, posting a picture,
 * swipe-deleting a row and choosing a main photo. Each result is checked against the server's
 * photo/list and user/self replies. The static helpers for the pull-to-refresh list, the swipe
 * gesture and the camera picker are shared, and ProfileTest calls pickFromCamera too. Item numbers
 * here count from the first photo; the helpers add the header count because list position 0 is the
 * pull-down header.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;
import com.zalrivio.client.widget.PullToRefreshSwipeListView;
import com.zalrivio.client.widget.TitleBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PhotosTest extends AppTestBase {

    /** Mine → Photos, once the list has loaded. */
    private Activity openMyPhotos(String phone, int count) {
        // openMine leaves the signed-in home activity in home, so the photo row's click starts the
        // next activity from there.
        click(openMine(phone).findViewById(R.id.user_details_row_photo));
        Activity photos = next(home);
        // Waits because the list fills asynchronously; a count of 0 is met as soon as the screen
        // exists.
        waitUntil(() -> items(photos) == count);
        return photos;
    }

    /** The server's album of the user, newest first. */
    private List<JsonObject> album(String userId) {
        List<JsonObject> photos = new ArrayList<>();
        // The result is an array of objects, and each key of each object maps to an array of
        // photos. Walking them in order keeps the server's order, which the tests read as newest
        // first.
        for (JsonElement day : call("photo/list", "user_id", userId).getAsJsonArray("result")) {
            for (String key : day.getAsJsonObject().keySet()) {
                for (JsonElement p : day.getAsJsonObject().getAsJsonArray(key)) {
                    photos.add(p.getAsJsonObject());
                }
            }
        }
        return photos;
    }

    static ListView list(Activity activity) {
        return ((PullToRefreshSwipeListView) activity.findViewById(R.id.swipelistview)).getRefreshableView();
    }

    /** The list's rows, less the pull-down header. */
    static int items(Activity activity) {
        // For example, two photos and one header give a count of 3, so 2 items.
        return list(activity).getCount() - list(activity).getHeaderViewsCount();
    }

    /** The row of the list's item (the pull-down header is position 0). */
    static View row(Activity activity, int item) {
        ListView list = list(activity);
        // getChildAt counts only views on screen, so the first visible position is subtracted.
        // Item 1 with one header and no scrolling is child 2.
        return list.getChildAt(item + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Drags the item's row to the left, taps the menu that slid in, and confirms the dialog. */
    static void swipeAndDelete(Activity activity, int item) {
        Rect visible = new Rect();
        row(activity, item).getGlobalVisibleRect(visible);
        // The drag starts 10 px inside the row's right edge at its vertical centre and ends 250 px
        // further left.
        float right = visible.right - 10;
        float y = visible.exactCenterY();
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        float[][] gesture = {{MotionEvent.ACTION_DOWN, right}, {MotionEvent.ACTION_MOVE, right - 40},
                {MotionEvent.ACTION_MOVE, right - 250}, {MotionEvent.ACTION_UP, right - 250}};
        for (float[] step : gesture) {
            // All four events share one down time so that they form a single gesture.
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), (int) step[0], step[1], y, 0));
        }
        // Idles a second before tapping at the gesture's starting point, where the slid-in menu
        // now sits.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, right, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog must ask the delete question before its positive button is pressed.
        assertEquals(activity.getString(R.string.dialogContentDelete), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The picker's camera choice, answered with a small picture. */
    static void pickFromCamera(Activity activity) {
        // Item 0 of the picker dialog is the camera. The result carries a 40×30 bitmap under
        // "data", the extra a camera result uses for a small picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, picture);
    }

    private static String rowText(Activity activity, int item, int id) {
        return ((TextView) row(activity, item).findViewById(id)).getText().toString();
    }

    @Test
    public void browsingAnotherUsersPhotosGroupsThemByDayAndOpensTheTappedOne() {
        String owner = newUser("13800000021", "2", 23.1, 113.3);
        postPhoto(owner, "first");
        postPhoto(owner, "second");
        newUser("13800000022", "1", 23.1, 113.3);
        reportLocation(23.13, 113.26);
        signIn("13800000022");
        // Carries a placeholder title and the owner's id; the screen then loads the owner's
        // profile.
        Intent intent = new Intent(app(), UserDetailsActivity.class)
                .putExtra("extra_to_user_details_title", "u0021").putExtra("extra_to_user_details", owner);
        UserDetailsActivity profile = start(UserDetailsActivity.class, intent);
        // Waits for the profile to load before tapping the photo row; ProfileTest shows that an
        // unloaded profile ignores that row.
        waitUntil(() -> "u0021".equals(text(profile, R.id.user_details_user_tv_name)));
        click(profile.findViewById(R.id.user_details_row_photo));
        Activity photos = next(profile);
        waitUntil(() -> items(photos) == 2);

        // Viewing someone else's album hides the title bar's right button.
        assertEquals(View.GONE, ((TitleBar) photos.findViewById(R.id.user_dynamic_title_bar)).getRightButton().getVisibility());
        LocalDate today = LocalDate.now();
        // Both photos were posted today. The first row shows the day and month, and the second
        // row, being on the same day, leaves its day blank.
        assertEquals(String.format("%02d", today.getDayOfMonth()), rowText(photos, 0, R.id.item_user_dynamic_day));
        assertEquals(String.format("%02d月", today.getMonthValue()), rowText(photos, 0, R.id.item_user_dynamic_month));
        assertEquals("second", rowText(photos, 0, R.id.item_user_dynamic_content));
        assertEquals("", rowText(photos, 1, R.id.item_user_dynamic_day));
        assertEquals("first", rowText(photos, 1, R.id.item_user_dynamic_content));

        ListView list = list(photos);
        // List position 2 is item 1 because the header takes position 0.
        list.performItemClick(row(photos, 1), 2, 0);
        Activity details = next(photos);
        assertEquals("first", text(details, R.id.user_dynamic_details_desc));
        // The details of someone else's photo hide the right button too.
        assertEquals(View.GONE, ((TitleBar) details.findViewById(R.id.user_dynamic__details_title_bar)).getRightButton().getVisibility());
    }

    @Test
    public void postingAPhotoSendsThePickedPictureWithItsText() {
        String me = newUser("13800000023", "1", 23.1, 113.3);
        Activity photos = openMyPhotos("13800000023", 0);
        click(((TitleBar) photos.findViewById(R.id.user_dynamic_title_bar)).getRightButton());
        Activity post = next(photos);
        EditText content = post.findViewById(R.id.post_photo_content);
        TitleBar bar = post.findViewById(R.id.post_photo_title_bar);

        // Nothing picked: the server refuses and the text stays.
        content.setText("sea");
        // Counts the dialogs shown so far, so the wait below only passes once a new dialog has
        // appeared and been dismissed.
        int shown = ShadowDialog.getShownDialogs().size();
        click(bar.getRightButton());
        waitUntil(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("sea", content.getText().toString());
        // The refusal keeps the typed text and adds nothing to the album.
        assertEquals(0, album(me).size());

        click(post.findViewById(R.id.post_photo_image));
        pickFromCamera(post);
        click(bar.getRightButton());
        waitForToast("发布成功");
        // Success clears the text, and the newest photo on the server carries it.
        assertEquals("", content.getText().toString());
        assertEquals("sea", album(me).get(0).get("desc").getAsString());
    }

    @Test
    public void swipingOneOfMyPhotosLeftDeletesThatOne() {
        String me = newUser("13800000024", "1", 23.1, 113.3);
        postPhoto(me, "a");
        postPhoto(me, "b");
        postPhoto(me, "c");
        Activity photos = openMyPhotos("13800000024", 3);

        // Deletes "b", the middle of c, b, a; the server then holds c and a, and row 1 now shows
        // "a".
        swipeAndDelete(photos, 1);
        waitUntil(() -> items(photos) == 2);
        List<JsonObject> left = album(me);
        assertEquals(2, left.size());
        assertEquals("c", left.get(0).get("desc").getAsString());
        assertEquals("a", left.get(1).get("desc").getAsString());
        assertEquals("a", rowText(photos, 1, R.id.item_user_dynamic_content));
    }

    @Test
    public void settingOneOfMyPhotosAsMainPhotoReloadsMyProfile() {
        String me = newUser("13800000025", "1", 23.1, 113.3);
        postPhoto(me, "first");
        postPhoto(me, "second");
        // The album is newest first, so index 1 is the photo posted as "first".
        String first = album(me).get(1).get("id").getAsString();
        Activity photos = openMyPhotos("13800000025", 2);
        list(photos).performItemClick(row(photos, 1), 2, 0);
        Activity details = next(photos);

        // On one's own photo the right button sets it as the main photo. The server holds it at
        // once, while the app's user entity is updated later, so that check waits.
        click(((TitleBar) details.findViewById(R.id.user_dynamic__details_title_bar)).getRightButton());
        waitForToast("设置成功");
        assertEquals(first, call("user/self", "user_id", me).getAsJsonObject("result").get("master_img_id").getAsString());
        waitUntil(() -> first.equals(AppApplication.getUserEntity().master_img_id));
    }
}
