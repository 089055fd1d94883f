/*
 * Starts sharing the app's text to WeChat as soon as the screen is built, and writes the result
 * that WeixinShare reports back into a text view; the title bar's left button closes the screen.
 */
package com.zalrivio.client.ui;

import android.widget.TextView;

import com.zalrivio.client.R;
import com.zalrivio.client.widget.TitleBar;
import com.umeng.socialize.WeixinShare;

/**
 * 分享到微信. The app is shared as soon as the screen opens, and the outcome is shown. WeChat's
 * own callback goes to wxapi.WXEntryActivity.
 */
public class ShareActivity extends BaseSlidrActivity implements TitleBar.OnTitleBarClickListener,
        WeixinShare.ShareCallback {

    private TextView mShareResult;

    @Override
    protected void initializeView() {
        setContentView(R.layout.activity_share);
        TitleBar titleBar = (TitleBar) findViewById(R.id.mTitleBar);
        titleBar.setTitleBarClick(this);
        // Assigned before the share starts, because onResult writes into this view.
        mShareResult = (TextView) findViewById(R.id.share_result);
        WeixinShare.share(this, getString(R.string.share_text, getString(R.string.app_name)), this);
    }

    @Override
    public void onResult(boolean shared, String message) {
        // The message from the callback fills the placeholder of the success or failure string.
        mShareResult.setText(getString(shared ? R.string.share_success : R.string.share_failure, message));
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
    }
}
