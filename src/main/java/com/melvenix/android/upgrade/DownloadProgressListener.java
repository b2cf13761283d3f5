/*
 * Receives download progress as a text message and a numeric state.
 */
package com.melvenix.android.upgrade;

public interface DownloadProgressListener {
    /**
     * 下载进度（可能在下载线程回调）
     */
    void onProgress(String message, int state);
}
