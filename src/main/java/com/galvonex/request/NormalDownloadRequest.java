/*
 * Downloads a URL to a fixed path. It takes the expected size from the caller or, failing that,
 * from the Content-Length response header.
 */
package com.galvonex.request;

import java.util.Map;

/**
 * 普通下载
 *
 */
public class NormalDownloadRequest extends AbsDownloadFileRequest {
    private String filePath;
    private long fileLength = 0;

    public NormalDownloadRequest(String url, DownloadCallback callback, String filePath) {
        // A length of 0 means unknown, so the header is consulted instead.
        this(url, callback, filePath, 0);
    }

    public NormalDownloadRequest(String url, DownloadCallback callback, String filePath, long fileLength) {
        super(url, callback);
        this.filePath = filePath;
        this.fileLength = fileLength;
    }

    @Override
    void parseHeader(Map<String, String> headers) {
        // A positive length from the caller always wins over the header. Example: Content-Length
        // 1048576 with no caller length sets fileLength to 1048576. A value of "abc" is logged and
        // leaves it at 0, so no progress is reported.
        if (fileLength <= 0 && headers != null) {
            if (headers.containsKey("Content-Length")) {
                String lengthHeader = headers.get("Content-Length");
                if (lengthHeader != null) {
                    try {
                        long fileLen = Long.valueOf(lengthHeader);
                        if (fileLen > 0) {
                            this.fileLength = fileLen;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    String getFilePath() {
        return filePath;
    }

    @Override
    long getFileLength() {
        return fileLength;
    }
}
