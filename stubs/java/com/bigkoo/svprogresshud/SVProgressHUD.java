// Stand-in for SVProgressHUD, a progress indicator library that no registry here serves. Written
// from this app's calls; it is not the maker's code.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner over the whole content of an activity, on a mask that takes every touch until it is
 * dismissed.
 */
public class SVProgressHUD {

    private static final String TAG = "SVProgressHUD";

    public enum SVProgressHUDMaskType {
        /**
         * The mask is clear at the centre and darkens towards the edges.
         */
        Gradient
    }

    /**
     * Shows the spinner over the activity's content, once: while one is showing this does nothing.
     * A context that is not an activity (a detached fragment's null) shows nothing.
     */
    public static void showWithMaskType(Context context, SVProgressHUDMaskType maskType) {
        // maskType is never read: the mask is always the radial gradient that takes every touch,
        // whereas the library draws the mask that the given type names.
        ViewGroup content = contentOf(context);
        if (content == null || content.findViewWithTag(TAG) != null) {
            return;
        }
        FrameLayout mask = new FrameLayout(context);
        mask.setTag(TAG);
        GradientDrawable gradient = new GradientDrawable();
        gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradient.setColors(new int[]{0x00000000, 0x99000000});
        gradient.setGradientRadius(Math.max(content.getResources().getDisplayMetrics().widthPixels,
                content.getResources().getDisplayMetrics().heightPixels) / 1.5f);
        mask.setBackground(gradient);
        mask.setClickable(true);
        mask.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.addView(mask, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the spinner from the activity, if it shows one.
     */
    public static void dismiss(Context context) {
        ViewGroup content = contentOf(context);
        View mask = content == null ? null : content.findViewWithTag(TAG);
        if (mask != null) {
            content.removeView(mask);
        }
    }

    private static ViewGroup contentOf(Context context) {
        return context instanceof Activity
                ? (ViewGroup) ((Activity) context).findViewById(android.R.id.content) : null;
    }
}
