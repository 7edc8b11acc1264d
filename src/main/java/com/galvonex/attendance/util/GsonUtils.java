/*
 * Shares one default Gson instance, created once, for all serializing and parsing.
 */
package com.galvonex.attendance.util;

import com.google.gson.Gson;

public final class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
