/*
 * Sends error messages to the Android log under the fixed tag zalrivio, through one shared
 * instance.
 */
package com.zalrivio.client.utils;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class Logger {

    private static final String TAG = "zalrivio";

    private static final Logger LOGGER = new Logger();

    /**
     * Private, so gLog's instance is the only one.
     */
    private Logger() {
    }

    public static Logger gLog() {
        return LOGGER;
    }

    /**
     * Logs the message as an error; a null message is logged as "null".
     */
    public void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
