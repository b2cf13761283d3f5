// Stand-in for the native PDF SDK (com.zaltero.gsdk): a file opened for reading (1) or writing (2).
package com.zaltero.gsdk.utils;

import com.zaltero.gsdk.PDFException;

import java.io.File;

public class FileHandler {
    public static final int FILEMODE_READONLY = 1;
    public static final int FILEMODE_WRITE = 2;

    private final File file;

    private FileHandler(File file) {
        this.file = file;
    }

    /** A file to read must exist; one to write is made or replaced when saved. */
    public static FileHandler create(String path, int mode) throws PDFException {
        File file = new File(path);
        if (mode == FILEMODE_READONLY && !file.isFile()) {
            throw new PDFException(PDFException.ERRCODE_FILE);
        }
        return new FileHandler(file);
    }

    public File getFile() {
        return file;
    }

    public void release() throws PDFException {
    }
}
