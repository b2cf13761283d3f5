package com.melvenix.android.config;

public class AppConfig {

    /**
     * 应用 scheme 后缀：emp{schemeSuffix}://
     */
    public static String schemeSuffix = "";
}
