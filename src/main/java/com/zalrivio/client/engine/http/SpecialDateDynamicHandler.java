/*
 * For replies whose error text sits in msg, not result: state 1001 deserializes the whole reply
 * into T, and any other state, including unparseable JSON, reports msg as a failure.
 */
package com.zalrivio.client.engine.http;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpecialDateDynamicHandler<T> extends AbstractJsonHandler<T> {

    private static final int REQUEST_SUCCESS = 1001;

    @Override
    protected final void interpreterJson(String json) {
        int state = 0;
        String msg = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            state = jsonObject.optInt("state");
            msg = jsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (state == REQUEST_SUCCESS) {
            onRequestSuccess(convertToEntry(json));
        } else {
            onRequestFailure(msg);
        }

    }
}
