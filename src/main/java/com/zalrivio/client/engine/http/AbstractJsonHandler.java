/*
 * Base for the app's response handlers on the async HTTP library. Start, success and failure are
 * sealed here, logged, and routed to the ResponseHandler callbacks. A successful body goes to
 * interpreterJson, which each subclass implements to read the state field and call
 * onRequestSuccess, onRequestFailure or onRequestException. Transport failures go straight to
 * onRequestException.
 */
package com.zalrivio.client.engine.http;

import com.zalrivio.client.utils.Logger;
import com.loopj.android.http.TextHttpResponseHandler;
import com.gardefen.general.utils.GsonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 继承 Android Async HTTP 框架，在此扩展原始框架，拦截 start、success、failure。
 */
public abstract class AbstractJsonHandler<T> extends TextHttpResponseHandler implements
        ResponseHandler<T> {

    AbstractJsonHandler() {
    }

    /**
     * Needs the runtime class to extend a parameterized handler directly, as new
     * PermissionHandler<String>() {...} does, which yields String.class. A parse failure is
     * reported through onRequestException and null is returned.
     */
    @SuppressWarnings("unchecked")
    protected T convertToEntry(String json) {
        // 获取泛型类型:
        Type type = ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        T entity = null;
        try {
            entity = GsonUtils.deserialiFromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            onRequestException(e.getMessage(), e);
        }
        return entity;
    }

    /** True where plain text fits the handler: its T is String, or the handler is raw. */
    boolean takesText() {
        // Only the direct superclass is checked, so a class two levels below a parameterized
        // handler is treated as raw.
        Type superclass = getClass().getGenericSuperclass();
        return !(superclass instanceof ParameterizedType)
                || ((ParameterizedType) superclass).getActualTypeArguments()[0] == String.class;
    }

    protected abstract void interpreterJson(String json);

    @Override
    public final void onStart() {
        super.onStart();
        Logger.gLog().e(getRequestURI());
        onRequestStart();
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
        Logger.gLog().e(responseString);
        interpreterJson(responseString);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable throwable) {
        Logger.gLog().e(responseString);
        onRequestException(responseString, throwable);
    }

    @Override
    public final void onRetry(int retryNo) {
        super.onRetry(retryNo);
    }

    @Override
    public final void onCancel() {
        super.onCancel();
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestException(String errorInfo, Throwable throwable) {

    }

}
