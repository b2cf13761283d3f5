/*
 * Turns one touch gesture into one placed item, with the item in progress held in current from
 * down to up. ACTION_DOWN asks the subclass for the item through createPoint and paints its centre
 * as a first paint. ACTION_UP passes it to onStrokeComplete and then commitStroke, while
 * ACTION_CANCEL drops it and calls onStrokeCancel.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.nj.wellsign.young.quill.input.StylusDetector;

/**
 * Places an item where the page is touched: down makes it, up completes and commits it. With
 * onlyPen set, fingers place nothing.
 */
public abstract class AnnotationTool extends Tool {
    private final boolean onlyPen;
    private Annotation current;

    protected AnnotationTool(HandWriterView view, boolean onlyPen) {
        super(view);
        this.onlyPen = onlyPen;
    }

    protected abstract Annotation createPoint(float x, float y, float pressure);

    protected abstract void onPartialDraw(Annotation.Point2 p, boolean firstPaint);

    protected abstract void onStrokeComplete(Annotation annotation);

    protected void commitStroke(Annotation annotation) {
    }

    protected abstract void onStrokeCancel();

    protected abstract float getStrokeWidth();

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A declined down leaves current null. view.isInWriteArea returns true for a point
                // outside the page, so touches off the page place nothing.
                if ((onlyPen && !StylusDetector.isStylus(event)) || view.isInWriteArea(event)) {
                    return false;
                }
                current = createPoint(event.getX(), event.getY(), event.getPressure());
                onPartialDraw(current.center, true);
                return true;
            case MotionEvent.ACTION_UP:
                // An up after a declined down finds current null and commits nothing.
                if (current != null) {
                    onStrokeComplete(current);
                    // Completion runs before the commit; commitStroke does nothing here unless a
                    // subclass overrides it.
                    commitStroke(current);
                    current = null;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                onStrokeCancel();
                return true;
            default:
                // Moves and other actions are claimed only while an item is in progress.
                return current != null;
        }
    }

    @Override
    protected void drawPage(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onReset() {
        // Drops the item without onStrokeCancel, so a later up commits nothing.
        current = null;
    }
}
