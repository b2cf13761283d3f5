// Stand-in for the native PDF SDK (com.zaltero.gsdk): where a page lands on the bitmap. Flags and
// the halftone limit are kept but change nothing in the stand-in's rendering.
package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;

public class RenderContext {
    Matrix matrix = new Matrix();
    int flags;

    public static RenderContext create() {
        return new RenderContext();
    }

    /** Maps page space (points, y up) to bitmap pixels, as PDFPage.getDisplayMatrix gives it. */
    public void setMatrix(Matrix matrix) {
        this.matrix = new Matrix(matrix);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setHalftoneLimit(int limit) {
    }
}
