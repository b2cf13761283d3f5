package com.nj.wellsign.young.wellsignsdk.bean;

/** A page's thumbnail file and whether the page holds new or earlier saved signatures. */
public class ThumbnailInfo {
    private String filePath;
    private int pageNum;
    private boolean newSave;
    private boolean oldSave;

    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public int getPageNum() { return pageNum; }
    public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    public boolean isNewSave() { return newSave; }
    public void setNewSave(boolean newSave) { this.newSave = newSave; }
    public boolean isOldSave() { return oldSave; }
    public void setOldSave(boolean oldSave) { this.oldSave = oldSave; }
}
