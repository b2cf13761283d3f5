package com.nj.wellsign.young.quill;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * An item on a page that is held by control points. Points keep page coordinates; getX/getY give
 * them on screen through the item's view transform (screen = offset + page * scale).
 */
public abstract class Annotation extends SignElement {

    /** A control point of the item, in page coordinates. */
    public class Point2 {
        public float x, y;
        /** Set once a text box has its layout: that axis of the point is held by the layout. */
        private boolean lockedX, lockedY;

        /** A point at the screen position (screenX, screenY) under the given transform. */
        public Point2(ViewTransform transform, float screenX, float screenY) {
            this.x = transform.fromPageX(screenX);
            this.y = transform.fromPageY(screenY);
        }

        public Point2(Point2 other) {
            this.x = other.x;
            this.y = other.y;
        }

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return transform.toPageX(x);
        }

        public float getY() {
            return transform.toPageY(y);
        }

        /** Screen x back to page x. */
        public float toPageX(float screenX) {
            return transform.fromPageX(screenX);
        }

        public float toPageY(float screenY) {
            return transform.fromPageY(screenY);
        }

        public void setLockedX(boolean locked) {
            lockedX = locked;
        }

        public void setLockedY(boolean locked) {
            lockedY = locked;
        }

        public Annotation getItem() {
            return Annotation.this;
        }
    }

    protected final LinkedList<Point2> points = new LinkedList<>();
    protected Point2 topLeft, topRight, bottomLeft, bottomRight;
    public Point2 center;
    /** Items made from one another (a signature picture and its strokes) share it. */
    public String groupId;
    protected float degree;
    protected float zoom = 1;
    protected int viewHeight;
    protected float viewScale = 1;
    public float renderScale = 1;
    protected boolean showHandles;
    protected Bitmap bottomRightIcon, topRightIcon;
    protected boolean selected;
    /** The page tile's offsets, pushed in on each draw (see QuillPage.drawPage). */
    protected int topOffset, leftOffset;

    protected Annotation(ElementType type) {
        super(type);
    }

    public void setViewTransform(ViewTransform transform) {
        applyTransform(transform);
    }

    @Override
    public void applyTransform(ViewTransform transform) {
        super.applyTransform(transform);
        viewScale = transform.scale;
    }

    protected void onPointChanged(Point2 point) {
        dirty = true;
    }

    public abstract void writeTo(DataOutputStream dos) throws IOException;

    @Override
    public void write(DataOutputStream output) throws IOException {
        writeTo(output);
    }

    public void save(DataOutputStream dos) throws IOException {
        write(dos);
    }

    protected Point2 getHandlePoint() {
        return bottomRight;
    }

    public void resetDrag() {
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        this.showHandles = selected;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setOffset(int top, int left) {
        this.topOffset = top;
        this.leftOffset = left;
    }

    /** The item's box on screen before its rotation. */
    public RectF getRect() {
        float w = distance(topLeft, topRight) / 2, h = distance(topLeft, bottomLeft) / 2;
        return new RectF(center.getX() - w, center.getY() - h, center.getX() + w, center.getY() + h);
    }

    /** Turns a screen point back by the item's rotation, into the frame of getRect(). */
    public Matrix getMatrix() {
        Matrix m = new Matrix();
        m.setRotate(-degree, center.getX(), center.getY());
        return m;
    }

    private static float distance(Point2 a, Point2 b) {
        return (float) Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
    }

    /** The handle icons drawn on a selected item: resize at bottom right, rotate at top right. */
    public Bitmap getZoomIcon() {
        return bottomRightIcon;
    }

    public Bitmap getRotateIcon() {
        return topRightIcon;
    }

    public void setIcons(Bitmap zoomIcon, Bitmap rotateIcon) {
        bottomRightIcon = zoomIcon;
        topRightIcon = rotateIcon;
    }
}
