package com.galvonex.utils;

public class TextUtil {

    /** The text to show for a value that may be missing: null shows as "". */
    public static String toDisplayText(String text) {
        return text == null ? "" : text;
    }
}
