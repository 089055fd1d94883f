/*
 * Tests the two registration steps and the screens around them. The first step covers the phone
 * number, the texted code, the password, the sex choice and the agreement; the second step fills
 * in the profile, after which Home opens. A fake SMS provider is installed before each test.
 * receiveSms places a body in that provider and notifies observers, and sentCode finds the code in
 * the app's log of the server reply, so a test can play out the code arriving as a text. Results
 * are checked on the screens and also through direct server calls such as user/login and
 * user/self.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

    /** The phone's SMS store: its inbox holds the last message received. */
    public static class SmsInbox extends ContentProvider {
        /**
         * The field is static so receiveSms can set it without an instance, and it keeps its value
         * across tests until the next message overwrites it.
         */
        static String body;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"body"});
            // If no message has been set yet, the row holds null.
            cursor.addRow(new Object[]{body});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The pattern must match the whole log message: exactly a JSON object with state 1001 and a
     * six-digit result, in that key order and with no spaces. Group 1 is the code.
     */
    private static final Pattern CODE_REPLY = Pattern.compile("\\{\"state\":1001,\"result\":\"(\\d{6})\"\\}");

    @Before
    public void installSmsStore() {
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
    }

    /** Waits for the n-th captcha the server sent (as the app's log shows its reply), counted from 1. */
    static String sentCode(Consumer<BooleanSupplier> waiter, int n) {
        // A one-element array lets the lambda hand its result out, because a lambda cannot assign
        // a captured local variable.
        String[] code = new String[1];
        // The waiter is handed the check to repeat; with this::waitUntil it keeps rescanning until
        // a code is found.
        waiter.accept(() -> {
            int seen = 0;
            // Each pass rescans the whole log for this tag from the start. For example, with
            // replies A then B logged and n = 2, seen reaches 1 at A and 2 at B, so the result is
            // B; later matches never overwrite it.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("zalrivio")) {
                Matcher m = CODE_REPLY.matcher(item.msg);
                if (m.matches() && ++seen == n) {
                    code[0] = m.group(1);
                }
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** A text message arrives and the SMS store tells its observers. */
    static void receiveSms(Activity activity, String body) {
        SmsInbox.body = body;
        // notifyChange fires the app's observers for the inbox, and idling the main looper makes
        // their callbacks run before this method returns.
        activity.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Gives null when the field has no error, so tests can compare against it directly.
        return error == null ? null : error.toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private Activity openRegister() {
        GuideActivity guide = start(GuideActivity.class);
        click(guide.findViewById(R.id.guide_register));
        // The launcher is expected to finish itself when it hands over to registration.
        assertTrue(guide.isFinishing());
        return next(guide);
    }

    @Test
    public void registeringFromTheLauncherWithTheTextedCodeLogsInToTheSecondStep() {
        reportLocation(23.13, 113.26);
        Activity register = openRegister();
        type(register, R.id.regist_first_edit_user, "13900000001");
        click(register.findViewById(R.id.regist_first_resend));
        // The code is wrapped in the text of a message, so the app itself must pick it out and
        // fill the captcha field, which the next line checks.
        receiveSms(register, "【约会】您的验证码是" + sentCode(this::waitUntil, 1) + "，10分钟内有效");
        // Calling sentCode again with n = 1 returns at once, because the reply is still in the
        // log.
        assertEquals(sentCode(this::waitUntil, 1), text(register, R.id.regist_first_edit_captcha));
        type(register, R.id.regist_first_edit_pwd, "secret1");
        // Clicking man and then woman results in sex 1 and interest 2 on the server, as the checks
        // below show.
        click(register.findViewById(R.id.regist_first_hobby_radio_man));
        click(register.findViewById(R.id.regist_first_hobby_radio_woman));
        click(register.findViewById(R.id.regist_first_checkbox_accept));
        click(register.findViewById(R.id.regist_first_btnregist));

        waitUntil(register::isFinishing);
        assertEquals(RegisterSecondStepActivity_.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // Logging in through the API confirms that the account exists with this password and
        // yields its id.
        String id = call("user/login", "phone", "13900000001", "password", "secret1")
                .getAsJsonObject("result").get("id").getAsString();
        JsonObject self = call("user/self", "user_id", id).getAsJsonObject("result");
        assertEquals(1, self.get("sex").getAsInt());
        assertEquals(2, self.get("interest").getAsInt());
        assertEquals("13900000001", self.get("nickname").getAsString());
    }

    @Test
    public void registerChecksTheAgreementTheCodeAndThePasswordLocally() {
        reportLocation(23.13, 113.26);
        Activity register = openRegister();
        TextView send = register.findViewById(R.id.regist_first_resend);
        // Registration stays disabled until the agreement box is ticked.
        assertFalse(register.findViewById(R.id.regist_first_btnregist).isEnabled());
        click(register.findViewById(R.id.regist_first_checkbox_accept));
        assertTrue(register.findViewById(R.id.regist_first_btnregist).isEnabled());

        // Ten digits are rejected on the device: the field shows the format error, and send stays
        // enabled, so no code was requested.
        type(register, R.id.regist_first_edit_user, "1390000000");
        click(send);
        assertEquals(register.getString(R.string.phoneno_format_error), error(register, R.id.regist_first_edit_user));
        assertTrue(send.isEnabled());
        type(register, R.id.regist_first_edit_user, "13900000002");
        click(send);
        String code = sentCode(this::waitUntil, 1);
        // While the countdown runs, send is disabled and its text ends with the resend label; 61
        // seconds of looper time let the countdown run out and restore the send label.
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith(register.getString(R.string.resend)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals(register.getString(R.string.send), send.getText().toString());

        // Each attempt breaks one rule: an empty code, a wrong code, a valid code used with a
        // different phone number, an empty password, and a five-character password.
        attempt(register, "13900000002", "", "secret1", R.id.regist_first_edit_captcha, R.string.error_input_code_null);
        attempt(register, "13900000002", "111111", "secret1", R.id.regist_first_edit_captcha, R.string.error_input_code);
        attempt(register, "13900000003", code, "secret1", R.id.regist_first_edit_captcha, R.string.error_input_code);
        attempt(register, "13900000002", code, "", R.id.regist_first_edit_pwd, R.string.error_regoster_pwd_null);
        attempt(register, "13900000002", code, "12345", R.id.regist_first_edit_pwd, R.string.error_regoster_pwd_length);
        // A login with the rejected password answers state 1002, and the screen is still open, so
        // none of the attempts completed registration.
        assertEquals(1002, call("user/login", "phone", "13900000002", "password", "12345").get("state").getAsInt());
        assertFalse(register.isFinishing());
    }

    /** Submits the form; the field gets the message as its error. */
    private void attempt(Activity register, String phone, String code, String pwd, int field, int message) {
        type(register, R.id.regist_first_edit_user, phone);
        type(register, R.id.regist_first_edit_captcha, code);
        type(register, R.id.regist_first_edit_pwd, pwd);
        ((EditText) register.findViewById(field)).setError(null);
        click(register.findViewById(R.id.regist_first_btnregist));
        assertEquals(register.getString(message), error(register, field));
    }

    @Test
    public void noSignUpWithoutALocationFixAndALeftScreenReadsNoMoreTexts() {
        Activity register = openRegister();
        type(register, R.id.regist_first_edit_user, "13900000006");
        click(register.findViewById(R.id.regist_first_resend));
        type(register, R.id.regist_first_edit_captcha, sentCode(this::waitUntil, 1));
        type(register, R.id.regist_first_edit_pwd, "secret1");
        click(register.findViewById(R.id.regist_first_checkbox_accept));
        click(register.findViewById(R.id.regist_first_btnregist));
        assertEquals(register.getString(R.string.dynamic_deal_error), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        // The register screen is created and then destroyed before the text arrives; its captcha
        // field stays empty, so a destroyed screen no longer acts on new texts.
        Activity left = Robolectric.buildActivity(RegisterActivity_.class).setup().destroy().get();
        receiveSms(left, "验证码：123456");
        assertEquals("", text(left, R.id.regist_first_edit_captcha));
    }

    @Test
    public void theAgreementLinkShowsThePageAndBackReturnsToTheGuide() {
        Activity register = openRegister();
        click(register.findViewById(R.id.regist_first_user_agreement));
        Activity web = next(register);
        assertEquals(register.getString(R.string.regist_user_agreement), text(web, R.id.widget_center_title));
        // Checks that the web view loaded the agreement page.
        assertEquals("http://www.app.example/site/m/agreement.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        click(web.findViewById(R.id.widget_left_button));
        assertTrue(web.isFinishing());

        // Back from registration returns to the launcher and finishes this screen.
        register.onBackPressed();
        assertTrue(register.isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    private Activity loginToSecondStep(String phone) {
        // The account is created on the server with only a password, sex and interest, and the
        // test relies on login then opening the second step, which is what next(login) returns.
        register(phone, "password", "secret1", "sex", "2", "interest", "1");
        reportLocation(23.13, 113.26);
        GuideActivity guide = start(GuideActivity.class);
        click(guide.findViewById(R.id.guide_login));
        Activity login = next(guide);
        type(login, R.id.edit_login_user, phone);
        type(login, R.id.edit_login_pwd, "secret1");
        click(login.findViewById(R.id.login_activity_login_button));
        waitUntil(login::isFinishing);
        return next(login);
    }

    private static void pick(int item) {
        // Taps the item at this index in the most recent AlertDialog, then idles the main looper
        // so the handlers for that choice run.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickAvatar(Activity step) throws Exception {
        click(step.findViewById(R.id.regist_second_upload_avator_layout));
        // Item 1 of the avatar menu starts an activity for a result, which is answered below.
        pick(1);
        File image = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40x30 PNG is written so the screen has an actual image file to read from the
            // returned URI.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The answer goes to the exact intent that the screen started for a result, with RESULT_OK
        // and a file URI to the image.
        shadowOf(step).receiveResult(shadowOf(step).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void theSecondStepSavesTheProfileAndOpensHome() throws Exception {
        Activity step = loginToSecondStep("13900000004");
        pickAvatar(step);
        click(step.findViewById(R.id.activity_regist_second_height_layout));
        // Index 30 is saved as height 170 and index 25 as weight 60, as the checks below confirm.
        pick(30);
        click(step.findViewById(R.id.activity_regist_second_weight_layout));
        pick(25);
        click(step.findViewById(R.id.activity_regist_second_nickName_layout));
        AlertDialog nickname = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.mEdittext)).setText("Lily_8");
        click(nickname.getButton(DialogInterface.BUTTON_POSITIVE));
        click(step.findViewById(R.id.activity_regist_second_age_layout));
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 means May, which matches LocalDate.of(1995, 5, 5)
        // in the age check.
        birthday.updateDate(1995, 4, 5);
        click(birthday.getButton(DialogInterface.BUTTON_POSITIVE));
        click(step.findViewById(R.id.activity_regist_second_educational_layout));
        pick(3);
        click(step.findViewById(R.id.activity_regist_second_addr_layout));
        // The address is chosen in two dialogs, index 2 and then index 0, and the two names are
        // shown joined together.
        pick(2);
        pick(0);
        assertEquals("上海市上海市", text(step, R.id.activity_regist_second_addr_text));
        click(step.findViewById(R.id.register_second_submit));

        waitUntil(step::isFinishing);
        assertEquals(HomeActivity_.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
        String id = call("user/login", "phone", "13900000004", "password", "secret1").getAsJsonObject("result").get("id").getAsString();
        // The profile is saved asynchronously, so the test waits until login reports info 1 before
        // reading the profile.
        waitUntil(() -> call("user/login", "phone", "13900000004", "password", "secret1")
                .getAsJsonObject("result").get("info").getAsInt() == 1);
        JsonObject self = call("user/self", "user_id", id).getAsJsonObject("result");
        assertEquals("Lily_8", self.get("nickname").getAsString());
        assertEquals(170, self.get("height").getAsInt());
        assertEquals(60, self.get("weight").getAsInt());
        assertEquals("本科", self.get("education").getAsString());
        assertEquals("上海市上海市", self.get("addr").getAsString());
        // The expected age is computed from today's date, so the check does not go stale as time
        // passes.
        assertEquals(Period.between(LocalDate.of(1995, 5, 5), LocalDate.now()).getYears(), self.get("age").getAsInt());
    }

    @Test
    public void theSecondStepAsksForEveryFieldAndFiltersTheNickname() throws Exception {
        Activity step = loginToSecondStep("13900000005");
        click(step.findViewById(R.id.register_second_submit));
        assertEquals(step.getString(R.string.register_image_null), ShadowToast.getTextOfLatestToast());
        pickAvatar(step);
        click(step.findViewById(R.id.activity_regist_second_nickName_layout));
        Dialog nickname = ShadowDialog.getLatestDialog();
        EditText field = nickname.findViewById(R.id.mEdittext);
        field.setText("ab c");
        // Input containing a space is dropped entirely, leaving the field empty.
        assertEquals("", field.getText().toString());
        click(((AlertDialog) nickname).getButton(DialogInterface.BUTTON_POSITIVE));
        click(step.findViewById(R.id.register_second_submit));
        assertEquals(step.getString(R.string.error_regoster_nickname_null), ShadowToast.getTextOfLatestToast());

        click(step.findViewById(R.id.activity_regist_second_nickName_layout));
        field = ShadowDialog.getLatestDialog().findViewById(R.id.mEdittext);
        field.setText("abcdefghij_klmnopq");
        // An 18-character name is cut to its first 15 characters, and underscores are allowed.
        assertEquals("abcdefghij_klmn", field.getText().toString());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("abcdefghij_klmn", text(step, R.id.mNickName));
        click(step.findViewById(R.id.activity_regist_second_height_layout));
        pick(30);
        click(step.findViewById(R.id.register_second_submit));
        // Once the avatar, the nickname and the height are set, the remaining blanks bring the
        // general missing-information toast.
        assertEquals(step.getString(R.string.register_info_null), ShadowToast.getTextOfLatestToast());
        assertFalse(step.isFinishing());
    }
}
