/*
 * Draws five stars in equal cells across the padded width and maps touches to a mark. onTouchEvent
 * turns the touch x into a cell index and passes it to setMark, which clamps it to 1..5 and
 * redraws. onDraw fills the first mark stars and draws the rest empty. Its wanted size is 32dp per
 * star.
 */
package com.quadador.wangfei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars for a rating: tapping or sliding over the stars sets the mark (1 to 5) and
 * fills that many stars. It starts at five.
 */
public class StarRank extends View {

	private static final int STARS = 5;

	private int mark = STARS;
	private final Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path star = new Path();

	public StarRank(Context context) {
		super(context);
		init();
	}

	public StarRank(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StarRank(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		fullPaint.setColor(Color.rgb(0xFF, 0xAA, 0x00));
		emptyPaint.setColor(Color.LTGRAY);
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		// Clamping makes a touch left of the first star give 1 and right of the last give 5; for
		// example 0 becomes 1 and 7 becomes 5.
		this.mark = Math.max(1, Math.min(STARS, mark));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (32 * getResources().getDisplayMetrics().density);
		// resolveSize keeps this wanted size unless the parent gives an exact size or a smaller
		// limit.
		setMeasuredDimension(resolveSize(size * STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int action = event.getAction();
		// Down, move and up are all consumed, so the mark follows the finger and stays where it
		// lifts.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STARS;
			// Example: inner width 200 gives cells of 40; x 95 gives 2.375, cut to 2, plus 1, so
			// the mark is 3.
			setMark((int) ((event.getX() - getPaddingLeft()) / cell) + 1);
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STARS;
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The outer radius is 45% of the smaller of cell width and height, leaving a margin around
		// each star.
		float r = Math.min(cell, height) * 0.45f;
		float cy = getPaddingTop() + height / 2f;
		for (int i = 0; i < STARS; i++) {
			float cx = getPaddingLeft() + cell * i + cell / 2f;
			star.reset();
			for (int k = 0; k < 10; k++) {
				// Ten points, 36 degrees apart, alternate between the outer radius and 40% of it,
				// starting straight up; y is subtracted because screen y grows downwards.
				double angle = Math.PI / 2 + k * Math.PI / 5;
				float radius = k % 2 == 0 ? r : r * 0.4f;
				float x = cx + (float) (radius * Math.cos(angle));
				float y = cy - (float) (radius * Math.sin(angle));
				if (k == 0) {
					star.moveTo(x, y);
				} else {
					star.lineTo(x, y);
				}
			}
			star.close();
			// Stars with an index below mark are filled.
			canvas.drawPath(star, i < mark ? fullPaint : emptyPaint);
		}
	}
}
