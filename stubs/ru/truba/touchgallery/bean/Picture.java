/* Stand-in for the TouchGallery library's picture of a web page (not served by any registry). */
package ru.truba.touchgallery.bean;

import java.io.Serializable;

public class Picture implements Serializable {
    public String original_pic;
    public String thumbnail_pic;
    public String contentType;
    public String fileName;
    public long size_pic;
}
