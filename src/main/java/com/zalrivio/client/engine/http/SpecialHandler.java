package com.zalrivio.client.engine.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON HTTP 处理类。REQUEST_SUCCESS 则判断 result 变量， result 具体内容看具体的方法。
 */
public abstract class SpecialHandler<T> extends AbstractJsonHandler<T> {

    /**
     * 返回状态判定。1001 为成功
     */
    private static final int REQUEST_SUCCESS = 1001;

    @SuppressWarnings("unchecked")
    @Override
    protected final void interpreterJson(String json) {
        int state = 0;
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            state = jsonObject.optInt("state");
            result = jsonObject.optString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An object result is always deserialized whole; a list key is not unwrapped as it is in
        // JsonHandler. Plain text goes through as a String cast to T only where T is String (or
        // the handler is raw); any other handler is told of it as an exception.
        if (state == REQUEST_SUCCESS) {
            if (result.startsWith("[") && result.endsWith("]")) {
                onRequestSuccess(convertToEntry(result));
            } else if (result.startsWith("{") && result.endsWith("}")) {
                onRequestSuccess(convertToEntry(result));
            } else if (!takesText()) {
                onRequestException(result, new ClassCastException(result));
            } else {
                onRequestSuccess((T) result);
            }
        } else {
            onRequestFailure(result);
        }
    }

}
