/*
 * Maps between view and page coordinates with one offset pair and a scale. toPageX and toPageY
 * compute offset plus view times scale, and fromPageX and fromPageY undo it: with offsetX 10 and
 * scale 2, view x 5 maps to 20 and back to 5. translate returns a new instance, while copyFrom
 * overwrites this one in place.
 */
package com.nj.wellsign.young.quill;

public class ViewTransform {
	public float offsetX;
	public float offsetY;
	public float scale;
	public ViewTransform() {
		offsetX = 0;
		offsetY = 0;
		scale = 1f;
	}
	public ViewTransform(float offsetX, float offsetY, float scale) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.scale = scale;
	}
	public float toPageX(float viewX) {
		return offsetX + viewX * scale;
	}
	public float toPageY(float viewY) {
		return offsetY + viewY * scale;
	}
	public float toPageLength(float viewLength) {
		// Lengths ignore the offset and use scale divided by 1232, so they are not the inverse of
		// any from-page method.
		return viewLength * (this.scale / 1232);
	}
	public float fromPageX(float pageX) {
		return (pageX - offsetX) / scale;
	}
	public float fromPageY(float pageY) {
		return (pageY - offsetY) / scale;
	}
	public ViewTransform translate(float dx, float dy) {
		return new ViewTransform(offsetX + dx, offsetY + dy, scale);
	}
	protected void copyFrom(ViewTransform transform) {
		offsetX = transform.offsetX;
		offsetY = transform.offsetY;
		scale = transform.scale;
	}
	public boolean isSameAs(ViewTransform transform) {
		// Exact float comparison with no tolerance.
		return offsetX == transform.offsetX && offsetY == transform.offsetY && scale == transform.scale;
	}

}
