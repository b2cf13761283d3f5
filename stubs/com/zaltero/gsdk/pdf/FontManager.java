// Stand-in for the native PDF SDK (com.zaltero.gsdk): fonts by name or from a file. A named font
// is read from the class path under com/zaltero/gsdk/fonts/<name>.ttf (NotoSansSC.ttf there is a copy of the
// machine's DejaVu Sans, under the name the code asks for).
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class FontManager {

    public static Font create(String name, int styles, int charset, int flags) throws PDFException {
        try (InputStream in = FontManager.class.getResourceAsStream("/com/zaltero/gsdk/fonts/" + name + ".ttf")) {
            if (in == null) {
                throw new PDFException(PDFException.ERRCODE_FILE);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new Font(out.toByteArray());
        } catch (IOException e) {
            throw new PDFException(PDFException.ERRCODE_FILE, e);
        }
    }

    public static Font createFromFile(FileHandler file, int faceIndex, int flags) throws PDFException {
        try {
            return new Font(Files.readAllBytes(file.getFile().toPath()));
        } catch (IOException e) {
            throw new PDFException(PDFException.ERRCODE_FILE, e);
        }
    }
}
