/*
 * Opens the dialer, not a call, with the given number filled in.
 */
package com.zalrivio.client.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话号码操作: opens the dialer with the number.
 */
public class PhoneNoAction {

    private Context mContext;

    public PhoneNoAction(Context context) {
        mContext = context;
    }

    /**
     * The name is not needed to dial.
     */
    public void action(String phone, String name) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and
        // startActivity throws without it.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
