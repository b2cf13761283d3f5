/*
 * Copies a named asset into a target directory under the same file name. The copy is skipped when
 * a non-empty file already exists there, and an I/O error is only printed.
 */
package com.galvonex.hq;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {
    public static void copyAsset(Activity activity, String filename, String tofilepath) {
        try (InputStream is = activity.getAssets().open(filename)) {
            File file = new File(tofilepath + File.separator + filename);
            if (!file.exists() || file.length() == 0) {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    // Writes only the bytes each read returned, so a final chunk shorter than 1024
                    // bytes is not padded.
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
