// Stand-in for the native PDF SDK (com.zaltero.gsdk): something drawn on a page.
package com.zaltero.gsdk.pdf.pageobjects;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

import java.io.IOException;

public abstract class PageObject {
    long fillColor = 0xFF000000L;

    public void setFillColor(long argb) {
        fillColor = argb;
    }

    void applyFillColor(PDPageContentStream stream) throws IOException {
        stream.setNonStrokingColor((int) (fillColor >> 16 & 0xFF), (int) (fillColor >> 8 & 0xFF),
                (int) (fillColor & 0xFF));
    }

    abstract void writeTo(PDDocument document, PDPageContentStream stream) throws IOException;
}
