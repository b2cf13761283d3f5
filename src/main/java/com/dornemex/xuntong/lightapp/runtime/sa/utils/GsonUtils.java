/*
 * One shared Gson with default settings; Gson instances are thread-safe, so every caller can share
 * this one.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
