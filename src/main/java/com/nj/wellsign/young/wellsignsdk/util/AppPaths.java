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

    /** State of the signing screen (SignViewActivity). */
    public static String tempFilePath = root() + "/cache/temp.pdf";
    public static String cachePath = root() + "/cache/abs";
    public static String thumbnailDir = root() + "/cache/thumbnail";
    public static String filePassword;
    public static boolean downloading;
    public static boolean fileOpened;
    public static String openedFile;
    public static int signIndex;
    public static int pageIndex;
    public static int pageBitmapWidth;
    public static int pageBitmapHeight;
    public static int firstCounter;
    public static int secondCounter;
}
