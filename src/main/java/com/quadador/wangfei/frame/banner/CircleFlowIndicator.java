/*
 * The ViewFlow calls onSwitched and onScrolled, and the indicator redraws each time. The dot count
 * is read from the flow on every measure and draw, so it follows the flow's views. Dots have a
 * radius of 4 dp and are spaced 4 radii apart centre to centre, which leaves a gap of one
 * diameter.
 */
package com.quadador.wangfei.frame.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewFlow, one for each distinct view (its side buffer); the dot of the
 * current view is filled.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private ViewFlow viewFlow;
	private int currentPosition;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		radius = 4 * getResources().getDisplayMetrics().density;
		activePaint.setColor(Color.WHITE);
		activePaint.setStyle(Paint.Style.FILL);
		inactivePaint.setColor(0x88FFFFFF);
		inactivePaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// The dot count changes with the flow, so the width is measured again.
		requestLayout();
		invalidate();
	}

	/** The dot now filled, counted from 0. */
	public int getCurrentIndex() {
		int count = getCount();
		// Wraps the flow's position into the dot range, e.g. position 7 with 3 views is dot 1.
		// With no views it is 0.
		return count == 0 ? 0 : currentPosition % count;
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	public void onSwitched(View view, int position) {
		currentPosition = position;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The width is count diameters plus count-1 gaps of one diameter each, plus 1 for the
		// truncation. E.g. 3 dots of radius 8 px give 48 + 32 = 80 px, plus padding and 1.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * 2 * radius) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float total = count * 2 * radius + Math.max(0, count - 1) * 2 * radius;
		// Centres the row and moves to the first dot's centre, e.g. width 100 and total 80 put the
		// centres at 18, 50 and 82.
		float left = (getWidth() - total) / 2f + radius;
		float cy = getHeight() / 2f;
		int current = getCurrentIndex();
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * 4 * radius, cy, radius, i == current ? activePaint : inactivePaint);
		}
	}
}
