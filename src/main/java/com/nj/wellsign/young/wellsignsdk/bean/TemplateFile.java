package com.nj.wellsign.young.wellsignsdk.bean;

/** A PDF template of the note folder, its thumbnail beside it and when it last changed. */
public class TemplateFile {
    private String filePath;
    private String fileName;
    private String imagePath;
    private long lastModifiedTime;

    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public long getLastModifiedTime() { return lastModifiedTime; }
    public void setLastModifiedTime(long lastModifiedTime) { this.lastModifiedTime = lastModifiedTime; }
}
