/* Stand-in for the TouchGallery library's file-name generator type (not served by any registry). */
package ru.truba.touchgallery.b;

public interface c {
    /** The cache file name of a picture's address. */
    String az(String url);
}
