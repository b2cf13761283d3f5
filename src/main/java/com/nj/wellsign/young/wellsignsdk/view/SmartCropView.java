/*
 * The frame lives in bitmap pixels while touches and drawing happen in view pixels: touches pass
 * through the inverse image matrix into bitmap space, and onDraw maps the frame forward through
 * the same matrix. A press picks the nearest corner, moves drag it, a release lets go.
 */
package com.nj.wellsign.young.wellsignsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture; with cropping on, a frame over it whose corners are dragged, and crop() cuts
 * the picture to the frame.
 */
public class SmartCropView extends ImageView {
    private Bitmap bitmap;
    private boolean cropEnabled;
    private boolean dragLimit = true;
    private boolean showGuideLine = true;
    /** The frame, in picture pixels. */
    private final RectF frame = new RectF();
    /**
     * Corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1 when
     * none.
     */
    private int corner = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SmartCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** On: the frame starts around the whole of bitmap. */
    public void setCropEnabled(boolean enabled, Bitmap bitmap) {
        cropEnabled = enabled;
        // Replaces the bitmap used by touch and crop but not the shown drawable; a null bitmap
        // keeps both the old bitmap and the old frame.
        if (bitmap != null) {
            this.bitmap = bitmap;
            frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /** The picture cut to the frame. */
    public Bitmap crop() {
        int left = Math.max(0, Math.round(frame.left)), top = Math.max(0, Math.round(frame.top));
        int right = Math.min(bitmap.getWidth(), Math.round(frame.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(frame.bottom));
        // Example: a frame from -0.4 to 100.6 on a 100-wide bitmap rounds to 0 and 101, then
        // clamps to 0 and 100; the size floor of 1 still yields a one-pixel bitmap from a
        // collapsed frame.
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    /** Whether the frame's corners stay inside the picture. */
    public void setDragLimit(boolean dragLimit) {
        this.dragLimit = dragLimit;
    }

    public void setShowGuideLine(boolean showGuideLine) {
        this.showGuideLine = showGuideLine;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cropEnabled || bitmap == null) {
            return super.onTouchEvent(event);
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        // Padding is removed first because the image matrix places the picture inside the padded
        // area; onDraw adds it back.
        float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        inverse.mapPoints(p);
        // With the limit off the frame may leave the picture, and crop clamps it instead.
        if (dragLimit) {
            p[0] = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
            p[1] = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom}, {frame.left, frame.bottom}};
            double best = Double.MAX_VALUE;
            // Example: frame 0,0,100,80 and a press at 90,10 give distances of about 90.6, 14.1,
            // 70.7 and 114 to the four corners, so corner 1 is picked.
            for (int i = 0; i < 4; i++) {
                double d = Math.hypot(corners[i][0] - p[0], corners[i][1] - p[1]);
                if (d < best) {
                    best = d;
                    corner = i;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && corner >= 0) {
            // Each corner moves one vertical and one horizontal edge, and min or max keeps the
            // frame at least one pixel wide and high; corner 1 dragged to 120,-5 on a 100-wide
            // picture with the limit on gives right 100 and top 0.
            if (corner == 0 || corner == 3) frame.left = Math.min(p[0], frame.right - 1);
            if (corner == 1 || corner == 2) frame.right = Math.max(p[0], frame.left + 1);
            if (corner == 0 || corner == 1) frame.top = Math.min(p[1], frame.bottom - 1);
            if (corner == 2 || corner == 3) frame.bottom = Math.max(p[1], frame.top + 1);
            invalidate();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            corner = -1;
        }
        // Returning true claims the press, so move and up events keep arriving while cropping.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropEnabled && bitmap != null) {
            RectF shown = new RectF();
            getImageMatrix().mapRect(shown, frame);
            shown.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(shown, paint);
            if (showGuideLine) {
                // i of 1 and 2 draws two vertical and two horizontal lines, splitting the frame
                // into thirds.
                for (int i = 1; i < 3; i++) {
                    float x = shown.left + shown.width() * i / 3, y = shown.top + shown.height() * i / 3;
                    canvas.drawLine(x, shown.top, x, shown.bottom, paint);
                    canvas.drawLine(shown.left, y, shown.right, y, paint);
                }
            }
        }
    }
}
