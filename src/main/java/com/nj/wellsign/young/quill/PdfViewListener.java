package com.nj.wellsign.young.quill;

/** Asks the screen for the page bitmap again at (x, y) and zoom, after a pan or pinch. */
public interface PdfViewListener {
    void onParsePDFBitmap(int x, int y, float zoom, boolean dynamicDisplay);
}
