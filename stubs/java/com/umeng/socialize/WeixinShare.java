// Stand-in for sharing to WeChat through Umeng's social SDK, which no registry serves. It is not
// the maker's code: with no WeChat SDK nothing can be shared, so every share reports "not shared".
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Shares a text to WeChat. The stand-in never shares; the result is posted back on the main
 * thread.
 */
public class WeixinShare {

    public interface ShareCallback {
        void onResult(boolean shared, String message);
    }

    public static void share(Activity activity, String text, final ShareCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(false, "微信分享不可用");
            }
        });
    }
}
