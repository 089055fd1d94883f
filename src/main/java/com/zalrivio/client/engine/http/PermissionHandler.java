package com.zalrivio.client.engine.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限判断后台接口回调。该类继承于{@link AbstractJsonHandler 
 * JsonInterpretHandler}后台带验证型接口，又增加了金币不足的处理机制。
 */
public abstract class PermissionHandler<T> extends AbstractJsonHandler<T> {

    /**
     * 返回状态判断值
     * <ul>
     * <li>1001 为JSON请求正常，并返回正常的JSON，这时判断返回变量 result 是否包含 
     * 列表变量 list 或普通变量result， result 具体内容看具体的方法。</li>
     * 
     * <li>2002 JSON返回RESULT字段可能有金币不足的提示。</li>
     * <li>非上面变量为，为后台报错，这时返回变量 result 代表后台的错误提示。</li>
     * 
     * <p>
     * 例（如果没有 list ，则直接判断 result ）：
     * 
     * <p>
     * {"state": "1001", "result": {"list": "xxxxxx"}}<br/>
     * 或<br/>
     * {"state": "1001", "result": "xxxxxx"}
     * </p>
     * 
     * </ul>
     */
    private static final int REQUEST_SUCCESS = 1001;

    /**
     * 金币不足的返回值
     */
    public static final int REQUEST_MONEY_NOT_ENOUGH = 2002;

    /**
     * JSON 请求内容中 list 变量（这里对于 REQUEST_SUCCESS 成功时的格式）
     */
    private static final String JSON_KEY_LIST = "list";

    /**
     * 权限判断接口回调请求
     * 
     * @param result 返回值
     */
    public abstract void onMoneyNotEnough(String result);

    /**
     * 处理 JSON 请求内容
     * <p>
     * <li>
     * 1001 为JSON请求正常，并返回正常的JSON，这时判断返回变量 result 是否包含 列表变量 list 或普通变量result， 
     * result 具体内容看具体的方法</li><br/>
     * <li>2002 JSON返回RESULT字段可能有金币不足的提示</li><br/>
     * <li>非上面变量为，为后台报错，这时返回变量 result 代表后台的错误提示</li>
     * 
     */
    @Override
    protected final void interpreterJson(String json) {
        // Unparseable JSON leaves state 0 and result "", which ends in onRequestFailure with an
        // empty message.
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
            // An array is deserialized whole. An object is deserialized from its list value when
            // that key exists, otherwise the object is deserialized whole.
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
                // getString returns a nested array as JSON text. For example {"list":[{...}]}
                // hands "[{...}]" to convertToEntry.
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
                // Plain text is passed through as T to handlers declared with T = String, such as
                // those in UserManager (or a raw one).
                onRequestSuccess((T) result);
            }
        } else if (state == REQUEST_MONEY_NOT_ENOUGH) {
            // State 2002 goes to onMoneyNotEnough with the result text instead of
            // onRequestFailure. Every other state that is not 1001 is a failure.
            onMoneyNotEnough(result);
        } else {
            onRequestFailure(result);
        }
    }

}
