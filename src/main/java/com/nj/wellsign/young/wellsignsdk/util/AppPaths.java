package com.nj.wellsign.young.wellsignsdk.util;

/** Settings shared by the signing screens and the page engine. */
public class AppPaths {
    /** Only a stylus writes; a finger pans. */
    public static boolean onlyPenInput;
    /** A TrueType file for text written into PDFs; empty means the NotoSansSC font. */
    public static String fontPath;
}
