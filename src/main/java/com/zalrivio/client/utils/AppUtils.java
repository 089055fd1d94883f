/*
 * Reads the device's Android id through the settings provider.
 */
package com.zalrivio.client.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Facts about the device.
 */
public class AppUtils {

    /**
     * The device's Android id, stable for this app on this device; "" when the device has none.
     */
    public static String getDeviceToken(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null: a missing id becomes an empty string.
        return id == null ? "" : id;
    }
}
