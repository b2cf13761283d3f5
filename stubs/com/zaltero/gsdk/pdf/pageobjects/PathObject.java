// Stand-in for the native PDF SDK (com.zaltero.gsdk): a path on a page, filled (fill mode 1
// even-odd, 2 non-zero winding) and stroked if asked.
package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFPath;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

import java.io.IOException;

public class PathObject extends PageObject {
    private int fillMode;
    private boolean stroke;
    private PDFPath path = PDFPath.create();

    public static PathObject create(PDFPage page) throws PDFException {
        return new PathObject();
    }

    public void setFillMode(int fillMode) throws PDFException {
        this.fillMode = fillMode;
    }

    public void setPathData(PDFPath path) throws PDFException {
        this.path = path;
    }

    public void setStrokeState(boolean stroke) throws PDFException {
        this.stroke = stroke;
    }

    @Override
    void writeTo(PDDocument document, PDPageContentStream stream) throws IOException {
        if (path.isEmpty()) {
            return;
        }
        applyFillColor(stream);
        path.writeTo(stream);
        if (fillMode == 1) {
            stream.fillEvenOdd();
        } else if (fillMode == 2 && stroke) {
            stream.fillAndStroke();
        } else if (fillMode == 2) {
            stream.fill();
        } else if (stroke) {
            stream.stroke();
        }
    }
}
