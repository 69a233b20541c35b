package com.melririo.screenassistant.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class EntryJsonParser {
    public static <T> T fromJson(String json,
                                 com.google.gson.reflect.TypeToken<T> clazz) {
        return fromJson(json, clazz, null);
    }

    /**
     * Returns null for blank input or when parsing fails, so callers must check for null. The type
     * argument currently changes nothing.
     */
    public static <T> T fromJson(String json,
                                 com.google.gson.reflect.TypeToken<T> clazz, String type) {
        if (!isBlank(json)) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            if (isBlank(type)) {
            }
            Gson gson = gsonBuilder.create();
            try {
                return gson.fromJson(json, clazz.getType());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(json + " 无法转换为 " + clazz.getRawType().getName() + " 对象!", e.getMessage());
                // 忽略转换错误
            }
        }

        return null;
    }

    /**
     * A whitespace-only string counts as blank.
     */
    private static boolean isBlank(String json) {
        return (json == null) || ("".equals(json.trim()));
    }


}
