/*
 * Stand-in for the TouchGallery library's picture of a chat message (not served by any registry):
 * the fields the image viewer reads and writes.
 */
package ru.truba.touchgallery.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    public String mSmallUrl;
    public String mUrl;
    public String mContentType;
    /** 1: a file on the server, -1: a picture of a web page. */
    public int fromServer;
    public String idOnServer;
    public int isGifType;
    public long mSize;
    public boolean isSecFile;
    public String localPath;
    public String msgId;
    public String groupId;
    public String fileId;
    public String fileName;
    public boolean isEncrypted;
    public String time;
    public String ext;

    public String getMsgId() {
        return msgId;
    }

    public String getGroupId() {
        return groupId;
    }
}
