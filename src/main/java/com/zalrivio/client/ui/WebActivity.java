/*
 * Shows a web page whose title and URL come from intent extras, with the URL loaded only when
 * validateString accepts it. Links clicked inside the page load in the same WebView instead of
 * leaving the app. JavaScript and zoom controls are on, and overview mode with a wide viewport
 * fits the whole page to the screen. The left title button closes the screen.
 */
package com.zalrivio.client.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrivio.client.R;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.utils.ValidateUtils;

/**
 * 用于显示html页面的，传递title和url
 */
public class WebActivity extends BaseSlidrActivity {

    private TitleBar mTitleBar;
    private WebView mWebView;

    @Override
    protected void initializeView() {
        setContentView(R.layout.activity_web);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mWebView = (WebView) findViewById(R.id.web);
        // Requires the intent to carry extras: getExtras() returns null otherwise, and this call
        // throws.
        String stitle = getIntent().getExtras().getString("extra_webactivity_title");
        String url = getIntent().getExtras().getString("extra_webactivity_url");

        mTitleBar.setTitle(stitle);
        // With no usable URL the WebView stays blank but the title is still set.
        if (ValidateUtils.validateString(url)) {
            mWebView.loadUrl(url);
        }

        mTitleBar.setTitleBarClick(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick() {
                WebActivity.this.finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        WebSettings mWebSetting = mWebView.getSettings();
        mWebSetting.setLoadWithOverviewMode(true);
        mWebSetting.setJavaScriptEnabled(true);

        //下面两个设置为了显示整个网页
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setSupportZoom(true);
        mWebSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebSetting.setBuiltInZoomControls(true); // 支持缩放

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Only the default behaviour runs; the title bar keeps the title passed in the
                // extra.
                super.onReceivedTitle(view, title);
            }
        });
    }
}
