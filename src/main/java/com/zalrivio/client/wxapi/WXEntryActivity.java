package com.zalrivio.client.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 介绍：微信回调入口，交给友盟的WXCallbackActivity处理
 */
public class WXEntryActivity  extends WXCallbackActivity {
}
