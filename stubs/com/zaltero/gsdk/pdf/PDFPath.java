// Stand-in for the native PDF SDK (com.zaltero.gsdk): an outline of straight segments.
package com.zaltero.gsdk.pdf;

import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFPath {
    private static final float CLOSE = Float.NaN;
    /** Triples of (kind, x, y): kind 0 moves, 1 draws a line, CLOSE closes the figure. */
    private final List<float[]> ops = new ArrayList<>();

    public static PDFPath create() {
        return new PDFPath();
    }

    public void moveTo(PointF point) {
        ops.add(new float[]{0, point.x, point.y});
    }

    public void lineTo(PointF point) {
        ops.add(new float[]{1, point.x, point.y});
    }

    public void closeFigure() {
        ops.add(new float[]{CLOSE, 0, 0});
    }

    public boolean isEmpty() {
        return ops.isEmpty();
    }

    public void writeTo(PDPageContentStream stream) throws IOException {
        for (float[] op : ops) {
            if (Float.isNaN(op[0])) {
                stream.closePath();
            } else if (op[0] == 0) {
                stream.moveTo(op[1], op[2]);
            } else {
                stream.lineTo(op[1], op[2]);
            }
        }
    }
}
