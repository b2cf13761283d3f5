/*
 * A plain bean holding a server file's id, name, extension and length, each with a getter and
 * setter; the strings start as null and the length as 0.
 */
package com.melvenix.android.domain;

/**
 * A file on the server.
 */
public class KdFileInfo {
    private String fileId;
    private String fileName;
    private String fileExt;
    /**
     * Held as a long, so lengths beyond Integer.MAX_VALUE fit.
     */
    private long fileLength;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
