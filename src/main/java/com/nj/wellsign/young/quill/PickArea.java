/*
 * Places a fixed-size framed box centred on a screen tap and keeps its four corners and centre as
 * points tied to the view transform. Drawing and bounds both come from getRect; only the centre is
 * saved.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.DataOutputStream;
import java.io.IOException;

/** A marked area where a signature goes: a framed box placed at the tap. */
public class PickArea extends Annotation {
    /** Half the box size on screen when placed. */
    private static final float HALF_WIDTH = 120, HALF_HEIGHT = 50;
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickArea(ViewTransform transform, float x, float y) {
        super(ElementType.SIGNAREA);
        setViewTransform(transform);
        center = new Point2(transform, x, y);
        // Example: a tap at (200, 300) gives corners from (80, 250) to (320, 350), a 240 by 100
        // box.
        topLeft = new Point2(transform, x - HALF_WIDTH, y - HALF_HEIGHT);
        topRight = new Point2(transform, x + HALF_WIDTH, y - HALF_HEIGHT);
        bottomLeft = new Point2(transform, x - HALF_WIDTH, y + HALF_HEIGHT);
        bottomRight = new Point2(transform, x + HALF_WIDTH, y + HALF_HEIGHT);
        // Corners are added first, then the centre, in this fixed order.
        points.add(topLeft);
        points.add(topRight);
        points.add(bottomLeft);
        points.add(bottomRight);
        points.add(center);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3);
        frame.setColor(0xFFDD444B);
    }

    /** The page tile's top offset (see QuillPage.drawPage). */
    public void setOffset(int top) {
        // Changes only the top offset and keeps the current left offset.
        setOffset(top, leftOffset);
    }

    public void draw(Canvas canvas, RectF viewport) {
        canvas.drawRect(getRect(), frame);
    }

    @Override
    protected void updateBounds() {
        bounds.set(getRect());
        bounds.round(clipBounds);
        dirty = false;
    }

    @Override
    public void writeTo(DataOutputStream dos) throws IOException {
        // Writes just the centre, 8 bytes; the box size is not saved.
        dos.writeFloat(center.x);
        dos.writeFloat(center.y);
    }
}
