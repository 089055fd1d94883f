/*
 * Shows short toasts from text or from a string resource, and returns quietly when there is
 * nothing to show or no context.
 */
package com.gardefen.general.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. Nothing is shown without a context (a detached fragment's getActivity()) or
 * without text.
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        // The resource text goes through the string form, so an empty resource string also shows
        // nothing.
        show(context, context.getString(resId));
    }
}
