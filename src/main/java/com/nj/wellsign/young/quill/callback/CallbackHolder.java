package com.nj.wellsign.young.quill.callback;

/** The screen that the page engine reports to. */
public class CallbackHolder {
    private static Object callback;

    public static void setCallback(Object screen) {
        callback = screen;
    }

    public static Object getCallback() {
        return callback;
    }
}
