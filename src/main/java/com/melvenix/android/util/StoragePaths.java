package com.melvenix.android.util;

import com.melvenix.android.config.MelvenixApplication;

/**
 * 本地存储路径
 */
public class StoragePaths {
    /** Downloaded original pictures, one file per address. */
    public static final String IMAGE_CACHE_DIR = MelvenixApplication.getContext().getCacheDir() + "/images/";
}
