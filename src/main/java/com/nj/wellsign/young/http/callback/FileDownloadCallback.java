package com.nj.wellsign.young.http.callback;

import java.io.File;

import okhttp3.Call;

/** A download into dir/fileName; the result arrives on the main thread. */
public abstract class FileDownloadCallback {
    public final String dir;
    public final String fileName;

    public FileDownloadCallback(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public abstract void onDownloaded(File file);

    public abstract void onFailure(Call call, Exception e);
}
