// Stand-in for Umeng's analytics SDK (MobclickAgent), which no registry serves. It is not the
// maker's code: the app only marks session start and end, and this stand-in records nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Session tracking for analytics. The stand-in sends no data, so both calls do nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
