/*
 * Stores the caller's callback in a static field and then opens the browsing screen with the
 * config as an extra. The screen returns the chosen files through deliver, which calls the
 * callback once and then drops it.
 */
package com.galvonex.filemanager;

import android.app.Activity;
import android.content.Intent;

import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.bean.FileEntity;
import com.galvonex.filemanager.callback.FileSelectCallback;

import java.util.List;

/**
 * 文件管理入口：打开文件浏览页，选中的文件交给回调
 */
public class FileExplorer {

    /**
     * Only one callback can be pending: a second start before delivery replaces the first.
     */
    private static FileSelectCallback callback;

    public static void start(Activity activity, FEConfig config, FileSelectCallback selectCallback) {
        callback = selectCallback;
        activity.startActivity(new Intent(activity, FileExplorerActivity.class).putExtra(FileExplorerActivity.EXTRA_CONFIG, config));
    }

    static void deliver(List<FileEntity> files) {
        if (callback != null) {
            callback.onFilesSelected(files);
            // Cleared after one delivery, so a later deliver call with no new start reaches no
            // callback.
            callback = null;
        }
    }
}
