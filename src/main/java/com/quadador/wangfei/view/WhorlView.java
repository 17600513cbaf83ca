/*
 * Draws three concentric arcs whose angles come from the time since start(). While circling, each
 * onDraw asks for the next frame 16 ms later, so the animation runs until stop() clears the flag.
 * Once stopped, the arcs are drawn at their starting angles.
 */
package com.quadador.wangfei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A waiting whorl: three arcs, one inside the other, turning at different speeds between start()
 * and stop().
 */
public class WhorlView extends View {

	private static final int[] COLORS = { Color.rgb(0xFF, 0x66, 0x00), Color.rgb(0x33, 0x99, 0xFF), Color.rgb(0x66, 0xCC, 0x33) };

	private boolean circling = false;
	private long startTime;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public WhorlView(Context context) {
		super(context);
		init();
	}

	public WhorlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WhorlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void start() {
		circling = true;
		startTime = System.currentTimeMillis();
		invalidate();
	}

	public void stop() {
		circling = false;
		invalidate();
	}

	public boolean isCircling() {
		return circling;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (60 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = paint.getStrokeWidth();
		// Radius of the outer arc, pulled in by one stroke width so the line stays inside the
		// view.
		float size = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		long elapsed = circling ? System.currentTimeMillis() - startTime : 0;
		for (int i = 0; i < COLORS.length; i++) {
			// Each inner arc is two stroke widths smaller; the first radius that reaches 0 ends
			// the loop. Example: 60dp at density 2 is 120 px with a stroke of 8, giving radii 52,
			// 36 and 20.
			float r = size - i * stroke * 2;
			if (r <= 0) {
				break;
			}
			oval.set(cx - r, cy - r, cx + r, cy + r);
			paint.setColor(COLORS[i]);
			// Speeds of 0.3, 0.45 and 0.6 degrees per millisecond; after 1000 ms the arcs start at
			// 300, 450 % 360 = 90 and 600 % 360 = 240 degrees, each spanning 120 degrees.
			float angle = (elapsed * (0.3f + 0.15f * i)) % 360;
			canvas.drawArc(oval, angle, 120, false, paint);
		}
		if (circling) {
			// Frames are requested only while circling, so stop() ends the loop after one more
			// draw.
			postInvalidateDelayed(16);
		}
	}
}
