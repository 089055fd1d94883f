/*
 * Turns epoch milliseconds into text in the device's time zone, by default as yyyy-MM-dd HH:mm.
 * Each call builds its own formatter, so calls share no state.
 */
package com.gardefen.general.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times given in milliseconds in the device's time zone.
 */
public class DateUtils {

    public static String format(long timeMillis) {
        return format(timeMillis, "yyyy-MM-dd HH:mm");
    }

    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
