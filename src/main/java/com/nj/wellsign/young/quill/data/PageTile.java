/*
 * Holds one page's rendered bitmaps and works out where the page sits on screen. setBitmap stores
 * either the full bitmap or a smaller one, and a non-partial bitmap also sets the page size as
 * bitmap size divided by the transform scale. updateTransform centres the page once along the
 * cross axis (vertically when horizontal, otherwise horizontally), rescales that offset to the
 * current scale and rebuilds drawRect, into which draw stretches the full bitmap. The view-size
 * setters and setBitmapScaled all lead into updateTransform, which relies on a transform already
 * stored by the constructor.
 */
package com.nj.wellsign.young.quill.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import com.nj.wellsign.young.quill.ViewTransform;

/**
 * A tile of a page
 * 
 */
public class PageTile {

	private Bitmap bitmap = null; // 缩小图

	private Bitmap fullBitmap = null; // fullBitmap为最大的图
	private int topOffset;
	private int leftOffset;

	private int viewHeight;
	private int viewWidth;
	/**
	 * True while the small bitmap should be painted; after every call, draw sets it to the inverse
	 * of skipFull.
	 */
	private boolean partial = false;
	private boolean cleared = false;
	private RectF drawRect;
	/**
	 * Taken from the first non-partial bitmap only, since it is written only while still zero.
	 */
	private int bitmapHeight;
	private int bitmapWidth;
	/**
	 * Scale given at construction. Offsets are rescaled by transform.scale / initialScale, and draw
	 * compares lastScale against it.
	 */
	private float initialScale;

