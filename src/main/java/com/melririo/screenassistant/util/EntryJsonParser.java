/*
 * Parses JSON text into a typed object with Gson. It returns null for null, empty or
 * whitespace-only input and for text Gson cannot convert. Parse errors are logged and never
 * thrown.
 */
package com.melririo.screenassistant.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class EntryJsonParser {
    public static <T> T fromJson(String json,
                                 com.google.gson.reflect.TypeToken<T> typeToken) {
        // Delegates with a null third argument.
        return fromJson(json, typeToken, null);
    }

    public static <T> T fromJson(String json,
                                 com.google.gson.reflect.TypeToken<T> typeToken, String type) {
        if (!isBlank(json)) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            try {
                // The TypeToken's Type keeps generic arguments such as List<T> elements, which a
                // plain Class would lose.
                return gson.fromJson(json, typeToken.getType());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(json + " 无法转换为 " + typeToken.getRawType().getName() + " 对象!", e.getMessage());
                // 忽略转换错误
            }
        }

        return null;
    }

    private static boolean isBlank(String text) {
        return (text == null) || ("".equals(text.trim()));
    }


}
