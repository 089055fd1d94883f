/*
 * Tests the login screen reached from the Guide screen: a good login with a complete profile, one
 * with an incomplete profile, a wrong password, and input refused before any request.
 * ShadowPlaceGeocoder, registered through Config, makes the platform geocoder present and resolves
 * every point to the same district. The first test can therefore check the city and district the
 * app sends to the server. Each test creates the user, usually reports a location, then fills and
 * submits the form through login.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;
import com.gardefen.general.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = LoginTest.ShadowPlaceGeocoder.class)
public class LoginTest extends AppTestBase {

    /** The host's geocoder: every point lies in one district. */
    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            address.setLocality("广州市");
            address.setSubLocality("天河区");
            return Collections.singletonList(address);
        }
    }

    private Activity openLogin() {
        GuideActivity guide = start(GuideActivity.class);
        click(guide.findViewById(R.id.guide_login));
        // Returns the screen the Guide's login button started.
        return next(guide);
    }

    private void login(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.edit_login_user)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText(password);
        click(login.findViewById(R.id.login_activity_login_button));
    }

    @Test
    public void loginFromTheLauncherOpensHomeAndSendsTheReportedPlace() {
        String id = newUser("13800000001", "1", 23.1, 113.3);
        // Login needs a reported location; the last test shows the refusal without one.
        reportLocation(23.13, 113.26);
        Activity login = openLogin();
        login(login, "13800000001", "secret1");

        // The screen finishes once the login reply is handled; what it started shows where the
        // user was sent.
        waitUntil(login::isFinishing);
        assertEquals(HomeActivity_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, AppApplication.getUserEntity().id);
        assertEquals("13800000001", PreferencesUtils.getString(login, "preferences_user_name"));
        // The city and district come from the shadow geocoder's address.
        assertEquals("广州市", call("user/self", "user_id", id).getAsJsonObject("result").get("city").getAsString());
        assertEquals("天河区", call("user/self", "user_id", id).getAsJsonObject("result").get("district").getAsString());
    }

    @Test
    public void anIncompleteProfileGoesToTheSecondStep() {
        // Registered with sex and interest only, which the app treats as incomplete and sends to
        // the second step.
        register("13800000002", "password", "secret1", "sex", "2", "interest", "1");
        reportLocation(23.13, 113.26);
        Activity login = openLogin();
        login(login, "13800000002", "secret1");

        waitUntil(login::isFinishing);
        assertEquals(RegisterSecondStepActivity_.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        newUser("13800000003", "1", 23.1, 113.3);
        reportLocation(23.13, 113.26);
        Activity login = openLogin();
        login(login, "13800000003", "wrong12");

        // The toast text comes from the server's reply; the screen stays open and no user is
        // stored.
        waitForToast("手机号或密码错误");
        assertTrue(!login.isFinishing());
        assertNull(AppApplication.getUserEntity());
    }

    @Test
    public void noLoginWithoutALocationOrWithABadPhone() {
        newUser("13800000004", "1", 23.1, 113.3);
        Activity login = openLogin();
        // No location was reported, so the login is refused with a toast before any request.
        login(login, "13800000004", "secret1");
        assertTrue(!login.isFinishing());
        assertEquals(login.getString(R.string.dynamic_deal_error), ShadowToast.getTextOfLatestToast());

        reportLocation(23.13, 113.26);
        // Ten digits, one short of a phone number, so the phone field shows an error.
        login(login, "1380000000", "secret1");
        assertEquals(login.getString(R.string.uname_null_warring),
                ((EditText) login.findViewById(R.id.edit_login_user)).getError().toString());
    }
}
