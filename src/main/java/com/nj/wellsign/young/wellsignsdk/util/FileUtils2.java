package com.nj.wellsign.young.wellsignsdk.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils2 {
    /** Templates are PDFs already: the new document starts as a copy. False when it can't. */
    public static boolean convert(String source, String pdfPath) {
        try {
            File target = new File(pdfPath);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            Files.copy(new File(source).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies src over dest; false when it can't. */
    public static boolean copyFile(String src, String dest) {
        return convert(src, dest);
    }
}
