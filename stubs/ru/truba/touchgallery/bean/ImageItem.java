/* Stand-in for the TouchGallery library's picture item (not served by any registry). */
package ru.truba.touchgallery.bean;

public class ImageItem extends MediaItem {
}
