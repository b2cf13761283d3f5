/*
 * Handles touches in a navigation mode: one finger pans a zoomed page, two fingers pinch-zoom, and
 * a short tap selects an annotation for editing. onTouchEvent tracks up to two pointer ids with
 * previous and current coordinates. Moves call panBy for one pointer, only above the initial zoom,
 * or zoomAt for two. Both record page offsets that the up events pass to writer.applyOffset with
 * the ratio of view scale to initial zoom. A tap shorter than 150 ms runs hitTest over the page's
 * pictures, texts and shapes, newest first, and opens the editor matching the item's type.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.dialog.TransparentDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ZoomPanTouchHandler extends TouchHandler {
	private long pressTime;
	private long upTime;
	private long downTime;
	/**
	 * Time of the last down; ACTION_UP compares against it to tell a tap from a press.
	 */
	private long tapStartTime;
	private View view;

	private int pointerId = -1;
	private int pointerId2 = -1;
	/**
	 * Set by any move; an up without movement returns right after tap handling, before any offset
	 * is applied.
	 */
	private boolean moved = false;

	private float downX;
	private float prevX;
	private float prevY;
	private float curX;
	private float curY;
	private float prevX2;
	private float prevY2;
	private float curX2;
	private float curY2;

	private int offsetX;
	private int offsetY;

	private int moveOffsetX;
	private int moveOffsetY;

	private int lastOffsetX;
	private float zoomScale;

	/**
	 * Set by zoomAt so the up ending a pinch is not taken as a tap; cleared on every up.
	 */
	private boolean zooming = false;

	private TransparentDialog scaleDialog;

	/**
	 * what 1 shows the Float view scale as a percentage of the initial zoom, e.g. scale 2 with
	 * zoom 1 gives "200%"; what 2 dismisses the dialog.
	 */
	private Handler scaleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				float zoomSize = (float) msg.obj;
				int progress = (int) (zoomSize / getPage().getZoom() * 100);
				String message = progress + "%";
				scaleDialog.setMessage(message);
			} else if (msg.what == 2) {
				scaleDialog.dismiss();
			}
		}
	};

	/**
	 * Any message makes the writer redraw everything.
	 */
	private Handler redrawHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			writer.redraw();
		}
	};

	protected ZoomPanTouchHandler(HandWriterView writer) {
		super(writer);
		view = writer;
		scaleDialog =TransparentDialog.showWithLayout(getContext(),R.layout.dialog_scale);
	}

	/**
	 * Computes the zoom factor as the ratio of the current distance between
	 * the two touch points to their previous distance. The factor is limited
	 * so that the total zoom relative to the initial scale stays at most 10.
	 */
	private float computeScale() {
		float dx = prevX - prevX2;
		float dy = this.prevY - prevY2;
		float touchDist = (float) Math.sqrt(dx * dx + dy * dy);
		if (touchDist < 10) {
			return 1.0f; // Avoid numerical instability
		}
		float dx2 = curX - curX2;
		float dy2 = this.curY - curY2;
		// Example: fingers 200 px apart moving to 100 px give 0.5, which zooms out.
		float scale = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2) / touchDist;
		float z = Math.abs((dx2 + dy2) / 2);
		float totalScale = (getPage().getViewTransform().scale/getPage().getZoom())*scale;
		if (z < 0) {
			return 1.0f;
		}
		// Example: total zoom 5 and a ratio of 3 would give 15, so 10 / 5 = 2 is returned instead.
		if(totalScale>10){
			return 10/(getPage().getViewTransform().scale/getPage().getZoom());
		}
		return scale;
	}

	/**
	 * Zooms and pans the page using the two active touch points.
	 * 
	 */
	private void zoomAt() {
		
		QuillPage page = getPage();
		float offsetX = page.viewTransform.offsetX;
		float offsetY = page.viewTransform.offsetY;
		float scale = page.viewTransform.scale;
		float zoomScale = computeScale();
		scale *= zoomScale;
		float prevMidX = (this.prevX + prevX2) / 2;
		float prevMidY = (this.prevY + prevY2) / 2;
		float midX = (curX + this.curX2) / 2;
		float midY = (curY + this.curY2) / 2;
		
		// Keeps the page point under the previous finger midpoint under the new midpoint. Example:
		// offset 50, ratio 2, previous midpoint 100, new midpoint 100 give 50 * 2 - 200 + 100 = 0.
		offsetX = offsetX * zoomScale - prevMidX * zoomScale + midX;
		offsetY = offsetY * zoomScale - prevMidY * zoomScale + midY;
		page.clampViewTransform(offsetX, offsetY, scale,writer.canvas);
		// At or below the initial zoom the starting pen thickness is used; above it thickness
		// falls in proportion, e.g. zoom 1 and scale 4 give a quarter.
		if(page.getZoom() >= scale){
			writer.setPenThickness(writer.getInitPenThickness());
		}else{
			float penThickness = writer.getInitPenThickness()*(page.getZoom()/scale);
			writer.setPenThickness(penThickness);
		}
		
		// The page is drawn before renderPage here, and both branches pass the full bitmap; only
		// the zoomed-in branch adds the background position and integer scale.
		page.draw(writer.canvas);
		writer.refresh();
		if (scale <= page.getZoom()) {
			writer.renderPage(page.getBackground().getFullBitmap(), page
					.getBackground().getBitmap(), page.isVertical(), getContext());
		} else {
			writer.renderPage(page.getBackground().getFullBitmap(), page
					.getBackground().getBitmap(), page.isVertical(), getContext(),
					(int) page.getBackground().getRect().left, (int) page.getBackground()
					.getRect().top, (int) scale); 
		}
		// Previous positions move on so each step's ratio is measured from the last move, not the
		// pinch start.
		this.prevX = curX;
		this.prevX2 = curX2;
		this.prevY = curY;
		this.prevY2 = curY2;
		
		// On a vertical page X follows the transform and Y the background top; otherwise the
		// reverse. The background coordinate is clamped to at most 0.
		if(page.isVertical()){
			this.offsetX= (int)offsetX;
			this.offsetY = (int) page.getBackground().getRect().top;
			if(this.offsetY > 0){
				this.offsetY = 0;
			}
		}else{
			this.offsetX = (int) page.getBackground().getRect().left;
			this.offsetY = (int)offsetY;
			if(this.offsetX > 0){
				this.offsetX = 0;
			}
		}
		scaleDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = getPage().getViewTransform().scale;
				scaleHandler.sendMessage(msg);
			}
		}).start();
		Log.e("x", String.valueOf(this.offsetX));
		Log.e("y", String.valueOf(this.offsetY));
		// Keeps the parent from taking the gesture for the rest of the pinch.
		view.getParent().requestDisallowInterceptTouchEvent(true);
		this.zooming = true;
	}

	/**
	 * Moves the page by the finger delta since the last move, then records the offsets that
	 * ACTION_UP applies. Without a background it returns before drawing.
	 */
	private void panBy() {
		float dx = curX - this.prevX;
		float dy = this.curY - this.prevY;
		QuillPage page = getPage();
		Log.i("move", "dx:" + dx + ",dy:" + dy);
		System.out.println("dx:" + dx + ",dy:" + dy);
		if(page.getBackground()==null){
			return;
		}
		page.drawAt(page.viewTransform.translate(dx, dy), writer.canvas);
		page.draw(writer.canvas);
		writer.invalidate();
		
		ViewTransform vt = page.getViewTransform();
		if(page.isVertical()){
			moveOffsetX =(int)vt.offsetX;
			moveOffsetY = (int) page.getBackground().getRect().top;
			if(moveOffsetY > 0){
				moveOffsetY = 0;
			}
		}else{
			moveOffsetX = (int) page.getBackground().getRect().left;
			moveOffsetY = (int)vt.offsetY;
			if(moveOffsetX > 0){
				moveOffsetX = 0;
			}
		}
		// While the horizontal offset still changes the parent is blocked from intercepting; when
		// a move leaves it unchanged the parent may intercept again.
		if(lastOffsetX != moveOffsetX){
			view.getParent().requestDisallowInterceptTouchEvent(true);
		}else if(lastOffsetX == moveOffsetX){
			view.getParent().requestDisallowInterceptTouchEvent(false);
		}
		lastOffsetX = moveOffsetX;
	}
	
	
	/**
	 * Hit tests a point on the page and returns the nearest point of the
	 * newest item whose bounds contain it.
	 */
	protected Annotation.Point2 hitTest(float x, float y) {
		ViewTransform vt = getPage().getViewTransform();
		// Page coordinates are used only to measure distance to each item's points.
		float pageX = vt.fromPageX(x);
		float pageY = vt.fromPageY(y);
		getSwipeThreshold();
		List<? extends Annotation> items = getAllItems();
		// Sorts a new list, newest timestamp first, so the most recent matching item wins.
		// Collections.sort is stable, so equal times keep the pictures, texts, shapes order.
		Collections.sort(items,new Comparator<Annotation>() {
			@Override
			public int compare(Annotation lhs, Annotation rhs) {
					return compareByTime(lhs, rhs);
				}
	       
	    // Compares longs explicitly instead of subtracting them, which could overflow an int
	    // result.
	    public int compareByTime(SignElement o1, SignElement o2) {
	        Date date1 = o1.getTimestamp();
	        Date date2 = o2.getTimestamp();
	 
	        // newest elements first
	        if (date1.getTime() > date2.getTime()) {
	            return -1;
	        } else if (date1.getTime() < date2.getTime()) {
	            return 1;
	        } else {
	            return 0;
	        }
	    }
		});

		for (Annotation item : items) {
			RectF rect = item.getRect();
			float x0 = rect.left;
			float y0 = rect.top;
			float x1 = rect.right;
			float y1 = rect.bottom;
			// The item's bounds are widened by the 15 px touch slop on every side.
			RectF touchRect = new RectF(x0 - getTouchSlop(), y0 - getTouchSlop(),
					x1 + getTouchSlop(), y1 + getTouchSlop());
			float[] points = { x, y };
			// The raw x and y, not pageX and pageY, are mapped through the item's matrix before
			// the bounds test.
			item.getMatrix().mapPoints(points);
			if (touchRect.contains(points[0], points[1])) {
				List<Float> containedList = new ArrayList<Float>();
				Map<Float,Annotation.Point2> containedMap = new HashMap<Float,Annotation.Point2>();
				// Picks the item point with the smallest squared distance. Points at equal
				// distance share a map key, so the later one is returned; an item with no points
				// makes Collections.min throw NoSuchElementException.
				for (Annotation.Point2 point : item.points) {
					float distance = (pageX - point.x)*(pageX - point.x)+(pageY - point.y)*(pageY - point.y);
					containedList.add(distance);
					containedMap.put(distance, point);
				}
				float min = Collections.min(containedList);
				
				return containedMap.get(min);
			}
		}
		return null;
	}

	@Override
	protected void drawPage(Canvas canvas, Bitmap bitmap) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	protected void onReset() {
	}

	@Override
	protected boolean onTouchEvent(MotionEvent event) {

		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			System.out.println("手指按下了");
			this.moved = false;
			// Each new gesture first lets the parent intercept again.
			view.getParent().requestDisallowInterceptTouchEvent(false);
			this.curX = event.getX();
			this.prevX = curX;
			this.downX = curX;
			this.curY = event.getY();
			this.prevY = this.curY;
			this.pressTime = System.currentTimeMillis();
			this.tapStartTime = System.currentTimeMillis();
			this.downTime = this.pressTime;
			this.pointerId = event.getPointerId(0);
			this.pointerId2 = -1;
			return true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			this.moved = true;
			System.out.println("手指移动了");
			// Every move re-allows parent interception before panBy or zoomAt may block it again.
			view.getParent().requestDisallowInterceptTouchEvent(false);
			if (this.pointerId == -1) {
				return true;
			}
			// With one pointer the dialog is dismissed on each move and the page pans only above
			// the initial zoom.
			if (this.pointerId2 == -1) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 2;
						scaleHandler.sendMessage(msg);
					}
				}).start();
				int idx = event.findPointerIndex(pointerId);
				if (idx == -1) {
					return true;
				}
				this.curX = event.getX(idx);
				this.curY = event.getY(idx);
				if(getPage().viewTransform.scale > getPage().getZoom()){
					System.out.println("倍率大于初始scale，移动");
					panBy();
				}else{
					System.out.println("倍率小于或者等于初始scale");
				}
				this.prevX = this.curX;
				this.prevY = this.curY;
				
			} else {
				int idx = event.findPointerIndex(pointerId);
				int idx2 = event.findPointerIndex(pointerId2);
				// Both pointers must still be present, or the move is skipped.
				if (idx == -1 || idx2 == -1) {
					return true;
				}
				this.curX = event.getX(idx);
				this.curY = event.getY(idx);
				this.curX2 = event.getX(idx2);
				this.curY2 = event.getY(idx2);
				
					zoomAt();
			}

			return true;
		} else if (action == MotionEvent.ACTION_UP) {
			
				this.upTime = System.currentTimeMillis();
				// A tap needs a single pointer, no pinch in this gesture and under 150 ms from
				// down to up.
				if (pointerId2 == -1 && !zooming) {
					// a short tap selects the item under the finger
					if ((this.upTime - tapStartTime < 150))
					{
						Annotation.Point2 p = hitTest(event.getX(), event.getY());
						// A tap on empty space clears the selection.
						if (p == null) {
							writer.listener.clearSelection();
						} else {
							writer.listener.setSelecting(false);
							// Each matching type is selected, opened in its editor without a
							// new-item flag, and set as the current tool; the page is redrawn even
							// if the item matches none.
							if (p.getItem() instanceof TextItem) {
								writer.getPage().selectItem(p.getItem());
								writer.editText((TextItem) p.getItem(),false);
								writer.setToolType(SignElement.ElementType.TEXT);
								p.getItem().setSelected(true);
							}
							if (p.getItem() instanceof ImageItem2) {
								writer.getPage().selectItem(p.getItem());
								writer.editPicture((ImageItem2) p.getItem(),
										false);
								writer.setToolType(SignElement.ElementType.IMAGE);
								p.getItem().setSelected(true);
							}
							if (p.getItem() instanceof PickArea) {
								writer.getPage().selectItem(p.getItem());
								writer.editShape((PickArea) p.getItem(), false);
								writer.setToolType(SignElement.ElementType.SIGNAREA);
								p.getItem().setSelected(true);
							}
							writer.getPage().draw(writer.canvas);
							writer.invalidate();
						}

					}
				}
				
				zooming = false;
				if (!moved) {
					return true;
				}
				// Both branches dismiss the dialog, but at the initial zoom with one pointer no
				// offset is applied.
				if (pointerId2 == -1
						&& getPage().getZoom() == getPage().getViewTransform().scale) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = 2;
							scaleHandler.sendMessage(msg);
						}
					}).start();
					return true;
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = new Message();
							msg.what = 2;
							scaleHandler.sendMessage(msg);
						}
					}).start();
				}
				if (pointerId == -1) {
					return true;
				}
				// A gesture that still had a second pointer ends here, so pinch offsets are not
				// applied on the final up.
				if (pointerId2 != -1) {
					this.pointerId2 = -1;
					this.pointerId = -1;
					writer.invalidate();
					return true;
				}
				this.curX = event.getX();
				this.curY = event.getY();
				this.pointerId2 = -1;
				this.pointerId = -1;
				
					// Applies the pan offsets from the last panBy with the zoom ratio.
					this.writer.applyOffset(this.moveOffsetX, this.moveOffsetY, getPage().getViewTransform().scale/getPage().getZoom(), true);
					return true;
			
		} else if ((action == MotionEvent.ACTION_POINTER_DOWN)) {
				// Adds a second pointer only when scaling is allowed, a first pointer exists and
				// none is tracked yet; the branch then falls through to the final return.
				if(!this.computeScaleAllowed()){
					return true;
				}
				if (this.pointerId == -1) {
					return true;
				}
				if (this.pointerId2 != -1) {
					return true;
				}
				int idx = event.getActionIndex();
				this.prevX2 = this.curX2 = event.getX(idx);
				this.prevY2 = this.curY2 = event.getY(idx);
				this.pointerId2 = event.getPointerId(idx);
				
				
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
				if(!this.computeScaleAllowed()){
					return true;
				}
				if (this.pointerId == -1) {
					return true;
				}
				// Lifting a finger other than the two tracked ones changes nothing.
				int pointId = event.getPointerId(event.getActionIndex());
				if (pointerId != pointId && pointerId2 != pointId) {
					return true;
				}
				this.pointerId2 = -1;
				this.pointerId = -1;
				
					// Commits the offsets recorded by the last zoomAt.
					this.writer.applyOffset(this.offsetX, this.offsetY,getPage().getViewTransform().scale/getPage().getZoom() , true);
					Log.e("zoomScale", String.valueOf(this.zoomScale));
					Log.e("initScale", String.valueOf(getPage().getZoom()));
					Log.e("zoom", String.valueOf(this.zoomScale/getPage().getZoom()));
					return true;
			
		}else if((action == MotionEvent.ACTION_CANCEL)){
			this.pointerId2 = -1;
			this.pointerId = -1;
			return true;
		}
		// Every path in this method returns true, so this handler consumes all touch events.
		return true;
	}

	/**
	 * Touch slop divided by view scale and multiplied by the writer's aspectRatio, e.g.
	 * aspectRatio 1 and scale 3 give 5.
	 */
	protected float getSwipeThreshold() {
		ViewTransform vt = getPage().getViewTransform();
		return writer.aspectRatio * getTouchSlop() / vt.scale;
	}

	/**
	 * Fixed margin in pixels added around item bounds by hitTest.
	 */
	protected float getTouchSlop() {
		return 15;
	}

	/**
	 * Gets a list of all items on the current page.
	 * 
	 */
	protected LinkedList<? extends Annotation> getAllItems() {
		LinkedList<Annotation> items = new LinkedList<Annotation>();
		QuillPage page = getPage();
		// Insertion order of pictures, texts, then shapes decides ties after the stable timestamp
		// sort in hitTest.
		items.addAll(page.pictures);
		items.addAll(page.texts);
		items.addAll(page.shapes);
		return items;
	}
}
