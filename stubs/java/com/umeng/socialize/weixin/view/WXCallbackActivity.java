// Stand-in for the WeChat callback screen of Umeng's social SDK, which no registry serves. It is
// not the maker's code: with no WeChat SDK there is no callback to handle, so it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's wxapi.WXEntryActivity. Finishes as soon as it is created.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
