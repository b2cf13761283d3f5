/*
 * Takes a snapshot of a file's name, absolute path and byte length at construction; the length
 * reads 0 for a file that does not exist.
 */
package com.galvonex.filemanager.bean;

import java.io.File;

public class FileEntity {

    public String name;
    public String path;
    public long size;

    public FileEntity(File file) {
        name = file.getName();
        path = file.getAbsolutePath();
        size = file.length();
    }
}
