/*
 * Stand-in for the TouchGallery library's page item (not served by any registry): the members the
 * image viewer calls.
 */
package ru.truba.touchgallery.bean;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class MediaItem {
    private String data;
    private String thumbnail;
    private String mimeType;
    private String displayName;
    private long size;
    private final SparseArray<Object> tags = new SparseArray<>();
    private final Map<String, String> heads = new HashMap<>();

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Object getTag(int key) {
        return tags.get(key);
    }

    public void setTag(int key, Object tag) {
        tags.put(key, tag);
    }

    /** A request header sent with the item's picture. */
    public void addHead(String name, String value) {
        heads.put(name, value);
    }

    public Map<String, String> getHeads() {
        return heads;
    }
}
