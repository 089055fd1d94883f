/*
 * Tests the settings screen. Its switches write each field to the server as it is flipped, and
 * feedback is sent only when the text is not empty. toggle() reaches the SwitchButton held inside
 * each row view.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.widget.EditText;

import com.kyleduo.switchbutton.SwitchButton;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;
import com.zalrivio.client.widget.SwitchRowView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    private SwitchButton toggle(Activity setting, int id) {
        return ((SwitchRowView) setting.findViewById(id)).getSwitchButton();
    }

    @Test
    public void theMineGearOpensSettingsWhoseTogglesAreSavedToTheServer() {
        String id = newUser("13600000001", "1", 23.1, 113.3);
        // invite is set on the server before sign-in, so the signed-in user's data can pick up the
        // value.
        call("user/modify", "user_id", id, "invite", "1");
        signIn("13600000001");
        reportLocation(23.13, 113.26);
        Activity home = start(HomeActivity_.class);
        click(home.findViewById(R.id.home_rb_mine));
        // Settings must not open before the mine tab has refreshed the cached user, or its
        // switches would show stale values.
        waitUntil(() -> AppApplication.getUserEntity().invite == 1);
        click(home.findViewById(R.id.user_details_top_setting));
        Activity setting = next(home);
        assertTrue(toggle(setting, R.id.setting_open).isChecked());
        // Each switch is drawn as the inverse of its field: invite 1 shows unchecked, and turning
        // the checked open switch off saves open 1.
        assertFalse(toggle(setting, R.id.setting_invite).isChecked());

        click(toggle(setting, R.id.setting_open));
        waitForToast(setting.getString(R.string.toastSettingSuccess));
        assertEquals(1, self(id).get("open").getAsInt());
        // Flipping one switch leaves the other field untouched; the server returns open as a
        // number but invite as a string.
        assertEquals("1", self(id).get("invite").getAsString());
        click(toggle(setting, R.id.setting_invite));
        waitUntil(() -> "0".equals(self(id).get("invite").getAsString()));
        assertEquals(1, self(id).get("open").getAsInt());
    }

    @Test
    public void feedbackIsSentFromSettingsUnlessEmpty() {
        newUser("13600000002", "2", 23.1, 113.3);
        signIn("13600000002");
        Activity setting = start(SettingActivity_.class);
        click(setting.findViewById(R.id.setting_feedback));
        Activity feedback = next(setting);
        // With an empty text, the send button only shows a toast, and the screen stays open.
        click(feedback.findViewById(R.id.widget_right_button));
        assertEquals(feedback.getString(R.string.feedback_input_error), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望能按城市筛选约会");
        click(feedback.findViewById(R.id.widget_right_button));
        waitForToast("感谢您的反馈");
        assertTrue(feedback.isFinishing());
    }
}
