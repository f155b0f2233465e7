package com.mindbodyonline.dexus.util.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Stand-in for the unserved SafeGson: Gson that gives null instead of throwing on a null or
 * malformed string.
 */
public class SafeGson {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return json == null ? null : GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
