/*
 * getFullUrl returns exactly what buildUrl returns.
 */
package com.melvenix.android.util;

import com.melvenix.android.config.AppConfig;

/**
 * Server addresses: AppConfig.ip joined with a path.
 */
public class UrlUtils {

    public static String buildUrl(String path) {
        String base = AppConfig.ip.startsWith("http://") || AppConfig.ip.startsWith("https://") ? AppConfig.ip : "http://" + AppConfig.ip;
        return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }

    public static String getFullUrl(String path) {
        return buildUrl(path);
    }
}
