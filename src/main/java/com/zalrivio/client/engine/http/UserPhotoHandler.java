/*
 * Flattens a grouped photo reply into one list. On state 1001 the result must be a JSON array of
 * objects, and each key of each object holds a JSON array of UserPhotoDetailsEntity. Every group's
 * entries are appended in order to one list passed to onRequestSuccess, and the first entry of
 * each group gets its month and day set. Any other state reports result as a failure.
 */
package com.zalrivio.client.engine.http;

import com.google.gson.reflect.TypeToken;
import com.zalrivio.client.model.UserPhotoDetailsEntity;
import com.gardefen.general.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserPhotoHandler extends AbstractJsonHandler<List<UserPhotoDetailsEntity>> {

    private static final int REQUEST_SUCCESS = 1001;

    @SuppressWarnings("unchecked")
    @Override
    protected void interpreterJson(String json) {
        int state = 0;
        String result = "";
        List<UserPhotoDetailsEntity> sumList = new ArrayList<UserPhotoDetailsEntity>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            state = jsonObject.optInt("state");
            result = jsonObject.optString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (state == REQUEST_SUCCESS) {
            try {
                if (result.startsWith("[") && result.endsWith("]")) {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        // Each key is one group, taken in the order JSONObject iteration gives.
                        Iterator<String> iterator = itemObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String subItemStr = itemObject.getString(key);
                            Type type = new TypeToken<List<UserPhotoDetailsEntity>>() {
                            }.getType();
                            List<UserPhotoDetailsEntity> list =
                                    GsonUtils.deserialiFromJson(subItemStr, type);
                            for (int p = 0; p < list.size(); p++) {
                                UserPhotoDetailsEntity entity = list.get(p);
                                // 每组第一项记录月份与日期
                                if (p == 0) {
                                    // Expects day in yyyy-MM-dd form: m takes characters 5 to 6
                                    // (MM) and d everything from 8 (dd), so day needs at least 8
                                    // characters.
                                    entity.m = entity.day.substring(5, 7);
                                    entity.d = entity.day.substring(8);
                                }
                                sumList.add(entity);
                            }
                        }
                    }
                    // An empty array still delivers an empty list.
                    onRequestSuccess(sumList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            onRequestFailure(result);
        }
    }

}
