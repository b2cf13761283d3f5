/*
 * Holds one pen line as parallel x, y and pressure lists and turns it into outlines for the canvas
 * and for PDF paths. A stroke built from pen positions keeps them as given until its first
 * applyTransform, which converts them into page units and divides the width by the scale. Strokes
 * read from a stream or from Stroke2Json count as already placed. draw and appendToPath both go
 * through getLines.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nj.wellsign.young.wellsignsdk.bean.Stroke2Json;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPath;
import com.zaltero.gsdk.pdf.pageobjects.PathObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A pen line: points with pressure, kept in page coordinates. The pen tool hands in screen
 * positions; they are taken into page coordinates under the transform of the page the stroke is
 * added to (until then they wait as given).
 */
public class InkStroke extends Annotation {
    public boolean stylus;
    /** The points already hold the page tile's offset (true for lines drawn on screen). */
    public boolean offsetApplied = true;
    /**
     * Copied onto every LineItem before it is appended to a PDF path.
     */
    public float shiftX, shiftY;
    private final int color;
    private final boolean smooth;
    /** Pen width in page units (as given, in pixels, until the points are placed). */
    private float thickness;
    /**
     * The three lists share indexes: point i is (xs[i], ys[i]) with pressure ps[i].
     */
    private List<Float> xs = new ArrayList<>(), ys = new ArrayList<>(), ps = new ArrayList<>();
    /**
     * False only for strokes from the list constructor, until applyTransform places them.
     */
    private boolean placed;

    public InkStroke(ElementType type, float thickness, int color, UUID pageId, List<Float> xs, List<Float> ys,
                     List<Float> pressures, boolean smoothFilter) {
        super(type);
        this.thickness = thickness;
        this.color = color;
        this.smooth = smoothFilter;
        // The lists are copied, so later changes to the caller's lists do not reach the stroke.
        this.xs.addAll(xs);
        this.ys.addAll(ys);
        this.ps.addAll(pressures);
    }

    /**
     * Reads fields in the order writeTo writes them: a point count, then one x, y, pressure triple
     * per point.
     */
    public InkStroke(DataInputStream dis) throws IOException {
        super(ElementType.FOUNTAINPEN);
        color = dis.readInt();
        thickness = dis.readFloat();
        smooth = dis.readBoolean();
        stylus = dis.readBoolean();
        offsetApplied = dis.readBoolean();
        for (int i = dis.readInt(); i > 0; i--) {
            xs.add(dis.readFloat());
            ys.add(dis.readFloat());
            ps.add(dis.readFloat());
        }
        // Stored points are already in page units, so applyTransform must not convert them again.
        placed = true;
    }

    public InkStroke(Stroke2Json json) {
        super(ElementType.FOUNTAINPEN);
        color = json.getColor();
        thickness = json.getThickness();
        smooth = json.isSmooth();
        stylus = json.isStylus();
        offsetApplied = json.isOffsetApplied();
        xs.addAll(json.getXs());
        ys.addAll(json.getYs());
        ps.addAll(json.getPressures());
        placed = true;
    }

    @Override
    public void applyTransform(ViewTransform transform) {
        super.applyTransform(transform);
        // Converts only once; later transforms neither move the points nor rescale the width.
        // Setting placed first makes addPoints convert the held positions. Example: a width of 4
        // at scale 2 becomes 2 page units.
        if (!placed) {
            placed = true;
            addPoints(xs, ys, ps);
            thickness = thickness / transform.scale;
        }
    }

    /** Takes the whole line so far, in screen positions: it replaces the points held. */
    public void addPoints(List<Float> sxs, List<Float> sys, List<Float> pressures) {
        List<Float> nx = new ArrayList<>(), ny = new ArrayList<>();
        for (int i = 0; i < sxs.size(); i++) {
            // Before placement positions are kept as given; after it they go through
            // transform.fromPageX/fromPageY.
            nx.add(placed ? transform.fromPageX(sxs.get(i)) : sxs.get(i));
            ny.add(placed ? transform.fromPageY(sys.get(i)) : sys.get(i));
        }
        xs = nx;
        ys = ny;
        ps = new ArrayList<>(pressures);
        // Marks the bounds for recomputation in updateBounds.
        dirty = true;
    }

    public List<Float> getXs() {
        return xs;
    }

    public List<Float> getYs() {
        return ys;
    }

