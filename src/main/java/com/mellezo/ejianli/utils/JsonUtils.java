/*
 * Shares one Gson instance for parsing JSON text into a given class and writing objects as JSON;
 * parsing a null string gives null.
 */
package com.mellezo.ejianli.utils;

import com.google.gson.Gson;

/**
 * JSON 与对象互转(Gson)
 */
public class JsonUtils {

    private static Gson gson = new Gson();

    public static <T> T ToGson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String toJSonStr(Object object) {
        return gson.toJson(object);
    }
}
