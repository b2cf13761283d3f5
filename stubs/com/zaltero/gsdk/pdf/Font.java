// Stand-in for the native PDF SDK (com.zaltero.gsdk): a TrueType font, embedded (as a subset) in
// each document that writes text with it.
package com.zaltero.gsdk.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

public class Font {
    private final byte[] data;
    private final Map<PDDocument, PDType0Font> loaded = new WeakHashMap<>();

    Font(byte[] data) {
        this.data = data;
    }

    public PDType0Font load(PDDocument document) throws IOException {
        PDType0Font font = loaded.get(document);
        if (font == null) {
            font = PDType0Font.load(document, new ByteArrayInputStream(data));
            loaded.put(document, font);
        }
        return font;
    }
}
