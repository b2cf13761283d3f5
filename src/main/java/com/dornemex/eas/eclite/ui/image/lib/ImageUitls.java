/*
 * Checks an extension against a fixed list, ignoring case: "PNG" gives true, while ".png" and null
 * give false.
 */
package com.dornemex.eas.eclite.ui.image.lib;

import java.util.Arrays;
import java.util.List;

public class ImageUitls {
    private static final List<String> IMAGE_EXTS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    public static boolean isImage(String ext) {
        return ext != null && IMAGE_EXTS.contains(ext.toLowerCase());
    }
}
