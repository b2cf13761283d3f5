/*
 * Turns touch events on the handwriting view into ink strokes, page pans and two-finger zooms.
 * onTouchEvent tracks up to two pointer ids with their previous and current coordinates. On down
 * it starts a stroke in the inherited xs, ys and pressures lists. On move it appends points to the
 * current stroke, pans through panBy, or zooms through zoomAt once a second pointer is tracked.
 * Pressure comes from the event for a stylus and from pointer speed for a finger. panBy and zoomAt
 * record page offsets that the up events pass to writer.applyOffset, and zoomAt shows a zoom
 * percentage through scaleHandler.
 */
package com.nj.wellsign.young.quill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.nj.wellsign.young.quill.input.StylusDetector;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.util.AppPaths;
import com.nj.wellsign.young.wellsignsdk.dialog.TransparentDialog;

public class PenStrokeTouchHandler extends BasePenTool {
	/**
	 * Cap passed to computeCurrentVelocity with units of 1 ms, so each axis velocity is at most 7
	 * pixels per millisecond; also the divisor that turns speed into finger pressure.
	 */
	private float maxVelocity = 7;
	/**
	 * Pressure of the newest point; lastPressure holds the one before, and finger pressures are
	 * the average of the two.
	 */
	private float pressure;
	private float lastPressure;
	private View view;
	private float downX;

	private float prevX;
	private float prevY;
	private float curX;
	private float curY;

	private float downX2;

	private float prevX2;
	private float prevY2;
	private float curX2;
	private float curY2;

	private InkStroke currentStroke = null;
	private VelocityTracker velocityTracker;

	/**
	 * -1 means no pointer is tracked; set on down, cleared on up and cancel, and by reset.
	 */
	private int pointerId = -1;
	/**
	 * Second pointer for pinch zooming; -1 while only one finger is tracked.
	 */
	private int pointerId2 = -1;

	private TransparentDialog scaleDialog;

	/**
	 * downTime limits pinch start to 200 ms after the first down; lastDownTime feeds the 100 ms
	 * check on pointer up.
	 */
	private long downTime;
	private long lastDownTime;

	/**
	 * Page offsets recorded by zoomAt and passed to applyOffset when a pinch pointer lifts.
	 */
	private int offsetX;
	private int offsetY;

	/**
	 * Page offsets recorded by panBy and passed to applyOffset on ACTION_UP in finger-pan mode.
	 */
	private int moveOffsetX;
	private int moveOffsetY;
	
	/**
	 * moveOffsetX from the previous panBy, compared to decide whether the parent may intercept
	 * touches.
	 */
	private int lastOffsetX;
	
