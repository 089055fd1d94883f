/*
 * As a ContentObserver, on each change it reads only the body of the newest inbox message. It puts
 * the first standalone run of 4 to 6 digits into the captcha field. Without read permission, or
 * when no code is found, the field stays as it is.
 */
package com.zalrivio.client.components;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码监听. When the SMS store changes, reads the newest message of the inbox and puts the
 * first run of 4 to 6 digits in it into the captcha field.
 */
public class SmsContent extends ContentObserver {

    /**
     * The lookarounds reject a match inside a longer number. In "ref 1234567, code 4821" the
     * 7-digit run is skipped and 4821 is found.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private Activity mActivity;
    private EditText mCaptchaField;

    public SmsContent(Handler handler, Activity activity, EditText captchaField) {
        super(handler);
        mActivity = activity;
        mCaptchaField = captchaField;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor;
        try {
            // Sorted by date, newest first, so moveToFirst lands on the newest message.
            cursor = mActivity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body"}, null, null, "date desc");
        } catch (SecurityException e) {
            // READ_SMS not granted: the code is typed by hand
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));
                // A null body is matched as "", which finds nothing.
                Matcher matcher = CODE.matcher(body == null ? "" : body);
                if (matcher.find()) {
                    final String code = matcher.group();
                    // Depending on the handler given, onChange may run off the main thread, so the
                    // field is set on the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCaptchaField.setText(code);
                        }
                    });
                }
            }
        } finally {
            cursor.close();
        }
    }
}
