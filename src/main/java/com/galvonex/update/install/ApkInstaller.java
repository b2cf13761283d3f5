/*
 * Hands a downloaded update package to the system installer through one shared instance.
 */
package com.galvonex.update.install;

import android.content.Context;
import android.content.Intent;

import com.galvonex.update.UpdateUtils;
import com.galvonex.utils.UriUtils;
import com.melvenix.android.config.MelvenixApplication;

import java.io.File;

/**
 * 打开系统安装界面
 */
public class ApkInstaller {

    private static final ApkInstaller INSTANCE = new ApkInstaller();

    public static ApkInstaller getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false only when no file exists for that version; true means the install screen was
     * requested, not that it finished.
     */
    public boolean install(String versionCode) {
        File apk = new File(UpdateUtils.getApkFilePath(versionCode));
        if (!apk.isFile()) {
            return false;
        }
        Context context = MelvenixApplication.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // New task is needed because the application context is not an activity; read permission
        // lets the installer open a content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(UriUtils.fromFile(apk), "application/vnd.android.package-archive");
        context.startActivity(intent);
        return true;
    }
}
