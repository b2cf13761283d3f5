// Stand-in for the native PDF SDK (com.zaltero.gsdk): one page: size, the matrices between page
// space (points, y up) and device pixels, rendering into a Bitmap, and the objects written on it.
package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.pageobjects.PageObjects;
import com.zaltero.gsdk.utils.SizeF;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class PDFPage {
    final PDFDocument owner;
    final PDPage page;
    private PageObjects pageObjects;

    PDFPage(PDFDocument owner, PDPage page) {
        this.owner = owner;
        this.page = page;
    }

    public Progress startParse(int flags) throws PDFException {
        return new Progress();
    }

    public int getIndex() throws PDFException {
        return owner.document.getPages().indexOf(page);
    }

    /** The media box size, not turned by the page rotation. */
    public SizeF getSize() throws PDFException {
        PDRectangle box = page.getMediaBox();
        return new SizeF(box.getWidth(), box.getHeight());
    }

    public void setSize(float width, float height) throws PDFException {
        page.setMediaBox(new PDRectangle(width, height));
    }

    /** 0 to 3, quarter turns clockwise. */
    public int getRotation() throws PDFException {
        return ((page.getRotation() / 90) % 4 + 4) % 4;
    }

    /** The media box as (left, top, right, bottom) in page space, where top is the larger y. */
    public RectF getBox(int boxType) throws PDFException {
        PDRectangle box = page.getMediaBox();
        return new RectF(box.getLowerLeftX(), box.getUpperRightY(), box.getUpperRightX(), box.getLowerLeftY());
    }

    /**
     * Page space to the device rectangle (x, y, width, height), the page turned by its own
     * rotation plus rotate quarter turns.
     */
    public Matrix getDisplayMatrix(int x, int y, int width, int height, int rotate) throws PDFException {
        Matrix toPage = transformDeviceToPage(new Rect(x, y, x + width, y + height), getBox(0),
                getRotation() + rotate);
        Matrix toDevice = new Matrix();
        toPage.invert(toDevice);
        return toDevice;
    }

    /**
     * Device pixels in deviceRect to page space in pageRect (left, top, right, bottom in page
     * units). With rotate 0 the device's top-left corner meets (left, top); each quarter turn moves
     * it one corner on, clockwise.
     */
    public Matrix transformDeviceToPage(Rect deviceRect, RectF pageRect, int rotate) throws PDFException {
        float[][] corners = {{pageRect.left, pageRect.top}, {pageRect.right, pageRect.top},
                {pageRect.right, pageRect.bottom}, {pageRect.left, pageRect.bottom}};
        int r = ((rotate % 4) + 4) % 4;
        float[] a = corners[(4 - r) % 4];      // device top-left
        float[] b = corners[(5 - r) % 4];      // device top-right
        float[] c = corners[(7 - r) % 4];      // device bottom-left
        float w = deviceRect.width(), h = deviceRect.height();
        float sx = (b[0] - a[0]) / w, kx = (c[0] - a[0]) / h;
        float ky = (b[1] - a[1]) / w, sy = (c[1] - a[1]) / h;
        Matrix m = new Matrix();
        m.setValues(new float[]{sx, kx, a[0] - sx * deviceRect.left - kx * deviceRect.top,
                ky, sy, a[1] - ky * deviceRect.left - sy * deviceRect.top, 0, 0, 1});
        return m;
    }

    /** Draws the page, on white, onto the renderer's bitmap through the context's matrix. */
    public Progress startRender(RenderContext context, Renderer renderer, int flags) throws PDFException {
        Bitmap bitmap = renderer.bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        Graphics2D g = image.createGraphics();
        int rotation = page.getRotation();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // PDFBox clears the page area with this colour before drawing it.
            g.setBackground(java.awt.Color.WHITE);
            float[] v = new float[9];
            context.matrix.getValues(v);
            g.transform(new AffineTransform(v[0], v[3], v[1], v[4], v[2], v[5]));
            // PDFBox maps page space to (x - left, height - (y - bottom)) of the crop box; undo
            // that so the context's matrix alone applies, and leave the rotation to that matrix.
            PDRectangle crop = page.getCropBox();
            g.translate(crop.getLowerLeftX(), crop.getLowerLeftY());
            g.scale(1, -1);
            g.translate(0, -crop.getHeight());
            page.setRotation(0);
            new PDFRenderer(owner.document).renderPageToGraphics(getIndex(), g);
        } catch (IOException e) {
            throw new PDFException(PDFException.ERRCODE_FORMAT, e);
        } finally {
            page.setRotation(rotation);
            g.dispose();
        }
        image.getRGB(0, 0, w, h, pixels, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return new Progress();
    }

    public void unloadAnnots() throws PDFException {
    }

    public PageObjects getPageObjects() throws PDFException {
        if (pageObjects == null) {
            pageObjects = new PageObjects(owner.document, page);
        }
        return pageObjects;
    }
}
