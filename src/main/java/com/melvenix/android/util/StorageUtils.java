/*
 * True only when external storage is mounted with both read and write access.
 */
package com.melvenix.android.util;

import android.os.Environment;

public class StorageUtils {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
