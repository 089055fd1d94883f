/*
 * Checks Home's double-back exit: the first back press only shows a press-again toast, and the
 * second finishes every started activity, the Guide screen included, and kills the app process.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.os.Process;
import android.view.KeyEvent;

import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeExitTest extends AppTestBase {

    private static void back(Activity activity) {
        // Down then up makes a full press, whichever of the two the screen handles.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceOnHomeClosesEveryScreenAndEndsTheApp() {
        newUser("13500000001", "1", 23.1, 113.3);
        signIn("13500000001");
        reportLocation(23.13, 113.26);
        // Guide is started before Home so the test can show that screens other than Home are also
        // closed.
        Activity guide = start(GuideActivity.class);
        Activity home = start(HomeActivity_.class);

        back(home);
        assertEquals(home.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        back(home);
        assertTrue(home.isFinishing());
        assertTrue(guide.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
