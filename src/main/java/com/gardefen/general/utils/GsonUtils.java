/*
 * Keeps one shared Gson instance and uses it to turn a JSON string into an object of the given
 * Type, such as PushEntity.class.
 */
package com.gardefen.general.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to objects through Gson. Parse errors are thrown to the caller.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T deserialiFromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