	/**
	 * what 1 carries the view scale as a Float and shows it as a percentage of the page's initial
	 * zoom, e.g. scale 3 with zoom 1.5 gives "200%"; what 2 dismisses the dialog. Messages run on
	 * the thread that created this handler.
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
	 * Any message triggers a full writer redraw; posted with a 200 ms delay after a quick pointer
	 * up.
	 */
	private Handler redrawHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			writer.redraw();
		}
	};

	protected PenStrokeTouchHandler(HandWriterView writer) {
		super(writer);
		view = writer;
		scaleDialog = TransparentDialog.showWithLayout(getContext(),
				R.layout.dialog_scale);
	}

	@Override
	protected void reset() {
		super.reset();
		// Only the first pointer id is cleared here; pointerId2 keeps its value.
		this.pointerId = -1;
	}

	/**
	 * Moves the page by the pointer delta since the previous event, then records where the
	 * background sits. Without a background nothing is drawn or recorded.
	 */
	private void panBy() {
		float dx = curX - this.prevX;
		float dy = this.curY - this.prevY;
		QuillPage page = getPage();
		Log.i("move", "dx:" + dx + ",dy:" + dy);
		System.out.println("dx:" + dx + ",dy:" + dy);
		if (page.getBackground() == null) {
			return;
		}
		page.drawAt(page.viewTransform.translate(dx, dy), writer.canvas);
		page.draw(writer.canvas);
		writer.invalidate();

		ViewTransform vt = page.getViewTransform();
		// A vertical page takes X from the transform and Y from the background top; a horizontal
		// page the reverse. The background coordinate is clamped to at most 0.
		if (page.isVertical()) {
			moveOffsetX = (int) vt.offsetX;
			moveOffsetY = (int) page.getBackground().getRect().top;
			if (moveOffsetY > 0) {
				moveOffsetY = 0;
			}
		} else {
			moveOffsetX = (int) page.getBackground().getRect().left;
			moveOffsetY = (int) vt.offsetY;
			if (moveOffsetX > 0) {
				moveOffsetX = 0;
			}

		}
		// While the horizontal offset keeps changing the parent is told not to intercept; once a
		// pan leaves it unchanged interception is allowed again, so an enclosing scroller can take
		// the gesture.
		if (lastOffsetX != moveOffsetX) {
			view.getParent().requestDisallowInterceptTouchEvent(true);
		} else if (lastOffsetX == moveOffsetX) {
			view.getParent().requestDisallowInterceptTouchEvent(false);
		}
		lastOffsetX = moveOffsetX;
	}

	/**
	 * Ratio of the current to the previous distance of the two touch points,
	 * limited so that the total zoom relative to the initial scale stays at
	 * most 10.
	 */
	private float computeZoomScale() {
		float dx = this.prevX - this.prevX2;
		float dy = this.prevY - this.prevY2;
		float touchDist = (float) Math.sqrt(dx * dx + dy * dy);
		if (touchDist < 10) {
			return 1.0f; // Avoid numerical instability
		}
		float dx2 = this.curX - this.curX2;
		float dy2 = this.curY - this.curY2;
		// Ratio of current to previous finger distance, e.g. a spread from 100 px to 150 px gives
		// 1.5.
		float scale = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2) / touchDist;
		float z = Math.abs((dx2 + dy2) / 2);
		float totalScale = (getPage().getViewTransform().scale / getPage().getZoom())
				* scale;
		if (z < 0) {
			return 1.0f;
		}
		// Example: view scale 4 and initial zoom 1 make the current total 4; a ratio of 3 would
		// reach 12, so 10 / 4 = 2.5 is returned and the total lands on 10.
		if (totalScale > 10) {
			return 10
					/ (getPage().getViewTransform().scale / getPage().getZoom());
		}
		return scale;
	}

	/**
	 * Reads the tracker, so computeCurrentVelocity must already have run. Speed 3.5 gives 1 - 3.5
	 * / 7 = 0.5, and with lastPressure 1 the result is 0.75. Speeds of 4.9 or more hit the 0.3
	 * floor.
	 */
	private void updatePressureFromVelocity() {
		// A zero lastPressure is treated as 1 so the first average is not pulled to zero.
		if (lastPressure == 0) {
			lastPressure = 1;
		}
		float vel = Math.abs(velocityTracker.getXVelocity())
				+ Math.abs(velocityTracker.getYVelocity());
		float curPressure = 1.f - (vel / maxVelocity);
		if (curPressure <= 0.3) {
			curPressure = 0.3f;
		}
		pressure = (lastPressure + curPressure) / 2.f;
	}

	@Override
	protected void drawPage(Canvas canvas, Bitmap bitmap) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	protected boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();

		// toolType stays 0 when the detector already recognised a stylus
		int toolType;
		// A stylus is recognised by the detector or by the first pointer's tool type.
		boolean stylus = StylusDetector.isStylus(event);
		if (!stylus) {
			toolType = event.getToolType(0);
			if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
				stylus = true;
			}
		} else {
			toolType = 0;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			this.downTime = System.currentTimeMillis();
			this.lastDownTime = this.downTime;
			// Starts a fresh gesture with previous, current and down positions all set to the
			// touch point.
			this.clearPoints();
			this.curX = event.getX();
			this.prevX = curX;
			this.downX = curX;
			this.prevY = this.curY = event.getY();
			// A down that arrives while a pointer is still tracked only clears the id and is
			// consumed, without starting a stroke.
			if (this.pointerId != -1) {
					this.pointerId = -1;
				return true;
			}
			// Stroke setup and pointer tracking run only when isInWriteArea returns false;
			// otherwise the event is not consumed.
			if (!writer.isInWriteArea(event)) {
				System.out.println("在手写区域内");
				// A frozen page shows the hint and tracks no pointer, so following moves return at
				// the pointerId check.
				if (getPage().frozen) {
					writer.showFrozenHint();
					return true;
				}
					// A finger starts a stroke only when onlyPenInput is off; in pen-only mode it
					// still gets a tracked pointer, which is then used for panning.
					if (stylus || !AppPaths.onlyPenInput) {
						xs.add(downX);
						ys.add(prevY);
						// The first point uses the stylus pressure, or 1 for a finger.
						this.lastPressure = stylus ? event.getPressure() : 1;
						this.pressure = this.lastPressure;
						pressures.add(pressure);
						applyPaint();
						currentStroke = createStroke();
						currentStroke.stylus = stylus;
					}

				this.pointerId = event.getPointerId(0);
				this.pointerId2 = -1;
				// The tracker is obtained once and cleared on later downs so old samples do not
				// affect speed.
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				} else {
					velocityTracker.clear();
				}
				velocityTracker.addMovement(event);
				
				return true;
			}
			System.out.println("不在手写区域内，返回了");
			return false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (!writer.isInWriteArea(event)) {
					if (this.pointerId == -1) {
						return true;
					}
					int idx = event.findPointerIndex(this.pointerId);
					if (idx == -1) {
						return true;
					}
					this.curX = event.getX(idx);
					this.curY = event.getY(idx);
					// a finger in stylus mode pans the page
					if (toolType == MotionEvent.TOOL_TYPE_FINGER
							&& AppPaths.onlyPenInput && this.pointerId2 == -1) {
						// Panning happens only above the initial zoom, but the previous point
						// moves on either way so the next delta starts from here.
						if (getPage().viewTransform.scale > getPage()
								.getZoom()) {
							System.out.println("倍率大于初始scale，移动");
							panBy();
						} else {
							System.out.println("倍率小于或者等于初始scale");
						}
						this.prevX = this.curX;
						this.prevY = this.curY;
						return true;
					}
					// With a second pointer tracked the move zooms instead of drawing.
					if (this.pointerId2 != -1) {
						int idx2 = event.findPointerIndex(this.pointerId2);
						if (idx2 == -1) {
							return true;
						}
						this.curX2 = event.getX(idx2);
						this.curY2 = event.getY(idx2);
						zoomAt();
						return true;
					}
					if (stylus || !AppPaths.onlyPenInput) {
							velocityTracker.addMovement(event);
							// Velocity must be computed before updatePressureFromVelocity reads
							// it.
							velocityTracker.computeCurrentVelocity(1,maxVelocity);
							if (!stylus) {
								updatePressureFromVelocity();
							} else {
								pressure = event.getPressure(idx);
							}
							int historySize = event.getHistorySize();
							// Past 500 buffered points the buffers are emptied and a new stroke
							// object is started, so a long drag is split and the earlier stroke is
							// no longer extended.
							if(xs.size() > 500){
								xs.clear();
								ys.clear();
								pressures.clear();
								currentStroke = createStroke();
								currentStroke.stylus = stylus;
								
							}
							// Historical samples between events are added first so fast strokes
							// keep their shape.
							for (int i = 0; i < historySize; i++) {
								float hx = event.getHistoricalX(idx, i);
								float hy = event.getHistoricalY(idx, i);
								// The first sample for which isInWriteArea is true passes the
								// stroke to addStroke and ends this event, dropping the remaining
								// samples and the current point.
								if (writer.isInWriteArea(hx, hy)) {
									writer.addStroke(currentStroke);
									return true;
								}
								xs.add(hx);
								ys.add(hy);
								// Finger samples are averaged with the previous pressure, e.g. 0.8
								// and 0.4 give 0.6; stylus samples are used raw.
								if (!stylus) {
									float hpressure = event.getHistoricalPressure(idx,i);
									hpressure = (lastPressure + hpressure) / 2.f;
									pressures.add(hpressure);
									lastPressure = hpressure;
								} else {
									float hpressure = event.getHistoricalPressure(idx,i);
									pressures.add(hpressure);
								}
							}
							// The current point is added only when isInWriteArea is false for it,
							// and it becomes the base for the next average.
							if (!writer.isInWriteArea(curX, curY)) {
								xs.add(curX);
								ys.add(curY);
								lastPressure = pressure;
								pressures.add(pressure);
							}
							currentStroke.addPoints(xs, ys, pressures);
							// The background is refreshed only at or below the initial zoom.
							if(writer.getPage().getViewTransform().scale <= writer.getPage().getZoom()){
								writer.getPage().getBackground().refresh();
							}
							writer.addStroke(currentStroke);
					}

			} else{
				System.out.println("不在手写区域内，返回了");
				return false;
			}
			return true;
		} else if (action == MotionEvent.ACTION_UP) {
			this.pointerId = -1;
			if (this.pointerId2 != -1) {
				this.pointerId2 = -1;
			}
			for(int i = 0 ;i < xs.size();i++){
				Log.i(PenStrokeTouchHandler.class.getName(), "x:"+xs.get(i)+",y:"+ys.get(i));
			}
			// pointerId2 was cleared just above, so this depends only on a finger being used in
			// pen-only mode.
			if (toolType == MotionEvent.TOOL_TYPE_FINGER && AppPaths.onlyPenInput && this.pointerId2 == -1) {
				this.writer.applyOffset(moveOffsetX, moveOffsetY, getPage().getViewTransform().scale/getPage().getZoom(), true);
			}
			return true;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			this.pointerId2 = -1;
			this.pointerId = -1;
			return true;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// A second finger more than 200 ms after the first down is not consumed and starts no
			// pinch.
			if (System.currentTimeMillis() - downTime > 200) {
				return false; // Do not interfere
			}
			if (writer.isInWriteArea(event)) {
				return true;
			}
			if (getPage().frozen) {
				writer.showFrozenHint();
				return true;
			}
			if(!this.computeScaleAllowed()){
				return true;
			}
			
			// A pinch needs a tracked first pointer and no second one, so a third finger is
			// ignored.
			if (this.pointerId == -1) {
				return true;
			}
			if (this.pointerId2 != -1) {
				return true;
			}
			int idx = event.getActionIndex();
			// Previous and current positions start equal, so the first zoom step measures distance
			// from this point.
			this.downX2 = this.prevX2 = this.curX2 = event.getX(idx);
			this.prevY2 = this.curY2 = event.getY(idx);
			this.pointerId2 = event.getPointerId(idx);
			return true;
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			// The dismiss message is posted from a new thread and runs on the handler's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					scaleHandler.sendMessage(msg);
				}
			}).start();
			if(!this.computeScaleAllowed()){
				return true;
			}
			if (this.pointerId == -1) {
				return true;
			}
			int pointId = event.getPointerId(event.getActionIndex());
			// Lifting a finger that is neither tracked pointer changes nothing.
			if (this.pointerId != pointId && this.pointerId2 != pointId) {
				return true;
			}
			// Within 100 ms of the first down and with curX - prevX under 100, both pointer ids
			// stay set and only a redraw is scheduled 200 ms later.
			if((System.currentTimeMillis() - this.lastDownTime < 100) && (this.curX - this.prevX <100.0)){
				this.redrawHandler.sendEmptyMessageDelayed(0, 200);
				return true;
			}
			this.pointerId2 = -1;
			this.pointerId = -1;
			this.writer.applyOffset(this.offsetX, this.offsetY, getPage().getViewTransform().scale/getPage().getZoom(), true);

			return true;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			this.pointerId2 = -1;
			this.pointerId = -1;
			return true;
		}
		return false;
	}

	@Override
	protected void onReset() {
	}

	/**
	 * Applies one pinch step. The offset keeps the page point under the previous midpoint under
	 * the current one: offset * k - prevMid * k + mid. Example: offset 0, k 2, prevMid 100, mid
	 * 110 gives -90, and page point 100 then lands at 200 - 90 = 110.
	 */
	public void zoomAt() {
		QuillPage page = getPage();
		float offsetX = page.viewTransform.offsetX;
		float offsetY = page.viewTransform.offsetY;
		float scale = page.viewTransform.scale;
		float zoomScale = computeZoomScale();
		scale *= zoomScale;
		writer.canvas.getWidth();
		writer.canvas.getHeight();
		float prevMidX = (this.prevX + this.prevX2) / 2;
		float prevMidY = (this.prevY + this.prevY2) / 2;
		float midX = (this.curX2 + this.curX) / 2;
		float midY = (this.curY2 + this.curY) / 2;

		offsetX = offsetX * zoomScale - prevMidX * zoomScale + midX;
		offsetY = offsetY * zoomScale - prevMidY * zoomScale + midY;
		page.clampViewTransform(offsetX, offsetY, scale,writer.canvas);
		// Pen thickness shrinks as the zoom grows past the initial zoom, e.g. initial thickness 6,
		// zoom 1 and scale 2 give 3.
		if(page.getZoom() >= scale){
			writer.setPenThickness(writer.getInitPenThickness());
		}else{
			float penThickness = writer.getInitPenThickness()*(page.getZoom()/scale);
			writer.setPenThickness(penThickness);
		}
		if (scale <= page.getZoom()) {
			System.out.println("走上面设置原始的高度了");
			writer.renderPage(page.getBackground().getBitmap(), getContext());
		} else {
			writer.renderPage(page.getBackground().getFullBitmap(), 
					page.getBackground().getBitmap(), page.isVertical(), getContext(),
					(int) page.getBackground().getRect().left, (int) page
							.getBackground().getRect().top, (int) scale);
		}
		page.draw(writer.canvas);
		writer.invalidate();
		// Previous positions move on, so the next ratio is incremental rather than measured from
		// the pinch start.
		this.prevX = this.curX;
		this.prevX2 = this.curX2;
		this.prevY = this.curY;
		this.prevY2 = this.curY2;
		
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
		// The percentage is read after clampViewTransform, so it shows the scale the page keeps.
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
	}
}
