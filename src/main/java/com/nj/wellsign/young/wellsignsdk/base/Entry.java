package com.nj.wellsign.young.wellsignsdk.base;

/**
 * Plain holder for a picture's path and whether it is selected. The fields start as null and
 * false.
 */
public class Entry {

    public String path;

    public boolean selected;
}
