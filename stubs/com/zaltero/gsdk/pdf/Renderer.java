// Stand-in for the native PDF SDK (com.zaltero.gsdk): the bitmap a page is drawn into.
package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;

public class Renderer {
    final Bitmap bitmap;

    private Renderer(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Renderer create(Bitmap bitmap) throws PDFException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        return new Renderer(bitmap);
    }
}
