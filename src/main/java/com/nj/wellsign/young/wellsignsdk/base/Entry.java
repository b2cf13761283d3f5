package com.nj.wellsign.young.wellsignsdk.base;

/**
 * Plain holder for a text value and a flag. The fields start as null and false.
 */
public class Entry {

    public String text;

    public boolean flagged;
}
