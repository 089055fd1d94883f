package com.zalrivio.client.engine.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON HTTP 处理类2。其中 REQUEST_SUCCESS 代表成功，而 LIST 代表是列表。
 */
public abstract class JsonHandler<T> extends AbstractJsonHandler<T> {

    /**
     * 返回状态判断值
     * <p/>
     * <ul>
     * <li>1001 为JSON请求正常，并返回正常的JSON，这时判断返回变量 result 是否包含
     * 列表变量 list 或普通变量result， result 具体内容看具体的方法。</li>
     * <li>非上面变量为，为后台报错，这时返回变量 result 代表后台的错误提示。</li>
     * <p/>
     * 例（如果没有 list ，则直接判断 result ）：
     * <p/>
     * {"state": "1001", "result": {"list": "xxxxxx"}}<br/>
     * 或<br/>
     * {"state": "1001", "result": "xxxxxx"}
     * <p/>
     * </ul>
     */
    private static final int REQUEST_SUCCESS = 1001;

    /**
     * JSON 请求内容中 list 变量（这里对于 REQUEST_SUCCESS 成功时的格式）
     */
    private static final String JSON_KEY_LIST = "list";

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    protected final void interpreterJson(String json) {
        // Unparseable JSON leaves state 0 and result "", so it is reported as onRequestFailure
        // with an empty message. optInt also accepts "1001" given as a string.
        int state = 0;
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            state = jsonObject.optInt("state");
            result = jsonObject.optString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (state == REQUEST_SUCCESS) {
            // An array is deserialized whole. An object that has a list key is deserialized from
            // that value only. Any other object is deserialized whole.
            if (result.startsWith("[") && result.endsWith("]")) {
                onRequestSuccess(convertToEntry(result));
            } else if (result.startsWith("{") && result.endsWith("}")) {
                JSONObject resultJsonObject = null;
                String listString = null;
                try {
                    resultJsonObject = new JSONObject(result);
                    if (resultJsonObject.has(JSON_KEY_LIST)) {
                        listString = resultJsonObject.getString(JSON_KEY_LIST);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (resultJsonObject != null && resultJsonObject.has(JSON_KEY_LIST)) {
                    onRequestSuccess(convertToEntry(listString));
                } else {
                    onRequestSuccess(convertToEntry(result));
                }
            } else if (!takesText()) {
                // Plain text, a number or no result is no entity: a handler whose T is not String
                // is told of it as an exception.
                onRequestException(result, new ClassCastException(result));
            } else {
                // Plain text is passed on unchanged to a handler of String (or a raw one).
                onRequestSuccess((T) result);
            }
        } else {
            onRequestFailure(result);
        }
    }

}
