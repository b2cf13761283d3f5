package com.nj.wellsign.young.wellsignsdk.util;

import android.os.Environment;

/** Settings shared by the signing screens and the page engine. */
public class AppPaths {
    /** Only a stylus writes; a finger pans. */
    public static boolean onlyPenInput;
    /** A TrueType file for text written into PDFs; empty means the NotoSansSC font. */
    public static String fontPath;

    /** The SDK's folder on shared storage (/storage/emulated/0/wellsign on a phone). */
    public static String root() {
        return Environment.getExternalStorageDirectory() + "/wellsign";
    }

    /** Saved signatures: the drawing screen writes them, the manage screen lists them. */
    public static String SIGN_DIR = root() + "/sign";
    public static String signPath = SIGN_DIR;
}
