/*
 * Reads string resources through the application context and treats a null list the same as an
 * empty one.
 */
package com.melvenix.android.util;

import java.util.List;

public class ResourceStrings {

    public static String getString(int resId) {
        return ClipboardUtils.getString(resId);
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
