/*
 * Finds where an update package is stored and checks whether a stored package matches a version
 * and checksum.
 */
package com.galvonex.update;

import com.dornemex.emp.data.prefs.UserPrefs;
import com.melvenix.android.config.MelvenixApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class UpdateUtils {

    public static String getApkFilePath(String versionCode) {
        // The file sits in the app's external update folder, named by version code, for example
        // 120.apk.
        return new File(MelvenixApplication.getContext().getExternalFilesDir("update"), versionCode + ".apk").getAbsolutePath();
    }

    /**
     * 该渠道的这个版本已下载完成，且文件的 MD5 与服务端一致
     */
    public static boolean isApkDownloaded(String versionCode, String channel, String md5) {
        File apk = new File(getApkFilePath(versionCode));
        // The cheap checks run first, so the file is hashed only when the version recorded for
        // this channel matches and the file exists.
        if (!versionCode.equals(UserPrefs.getInstance().getDownloadedVersion(channel)) || !apk.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(apk)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            // Padding to 32 hex digits keeps leading zero bytes that BigInteger drops, and the
            // case-blind compare accepts an upper-case checksum.
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (Exception e) {
            return false;
        }
    }
}
