/*
 * Fills the canvas white and, for ruled paper, draws horizontal lines spaced by the style,
 * starting one spacing below the transform's offset plus the page tile's offset. Lines at or above
 * the viewport top are skipped, and the loop stops at its bottom.
 */
package com.nj.wellsign.young.quill.core.paper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nj.wellsign.young.quill.ViewTransform;
import com.nj.wellsign.young.quill.core.paper.style.PaperStyle;

/** Draws the paper under a page: white, ruled unless a PDF page bitmap lies over it. */
public class PaperRenderer {
    private final Paint line = new Paint();
    private PaperStyle paper = PaperStyle.RULED;
    private int offsetY;

    public PaperRenderer() {
        // The paint's stroke width stays 0, a hairline, until setLineWidth is called.
        line.setColor(Color.rgb(0xC8, 0xD8, 0xE8));
    }

    public void setLineWidth(float width) {
        line.setStrokeWidth(width);
    }

    public void setPaper(PaperStyle paper) {
        this.paper = paper;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void drawPaper(Canvas canvas, RectF viewport, ViewTransform transform) {
        canvas.drawColor(Color.WHITE);
        // Example: offsets 0, spacing 60 and a viewport from 100 to 300 draw lines at 120, 180 and
        // 240; 60 is skipped.
        for (float y = transform.offsetY + offsetY + paper.spacing; y < viewport.bottom; y += paper.spacing) {
            if (y > viewport.top) {
                canvas.drawLine(viewport.left, y, viewport.right, y, line);
            }
        }
    }

    /** Under a page bitmap the paper is plain white. */
    public void drawPaperBitmap(Canvas canvas, RectF viewport, ViewTransform transform) {
        canvas.drawColor(Color.WHITE);
    }
}
