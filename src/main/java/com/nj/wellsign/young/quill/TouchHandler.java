package com.nj.wellsign.young.quill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

/** Takes the touches of a HandWriterView for one way of working (write, view, place). */
public abstract class TouchHandler {
    protected final HandWriterView writer;

    protected TouchHandler(HandWriterView writer) {
        this.writer = writer;
    }

    protected QuillPage getPage() {
        return writer.getPage();
    }

    protected Context getContext() {
        return writer.getContext();
    }

    /** Pinch zoom needs a page shown over its background. */
    protected boolean computeScaleAllowed() {
        return getPage() != null && getPage().getBackground() != null;
    }

    protected abstract boolean onTouchEvent(MotionEvent event);

    protected abstract void drawPage(Canvas canvas, Bitmap bitmap);

    protected abstract void onReset();

    protected void reset() {
        onReset();
    }
}
