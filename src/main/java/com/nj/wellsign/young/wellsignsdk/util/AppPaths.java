package com.nj.wellsign.young.wellsignsdk.util;

/** Settings shared by the signing screens and the page engine. */
public class AppPaths {
    /** Only a stylus writes; a finger pans. */
    public static boolean onlyPenInput;
    /** A TrueType file for text written into PDFs; empty means the NotoSansSC font. */
    public static String fontPath;

    /** State of the signing screen (SignViewActivity). */
    public static String tempFilePath = "/storage/emulated/0/wellsign/cache/temp.pdf";
    public static String cachePath = "/storage/emulated/0/wellsign/cache/abs";
    public static String thumbnailDir = "/storage/emulated/0/wellsign/cache/thumbnail";
    public static String signDir = "/storage/emulated/0/wellsign/cache/addsign";
    public static String signDataDir;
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
