package com.melvenix.android.util;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A size in bytes as B, K or M with up to two decimals, e.g. "1536" gives "1.5K". */
    public static String formatFileSize(String bytes) {
        double size = Double.parseDouble(bytes);
        String[] units = {"B", "K", "M", "G"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new java.text.DecimalFormat("#.##").format(size) + units[unit];
    }
}