	public int getLeftOffset() {
		return leftOffset;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public int getTopOffset() {
		return topOffset;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public RectF getRect() {
		return this.drawRect;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public Bitmap getFullBitmap() {
		return fullBitmap;
	}
	
	/**
	 * fullBitmap is recycled without a null check, so it must be set; the small bitmap is recycled
	 * only if still live.
	 */
	public void recycleAll(){
		fullBitmap.recycle();
		fullBitmap = null;
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	public void recycleBitmap(){
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
	}

	/** Drops the sharper partial bitmap, so the full one shows alone. */
	public void refresh() {
		recycleBitmap();
		partial = false;
	}

	public boolean isCleared() {
		return cleared;
	}

	private ViewTransform transform;
	private float pageWidth, pageHeight;
	private int scaledTop, scaledLeft;
	private float lastScale;
	private Context context;
	private boolean horizontal;

	/**
	 * eventualScale becomes initialScale. The bitmap goes in the full slot as non-partial, so the
	 * page size and drawRect exist immediately; without the horizontal flag the tile centres
	 * horizontally.
	 */
	public PageTile(Bitmap bm, ViewTransform transform, float eventualScale, Context context) {
		this.initialScale = eventualScale;
		this.context = context;
		setBitmap(bm, transform, false, true);

	}

	public PageTile(Bitmap bm, ViewTransform transform, float eventualScale, boolean horizontal, Context context) {
		this.initialScale = eventualScale;
		this.context = context;
		this.horizontal = horizontal;
		setBitmap(bm, transform, false, true);

	}

	/**
	 * Only the height changes, which is what horizontal centring uses, and that centring reruns
	 * only while topOffset is still zero.
	 */
	public void setViewHeight(int height) {
		viewHeight = height;
		updateTransform(transform);
	}
	public void setViewSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
		updateTransform(transform);
	}
	/**
	 * The page size is filled here only if none is known and the scale isn't 1. When called from
	 * setBitmap the size is already set, so only updateTransform and lastScale take effect.
	 */
	public void setBitmapScaled(Bitmap bitmap, ViewTransform transform) {
		if (this.pageWidth == 0 && this.pageHeight == 0 && transform.scale != 1) {
			pageWidth = bitmap.getWidth() / transform.scale;
			pageHeight = bitmap.getHeight() / transform.scale;
		}

		this.updateTransform(transform);
		this.lastScale = transform.scale;
	}

	/**
	 * isFullBitmap picks the slot. The full slot just takes the new bitmap, while the small slot
	 * recycles its old bitmap first. A partial bitmap only records the flag and lastScale. A
	 * non-partial one resizes the page: a 2000x1000 bitmap at scale 2 gives a 1000x500 page.
	 */
	public void setBitmap(Bitmap bm, ViewTransform transform, boolean partial, boolean isFullBitmap) {

		this.partial = partial;
		lastScale = transform.scale;
		if (isFullBitmap) {
			this.fullBitmap = bm;
		} else {
			if (this.bitmap != null && !this.bitmap.isRecycled()) {
				this.bitmap.recycle();
				this.bitmap = null;
			}
			this.bitmap = bm;
		}
		if (!partial) {
			this.pageWidth = bm.getWidth() / transform.scale;
			this.pageHeight = bm.getHeight() / transform.scale;
			if (bitmapHeight == 0) {
				bitmapHeight = bm.getHeight();
			}
			if (bitmapWidth == 0) {
				bitmapWidth = bm.getWidth();
			}

			this.setBitmapScaled(bm, transform);
		}
	}


	
	/**
	 * The full bitmap is stretched into drawRect. The small bitmap is drawn over it at pixel size,
	 * only if partial or !skipFull, and only when lastScale differs from initialScale.
	 */
	public void draw(Canvas canvas, RectF viewRect, boolean skipFull) {
		if (fullBitmap != null) { // 当fullBitmap不为空
			if (!fullBitmap.isRecycled()) {
				canvas.drawBitmap(fullBitmap, null, drawRect, null);
				Log.e("rect_offset_y", String.valueOf(drawRect.top));
			}
		}else {
			System.out.println("initBitmap为null");
		}
		if (partial || !skipFull) {
			if (this.bitmap != null) {
			
				RectF dstRect;

				float offset;
			
					// The small bitmap is drawn at pixel size, placed along the cross axis at
					// drawRect's top (horizontal) or left, clamped to 0, and at 0 on the other
					// axis.
					if (horizontal) {
						offset = (drawRect.top < 0 ? 0 : drawRect.top);
						dstRect = new RectF(0, offset, bitmap.getWidth(), offset + bitmap.getHeight());
					} else {
						offset = (drawRect.left < 0 ? 0 : drawRect.left);
						dstRect = new RectF(offset, 0, offset + bitmap.getWidth(), bitmap.getHeight());
					}
				

				if (this.bitmap.isRecycled())
					return;
				if (lastScale != initialScale) { // 如果此时的scale不等于预先加载时的scale,则绘制网格小图
					System.out.println("走局部渲染了");
					canvas.drawBitmap(this.bitmap, null, dstRect, null);
				}

			} else {
				System.out.println("bitmap为null");
			}
		}
		// A call with skipFull false leaves partial true, so the next draw also paints the small
		// bitmap even if that call passes skipFull true.
		this.partial = !skipFull;

	}

	/**
	 * Centring runs only while the relevant offset is zero and the view size is known, so it
	 * normally happens once. With viewWidth 1080, pageWidth 400 and scale 2, leftOffset becomes
	 * (1080 - 800) / 2 = 140. A page wider than the view clamps to 0, so centring is tried again
	 * on the next call.
	 */
	public void updateTransform(ViewTransform transform) {
		this.transform = transform;

		if (horizontal) {
			if (topOffset == 0 && viewHeight > 0) {
				leftOffset = 0;
				this.cleared = false;
				topOffset = (int) (((this.viewHeight - this.pageHeight * transform.scale) / 2f));

				if (topOffset < 0)
					topOffset = 0;
			}

		} else {
			if (leftOffset == 0 && viewWidth > 0) {
				this.cleared = false;
				topOffset = 0;
				leftOffset = (int) ((((this.viewWidth - this.pageWidth * transform.scale) / 2f)));
				if (leftOffset < 0)
					leftOffset = 0;
			}
		}

		System.out.println("pdfbackground里面的viewHeight为：" + viewHeight);

		// Offsets from centring are rescaled to the current scale. topOffset 100 with initialScale 2
		// and scale 4 gives 200.
		scaledTop = (int) (topOffset * (transform.scale / initialScale));
		scaledLeft = (int) (leftOffset * (transform.scale / initialScale));
		if (scaledLeft < 0)
			scaledLeft = 0;
		if (scaledTop < 0)
			scaledTop = 0;
		lastScale = transform.scale;
		// The page at the current scale, shifted by the transform offset plus the rescaled
		// centring offset.
		drawRect = new RectF(transform.offsetX + scaledLeft, transform.offsetY + scaledTop, pageWidth * transform.scale + transform.offsetX + scaledLeft, pageHeight * transform.scale + transform.offsetY + scaledTop);
		System.out.println("pdfbackground里面设置了top:" + topOffset);
	}
/**
 * Recomputes drawRect's bottom edge from the stored transform, truncated to int.
 */
public int getBottom(){
	int scaledTop = (int)(topOffset*(this.transform.scale/this.initialScale));
	return (int) (pageHeight * this.transform.scale + this.transform.offsetY + scaledTop);
	
}
/**
 * Same computation for the right edge, using leftOffset and pageWidth.
 */
public int getRight(){
	int scaledLeft = (int)(leftOffset*(this.transform.scale/this.initialScale));
	return (int) (pageWidth * this.transform.scale + this.transform.offsetX + scaledLeft);
	
}

}
