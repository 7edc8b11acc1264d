package com.melvenix.android.util;

import rk.HostConfig;

public final class UrlUtils {

    public static String getFullUrl(String path) {
        return HostConfig.getDefaultHost() + path;
    }
}