    public Stroke2Json toJson() {
        Stroke2Json json = new Stroke2Json();
        json.setColor(color);
        json.setThickness(thickness);
        json.setSmooth(smooth);
        json.setStylus(stylus);
        json.setOffsetApplied(offsetApplied);
        json.setXs(new ArrayList<>(xs));
        json.setYs(new ArrayList<>(ys));
        json.setPressures(new ArrayList<>(ps));
        return json;
    }

    private float[] smoothed(List<Float> v) {
        float[] out = new float[v.size()];
        for (int i = 0; i < out.length; i++) {
            // A 1-2-1 weighted average with the two neighbours; the end points and the pressures
            // stay unchanged. Example: x values 0, 4, 0 give a middle of (0 + 8 + 0) / 4 = 2.
            out[i] = smooth && i > 0 && i < out.length - 1 ? (v.get(i - 1) + v.get(i) * 2 + v.get(i + 1)) / 4 : v.get(i);
        }
        return out;
    }

    /**
     * The line as one outline per piece between two points: a capsule of 12 points, half circles
     * at each end with the pen width times the pressure there. A single point gives a dot.
     */
    public List<LineItem> getLines() {
        List<LineItem> lines = new ArrayList<>();
        float[] x = smoothed(xs), y = smoothed(ys);
        for (int i = 0; i < x.length; i++) {
            // j is the next point. For the last point j equals i and the loop ends, except when
            // the stroke has a single point, which gives one dot centred on it. An empty stroke
            // gives no lines.
            int j = Math.min(i + 1, x.length - 1);
            if (i == j && i > 0) break;
            // Radius is half the width times the pressure: width 2 at pressure 0.5 gives 0.5.
            float ri = thickness * ps.get(i) / 2, rj = thickness * ps.get(j) / 2;
            double dir = Math.atan2(y[j] - y[i], x[j] - x[i]);
            List<Graphics.Point> outline = new ArrayList<>();
            for (int k = 0; k < 6; k++) {
                // Six angles in steps of 36 degrees sweep a half circle about the end point from
                // dir-90 to dir+90. The second loop continues from dir+90 about the start point,
                // closing the capsule.
                double a = dir - Math.PI / 2 + k * Math.PI / 5;
                outline.add(new Graphics.Point(x[j] + (float) (rj * Math.cos(a)), y[j] + (float) (rj * Math.sin(a))));
            }
            for (int k = 0; k < 6; k++) {
                double a = dir + Math.PI / 2 + k * Math.PI / 5;
                outline.add(new Graphics.Point(x[i] + (float) (ri * Math.cos(a)), y[i] + (float) (ri * Math.sin(a))));
            }
            LineItem line = new LineItem(outline, color);
            // Each piece takes the stroke's transform.
            line.applyTransform(transform);
            lines.add(line);
        }
        return lines;
    }

    public void appendToPath(PathObject pathObject, PDFPath path, Matrix m) throws PDFException {
        for (LineItem line : getLines()) {
            line.shiftX = shiftX;
            line.shiftY = shiftY;
            line.appendToPath(pathObject, path, m);
        }
    }

    public void draw(Canvas canvas, RectF viewport) {
        for (LineItem line : getLines()) {
            line.draw(canvas, viewport);
        }
    }

    @Override
    protected void updateBounds() {
        // pad is the whole width in page units scaled by the transform. Bounds start inverted so
        // the first point sets them; an empty stroke leaves them inverted.
        float pad = thickness * transform.scale;
        bounds.set(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (int i = 0; i < xs.size(); i++) {
            float sx = transform.toPageX(xs.get(i)), sy = transform.toPageY(ys.get(i));
            bounds.set(Math.min(bounds.left, sx - pad), Math.min(bounds.top, sy - pad),
                    Math.max(bounds.right, sx + pad), Math.max(bounds.bottom, sy + pad));
        }
        bounds.round(clipBounds);
        dirty = false;
    }

    @Override
    public void writeTo(DataOutputStream dos) throws IOException {
        // The element type is not written; the stream constructor always reads the stroke back as
        // FOUNTAINPEN.
        dos.writeInt(color);
        dos.writeFloat(thickness);
        dos.writeBoolean(smooth);
        dos.writeBoolean(stylus);
        dos.writeBoolean(offsetApplied);
        dos.writeInt(xs.size());
        for (int i = 0; i < xs.size(); i++) {
            dos.writeFloat(xs.get(i));
            dos.writeFloat(ys.get(i));
            dos.writeFloat(ps.get(i));
        }
    }
}
