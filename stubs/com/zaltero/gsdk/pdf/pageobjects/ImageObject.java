// Stand-in for the native PDF SDK (com.zaltero.gsdk): a picture on a page; its matrix places the
// unit square in page space.
package com.zaltero.gsdk.pdf.pageobjects;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.util.Matrix;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class ImageObject extends PageObject {
    private Bitmap bitmap;
    private android.graphics.Matrix matrix = new android.graphics.Matrix();

    public static ImageObject create(PDFPage page) throws PDFException {
        return new ImageObject();
    }

    public void setBitmap(Bitmap bitmap, Bitmap mask) throws PDFException {
        this.bitmap = bitmap;
    }

    public void setMatrix(android.graphics.Matrix matrix) throws PDFException {
        this.matrix = new android.graphics.Matrix(matrix);
    }

    @Override
    void writeTo(PDDocument document, PDPageContentStream stream) throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        float[] v = new float[9];
        matrix.getValues(v);
        stream.drawImage(LosslessFactory.createFromImage(document, image),
                new Matrix(v[0], v[3], v[1], v[4], v[2], v[5]));
    }
}
