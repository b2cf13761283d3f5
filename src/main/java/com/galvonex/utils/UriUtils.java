/*
 * Turns a file into a URI another app can open.
 */
package com.galvonex.utils;

import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.melvenix.android.config.MelvenixApplication;

import java.io.File;

public class UriUtils {

    /**
     * 7.0 起经 FileProvider 共享文件
     */
    public static Uri fromFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a provider declared in the manifest and the file must lie
            // in its configured paths, or this throws.
            return FileProvider.getUriForFile(MelvenixApplication.getContext(),
                    MelvenixApplication.getContext().getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
