/*
 * Progress fields persist across onDraw calls: each call advances them by 6 pixels, draws both
 * strokes and schedules the next redraw. The listener's onAnimationEnd is called once, with null,
 * after the second stroke passes the radius.
 */
package com.galvonex.todonoticenew.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.galvonex.module.todo.R;

public class DrawCircleView extends View {

	/**
	 * End offset of the first stroke; x and y grow together, so it runs at 45 degrees down and
	 * right.
	 */
	private int drawProgressX = 0;
	private int drawProgressY = 0;
	private int secondProgressX = 0;
	private int secondProgressY = 0;
	private boolean animationEnded = false;
	private android.view.animation.Animation.AnimationListener animationListener = null;

	public DrawCircleView(Context context) {
		super(context);
	}

	public DrawCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	// Animates a check mark drawn as two strokes, step by step
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.todo_notice_line));
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		// For a 100 px wide view: center 50, radius 45, the first stroke starts at x 30 and stops
		// at offset 45/3 = 15, after steps 6, 12, 18 clamped to 15.
		int center = getWidth() / 2;
		int radius = getWidth() / 2 - 5;
		int left = center - getWidth() / 5;

		if (this.drawProgressX < radius / 3) {
			this.drawProgressX = this.drawProgressX + 6;
			this.drawProgressY = this.drawProgressY + 6;
			animationEnded = false;
			if(this.drawProgressX >= radius / 3) {
				this.drawProgressX = radius / 3;
				this.drawProgressY = radius / 3;
			}
		}

		canvas.drawLine(left, center, left + this.drawProgressX, center + this.drawProgressY, paint);

		// Runs once: the second stroke starts at the first stroke's end, and the offset moves to
		// radius/3 + 1 so neither this block nor the growth block above matches again.
		if(this.drawProgressX == radius / 3) {
			this.secondProgressX = this.drawProgressX;
			this.secondProgressY = this.drawProgressY;
			this.drawProgressX = this.drawProgressX + 6;
			this.drawProgressY = this.drawProgressY + 6;
			if(this.drawProgressX >= radius / 3) {
				this.drawProgressX = (radius / 3) + 1;
				this.drawProgressY = (radius / 3) + 1;
			}

		}

		// The second stroke climbs 6 px per frame until its x offset exceeds the radius; with
		// radius 45 it stops at 51.
		if (this.drawProgressX >= radius / 3 && this.secondProgressX <= radius) {
			this.secondProgressX = this.secondProgressX + 6;
			this.secondProgressY = this.secondProgressY - 6;
		} else if(animationListener != null && this.drawProgressX >= radius / 3 && !animationEnded) {
            animationListener.onAnimationEnd(null);
			animationEnded = true;
		}

		canvas.drawLine(left + this.drawProgressX - 1, center + this.drawProgressY, left + this.secondProgressX, center + this.secondProgressY, paint);

		// Keeps redrawing every 5 ms, even after the listener has been told.
		postInvalidateDelayed(5);

	}

	public void setListener(Animation.AnimationListener listener) {
		this.animationListener = listener;
	}

}
