/*
 * Holds one filled polygon of a pen line as a list of points with one packed ARGB colour, and
 * moves it between an in-memory outline, a binary stream, a Line2Json record and PDF path data.
 * Points go through the inherited transform whenever they are drawn, bounded or exported.
 * appendToPath also adds shiftX and shiftY, then applies the caller's matrix. The stream
 * constructor must read fields in the order writeTo writes them, and the Line2Json constructor
 * must match what toJson sets.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.nj.wellsign.young.wellsignsdk.bean.Line2Json;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPath;
import com.zaltero.gsdk.pdf.pageobjects.PathObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A filled outline (in page coordinates) of one piece of a pen line, in one colour. Lines of a
 * stroke all turn the same way, so their union fills with the non-zero winding rule.
 */
public class LineItem extends Annotation {
    /**
     * Points in page units, in drawing order; the polygon is closed from the last point back to
     * the first.
     */
    private final LinkedList<Graphics.Point> outline = new LinkedList<>();
    private final int color;
    /**
     * Saved and restored with the item; items built from a point list start true.
     */
    public boolean offsetApplied = true;
    /**
     * Added to each exported point in appendToPath only; neither writeTo nor toJson saves them.
     */
    public float shiftX, shiftY;

    LineItem(List<Graphics.Point> outline, int color) {
        super(ElementType.LINE);
        // Copies the caller's points, so later changes to that list do not reach this item.
        this.outline.addAll(outline);
        this.color = color;
    }

    public LineItem(DataInputStream dis) throws IOException {
        super(ElementType.LINE);
        // Reads in writeTo's order: colour, flag, point count, then x and y for each point; a
        // count of zero or less leaves the outline empty.
        color = dis.readInt();
        offsetApplied = dis.readBoolean();
        for (int i = dis.readInt(); i > 0; i--) {
            outline.add(new Graphics.Point(dis.readFloat(), dis.readFloat()));
        }
    }

    /** zoom is the page's fit zoom when restored; the points are kept in page coordinates. */
    public LineItem(Line2Json json, float zoom) {
        super(ElementType.LINE);
        color = json.getColor();
        offsetApplied = json.isOffsetApplied();
        // Pairs xs and ys by index up to the size of xs, so a shorter ys throws
        // IndexOutOfBoundsException.
        List<Float> xs = json.getXs(), ys = json.getYs();
        for (int i = 0; i < xs.size(); i++) {
            outline.add(new Graphics.Point(xs.get(i), ys.get(i)));
        }
    }

    public int getColor() {
        return color;
    }

    /** The colour the line was drawn in (the signature file keeps it as hex). */
    public int getColorIndex() {
        return color;
    }

    /**
     * Returns the list itself, not a copy, so edits to it change what is drawn, bounded and saved.
     */
    public LinkedList<Graphics.Point> getPoints() {
        return outline;
    }

    public Line2Json toJson() {
        Line2Json json = new Line2Json();
        List<Float> xs = new ArrayList<>(), ys = new ArrayList<>();
        for (Graphics.Point p : outline) {
            xs.add(p.x);
            ys.add(p.y);
        }
        json.setColor(color);
        json.setOffsetApplied(offsetApplied);
        json.setXs(xs);
        json.setYs(ys);
        return json;
    }

    /** Adds the outline, on the device under the item's transform (plus any shift), mapped by m. */
    public void appendToPath(PathObject pathObject, PDFPath path, Matrix m) throws PDFException {
        // Masking widens the signed ARGB int without sign extension: opaque black, -16777216,
        // becomes 4278190080.
        pathObject.setFillColor(color & 0xFFFFFFFFL);
        boolean first = true;
        for (Graphics.Point p : outline) {
            float[] pt = {transform.toPageX(p.x) + shiftX, transform.toPageY(p.y) + shiftY};
            m.mapPoints(pt);
            if (first) {
                path.moveTo(new PointF(pt[0], pt[1]));
                first = false;
            } else {
                path.lineTo(new PointF(pt[0], pt[1]));
            }
        }
        // An empty outline adds no figure, so no close is issued.
        if (!first) {
            path.closeFigure();
        }
    }

    public void draw(Canvas canvas, RectF viewport) {
        Path path = new Path();
        for (Graphics.Point p : outline) {
            if (path.isEmpty()) {
                path.moveTo(transform.toPageX(p.x), transform.toPageY(p.y));
            } else {
                path.lineTo(transform.toPageX(p.x), transform.toPageY(p.y));
            }
        }
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void updateBounds() {
        // Starts inverted so the first point sets all four edges; with no points the bounds stay
        // inverted.
        bounds.set(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (Graphics.Point p : outline) {
            float x = transform.toPageX(p.x), y = transform.toPageY(p.y);
            bounds.set(Math.min(bounds.left, x), Math.min(bounds.top, y), Math.max(bounds.right, x), Math.max(bounds.bottom, y));
        }
        // Rounds each edge to whole pixels into clipBounds.
        bounds.round(clipBounds);
        dirty = false;
    }

    @Override
    public void writeTo(DataOutputStream dos) throws IOException {
        dos.writeInt(color);
        dos.writeBoolean(offsetApplied);
        // Example: three points take 4 + 1 + 4 + 24 = 33 bytes.
        dos.writeInt(outline.size());
        for (Graphics.Point p : outline) {
            dos.writeFloat(p.x);
            dos.writeFloat(p.y);
        }
    }

    /**
     * One piece of an imported signature stroke: its twelve outline points in pixels of a page
     * pageWidth wide (kept in page units), then pen width and colour.
     */
    public LineItem(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
                    float x5, float y5, float x6, float y6, float x7, float y7, float x8, float y8, float x9, float y9,
                    float x10, float y10, float x11, float y11, float width, int color, float pageWidth) {
        // Divides every coordinate by pageWidth, so x0 = 300 on a page 600 wide becomes 0.5; a
        // zero pageWidth gives infinite or NaN points, as float division does not throw.
        this(java.util.Arrays.asList(
                new Graphics.Point(x0 / pageWidth, y0 / pageWidth), new Graphics.Point(x1 / pageWidth, y1 / pageWidth),
                new Graphics.Point(x2 / pageWidth, y2 / pageWidth), new Graphics.Point(x3 / pageWidth, y3 / pageWidth),
                new Graphics.Point(x4 / pageWidth, y4 / pageWidth), new Graphics.Point(x5 / pageWidth, y5 / pageWidth),
                new Graphics.Point(x6 / pageWidth, y6 / pageWidth), new Graphics.Point(x7 / pageWidth, y7 / pageWidth),
                new Graphics.Point(x8 / pageWidth, y8 / pageWidth), new Graphics.Point(x9 / pageWidth, y9 / pageWidth),
                new Graphics.Point(x10 / pageWidth, y10 / pageWidth), new Graphics.Point(x11 / pageWidth, y11 / pageWidth)), color);
    }
}
