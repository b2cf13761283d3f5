package com.melvenix.android.config;

/**
 * The server's address (host:port, or a URL), read at start from the system property
 * "server.ip"; see README.
 */
public class AppConfig {
    public static String ip = System.getProperty("server.ip", "127.0.0.1:8090");

    /**
     * 应用 scheme 后缀：emp{schemeSuffix}://
     */
    public static String schemeSuffix = "";
}
