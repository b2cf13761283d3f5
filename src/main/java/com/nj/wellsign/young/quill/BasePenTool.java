/*
 * Base for pen-style tools: it holds a round-capped, anti-aliased Paint and three parallel lists
 * of x, y and pressure for the stroke being drawn. Subclasses call applyPaint to copy the view's
 * current colour and the tool's pen width into the paint. They call createStroke to wrap the
 * collected points in an InkStroke that is registered with the view, and clearPoints to empty the
 * lists for the next stroke.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BasePenTool extends Tool {
	protected final Paint paint;
	/**
	 * Index i of xs, ys and pressures describes the same point, so all three must grow and clear
	 * together.
	 */
	protected List<Float> xs = new ArrayList<Float>();
	protected List<Float> ys = new ArrayList<Float>();
	protected List<Float> pressures = new ArrayList<Float>();
	private final Rect bounds = new Rect();
	
	protected BasePenTool(HandWriterView view) {
		super(view);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(0xFF, 0, 0, 0);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void reset() {
		super.reset();
	}

	protected void applyPaint() {
		final int color = view.getPenColor();
		paint.setARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
		float width = this.getPenWidth();
		paint.setStrokeWidth(width);
	}

	protected InkStroke createStroke() {
		final UUID pageId = this.getPage().getUuid();
		InkStroke stroke = new InkStroke(view.getToolType(), view.getPenThickness(), view.getPenColor(), pageId, xs, ys, pressures, view.getPenSmoothFilter());
		view.addStroke(stroke);
		return stroke;
	}

	protected void clearPoints() {
		xs.clear();
		ys.clear();
		pressures.clear();
	}
}
