/*
 * Drives the forgotten-password and change-password screens under Robolectric against the test
 * server, then checks through user/login which password the server now accepts. The
 * forgotten-password tests reach the screen from the guide's login page. They take the code the
 * server sent from RegisterTest's helpers and feed it back as an incoming text through the
 * SmsInbox provider installed before each test. The change-password tests sign in, open the screen
 * from settings and fill it through submit, which clears earlier field errors so each assertion
 * sees only the latest check.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.zalrivio.client.ui.RegisterTest.error;
import static com.zalrivio.client.ui.RegisterTest.receiveSms;
import static com.zalrivio.client.ui.RegisterTest.sentCode;
import static com.zalrivio.client.ui.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordTest extends AppTestBase {

    @Before
    public void installSmsStore() {
        // Installed fresh for every test so the SMS helpers from RegisterTest have a provider
        // under the "sms" authority.
        Robolectric.setupContentProvider(RegisterTest.SmsInbox.class, "sms");
    }

    private int loginState(String phone, String password) {
        // Returns the raw state of a login attempt; these tests treat 1001 as accepted and 1002 as
        // refused.
        return call("user/login", "phone", phone, "password", password).get("state").getAsInt();
    }

    private Activity openForgetPwd() {
        // Guide, then login, then forget password; each next call returns the activity that the
        // previous click started.
        GuideActivity guide = start(GuideActivity.class);
        click(guide.findViewById(R.id.guide_login));
        Activity login = next(guide);
        click(login.findViewById(R.id.login_activity_edit_forget_pwd));
        return next(login);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheTextedCode() {
        newUser("13700000001", "1", 23.1, 113.3);
        Activity forget = openForgetPwd();
        // One digit short of a full number, so the get-code button must stay disabled.
        type(forget, R.id.forget_pwd_mobile_edit, "1370000000");
        assertFalse(forget.findViewById(R.id.forget_pwd_get_captcha).isEnabled());
        type(forget, R.id.forget_pwd_mobile_edit, "13700000001");
        click(forget.findViewById(R.id.forget_pwd_get_captcha));
        // Delivers the server's code as an incoming text; the next line checks that the screen
        // copied it into the code field by itself.
        receiveSms(forget, "验证码：" + sentCode(this::waitUntil, 1));
        assertEquals(sentCode(this::waitUntil, 1), text(forget, R.id.forget_pwdcaptcha_edit));
        type(forget, R.id.forget_pwd_new_pwd_edit, "newpwd1");
        click(forget.findViewById(R.id.forget_pwd_submit));

        waitUntil(forget::isFinishing);
        // The new password logs in and the old one is refused, so the reset reached the server.
        assertEquals(1001, loginState("13700000001", "newpwd1"));
        assertEquals(1002, loginState("13700000001", "secret1"));

        // A screen that was already destroyed must not pick up a later text: its code field stays
        // empty.
        Activity left = Robolectric.buildActivity(ForgetPwdActivity_.class).setup().destroy().get();
        receiveSms(left, "验证码：123456");
        assertEquals("", text(left, R.id.forget_pwdcaptcha_edit));
    }

    @Test
    public void aReplacedCodeIsRefusedByTheServerAndAnotherPhonesCodeLocally() {
        newUser("13700000002", "1", 23.1, 113.3);
        Activity forget = openForgetPwd();
        type(forget, R.id.forget_pwd_mobile_edit, "13700000002");
        click(forget.findViewById(R.id.forget_pwd_get_captcha));
        String first = sentCode(this::waitUntil, 1);
        // Lets 61 seconds of main-looper time pass before asking again; the second request must
        // produce a second sent code, counted as 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(forget.findViewById(R.id.forget_pwd_get_captcha));
        String second = sentCode(this::waitUntil, 2);

        // The second code was sent to another phone, so the screen refuses it itself and puts the
        // error_input_code error on the code field.
        type(forget, R.id.forget_pwd_mobile_edit, "13700000003");
        type(forget, R.id.forget_pwdcaptcha_edit, second);
        type(forget, R.id.forget_pwd_new_pwd_edit, "newpwd1");
        click(forget.findViewById(R.id.forget_pwd_submit));
        assertEquals(forget.getString(R.string.error_input_code), error(forget, R.id.forget_pwdcaptcha_edit));

        // The first code was replaced by the second, so the server refuses it. The screen stays
        // open and the old password still logs in.
        type(forget, R.id.forget_pwd_mobile_edit, "13700000002");
        type(forget, R.id.forget_pwdcaptcha_edit, first);
        click(forget.findViewById(R.id.forget_pwd_submit));
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());
        assertEquals(1001, loginState("13700000002", "secret1"));
    }

    private Activity openModifyPwd() {
        newUser("13700000004", "2", 23.1, 113.3);
        signIn("13700000004");
        Activity setting = start(SettingActivity_.class);
        click(setting.findViewById(R.id.setting_modify_pwd));
        return next(setting);
    }

    private void submit(Activity modify, String old, String changed, String again) {
        // Clears the errors on all three fields before typing, so error(...) reflects only this
        // submission; the title bar's right button submits.
        for (int id : new int[]{R.id.modify_pwd_old, R.id.modify_pwd_new, R.id.modify_pwd_again}) {
            ((EditText) modify.findViewById(id)).setError(null);
        }
        type(modify, R.id.modify_pwd_old, old);
        type(modify, R.id.modify_pwd_new, changed);
        type(modify, R.id.modify_pwd_again, again);
        click(modify.findViewById(R.id.widget_right_button));
    }

    @Test
    public void thePasswordIsChangedFromSettings() {
        Activity modify = openModifyPwd();
        submit(modify, "secret1", "newpwd1", "newpwd1");
        waitForToast("密码修改成功");
        assertTrue(modify.isFinishing());
        assertEquals(1001, loginState("13700000004", "newpwd1"));
    }

    @Test
    public void eachPasswordNeedsSixCharactersAndTheTwoNewOnesMustMatch() {
        Activity modify = openModifyPwd();
        String tooShort = modify.getString(R.string.error_regoster_pwd_length);
        // Fields are checked in order and checking stops at the first bad one. A short old
        // password flags the old field, and a short new one leaves the again field without an
        // error.
        submit(modify, "12345", "newpwd1", "newpwd1");
        assertEquals(tooShort, error(modify, R.id.modify_pwd_old));
        submit(modify, "secret1", "12345", "12345");
        assertEquals(tooShort, error(modify, R.id.modify_pwd_new));
        assertNull(error(modify, R.id.modify_pwd_again));
        submit(modify, "secret1", "newpwd1", "12345");
        assertEquals(tooShort, error(modify, R.id.modify_pwd_again));
        // Two new passwords of valid length that differ get the error_input_twice error on the
        // again field.
        submit(modify, "secret1", "newpwd1", "newpwd2");
        assertEquals(modify.getString(R.string.error_input_twice), error(modify, R.id.modify_pwd_again));

        // A wrong old password of valid length passes the local checks and is refused by the
        // server. The refusal shows only in the log under the tag zalrivio: no toast appears, the
        // screen stays open and the password is unchanged.
        submit(modify, "wrong12", "newpwd1", "newpwd1");
        waitUntil(() -> ShadowLog.getLogsForTag("zalrivio").stream().anyMatch(l -> l.msg.contains("原密码错误")));
        assertFalse(modify.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1001, loginState("13700000004", "secret1"));
    }
}
