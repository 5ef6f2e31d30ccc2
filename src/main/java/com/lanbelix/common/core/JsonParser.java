/*
 * Lazily creates one parser wrapping a single Gson and forwards every JSON conversion to it.
 * getInstance is synchronized, so concurrent first calls still build only one instance.
 */
package com.lanbelix.common.core;

import com.google.gson.Gson;

/**
 * The one Gson instance shared by every model.
 */
public final class JsonParser {

    private static JsonParser instance;
    /**
     * Shared across threads, which Gson supports.
     */
    private final Gson gson;

    private JsonParser() {
        gson = new Gson();
    }

    public static synchronized JsonParser getInstance() {
        if (instance == null) {
            instance = new JsonParser();
        }
        return instance;
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
