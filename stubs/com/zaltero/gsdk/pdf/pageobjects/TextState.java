// Stand-in for the native PDF SDK (com.zaltero.gsdk): how a text object is set. Of textMatrix
// only the 2x2 part counts; (x, y) is the start of the baseline in page space.
package com.zaltero.gsdk.pdf.pageobjects;

import android.graphics.Matrix;

import com.zaltero.gsdk.pdf.Font;

public class TextState {
    public Font font;
    public float charSpace;
    public float fontSize;
    public Matrix textMatrix = new Matrix();
    public int textMode;
    public float wordSpace;
    public float x;
    public float y;
}
