// Stand-in for the native PDF SDK (com.zaltero.gsdk): a run of text on a page.
package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.util.Matrix;

import java.io.IOException;

public class TextObject extends PageObject {
    private TextState state = new TextState();
    private String text = "";

    public static TextObject create(PDFPage page) throws PDFException {
        return new TextObject();
    }

    public void setTextState(TextState state, boolean italic, int weight) throws PDFException {
        this.state = state;
    }

    public void setString(String text) throws PDFException {
        this.text = text;
    }

    @Override
    void writeTo(PDDocument document, PDPageContentStream stream) throws IOException {
        float[] v = new float[9];
        state.textMatrix.getValues(v);
        stream.beginText();
        stream.setFont(state.font.load(document), state.fontSize);
        stream.setCharacterSpacing(state.charSpace);
        stream.setWordSpacing(state.wordSpace);
        stream.setRenderingMode(RenderingMode.fromInt(state.textMode));
        applyFillColor(stream);
        stream.setTextMatrix(new Matrix(v[0], v[3], v[1], v[4], state.x, state.y));
        stream.showText(text);
        stream.endText();
    }
}
