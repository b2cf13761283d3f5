/*
 * Writes to logcat under the tag LogUtil: errors at error level and events at info level. Each
 * header method below passes its own name through trackEvent, so that one method decides how all
 * of them are logged.
 */
package com.melvenix.android.util;

import android.util.Log;

public class LogUtil {

    public static void logError(String msg) {
        Log.e("LogUtil", msg);
    }

    public static void traceEvent(String event, String value) {
        // Logged as "event: value", and a null value prints as null.
        Log.i("LogUtil", event + ": " + value);
    }

    public static void trackEvent(String event) {
        Log.i("LogUtil", event);
    }

    // To-do header logging: one entry per header part and app group
    public static void logHeaderThemeAllApps() {
        // Each logged text is a literal copy of its method's name, so renaming a method leaves its
        // log text unchanged.
        trackEvent("logHeaderThemeAllApps");
    }

    public static void logHeaderThemeApp10578() {
        trackEvent("logHeaderThemeApp10578");
    }

    public static void logHeaderThemeOtherApps() {
        trackEvent("logHeaderThemeOtherApps");
    }

    public static void logHeaderBackgroundAllApps() {
        trackEvent("logHeaderBackgroundAllApps");
    }

    public static void logHeaderBackgroundApp10578() {
        trackEvent("logHeaderBackgroundApp10578");
    }

    public static void logDefaultHeader() {
        trackEvent("logDefaultHeader");
    }

    public static void logHeaderIconAllApps() {
        trackEvent("logHeaderIconAllApps");
    }

    public static void logHeaderIconApp10578() {
        trackEvent("logHeaderIconApp10578");
    }

    public static void logHeaderIconOtherApps() {
        trackEvent("logHeaderIconOtherApps");
    }

    public static void logHeaderTextAllApps() {
        trackEvent("logHeaderTextAllApps");
    }

    public static void logHeaderTextApp10578() {
        trackEvent("logHeaderTextApp10578");
    }

    public static void logHeaderTextOtherApps() {
        trackEvent("logHeaderTextOtherApps");
    }
}
