/*
 * Writes each successful body to the disk cache under its request URI, then runs the normal
 * JsonHandler parsing; the hook is on the byte overload, decoded with the handler's charset.
 */
package com.zalrivio.client.engine.http;

import com.zalrivio.client.engine.DiskCacheManager;

import org.apache.http.Header;

/**
 * JSON 带缓存的 HTTP 处理类。继承于 JsonHandler 增加缓存功能。 在 onSuccess 时缓存起来。
 */
@Deprecated
public abstract class JsonWithCacheHandler<T> extends JsonHandler<T> {

    public final void onSuccess(int statusCode, Header[] headers,
                                byte[] stringBytes) {
        DiskCacheManager.setUrlCache(getResponseString(stringBytes, getCharset()),
                getRequestURI().toString());
        super.onSuccess(statusCode, headers, stringBytes);
    }

}
