/*
 * Draws each frame from the clock instead of from stored state: onDraw picks the leading line from
 * the current time and fades each other line by how far it trails. While the view is visible,
 * every draw asks for another one 50 ms later, so the animation keeps running. After hide()
 * drawing stops until show() makes the view visible again.
 */
package com.quadador.wangfei.view.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator. The indicator named "LineSpinFadeLoaderIndicator" (the one drawn) is eight
 * short lines round a circle, the brightest one going round; hide() takes it off the screen and
 * show() brings it back.
 */
public class AVLoadingIndicatorView extends View {

	private static final int LINES = 8;

	private String indicatorName = "LineSpinFadeLoaderIndicator";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AVLoadingIndicatorView(Context context) {
		super(context);
		init();
	}

	public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setColor(Color.rgb(0xFF, 0x66, 0x00));
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setIndicator(String indicatorName) {
		this.indicatorName = indicatorName;
		invalidate();
	}

	public String getIndicator() {
		return indicatorName;
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Lines stay one stroke width inside the view and run from half the outer radius out to
		// the outer radius.
		float outer = Math.min(cx, cy) - paint.getStrokeWidth();
		float inner = outer / 2f;
		// The leading line moves on every 120 ms, so one full turn takes 8 × 120 = 960 ms.
		int lead = (int) (System.currentTimeMillis() / 120 % LINES);
		for (int i = 0; i < LINES; i++) {
			double angle = 2 * Math.PI * i / LINES;
			int age = (lead - i + LINES) % LINES;
			// Alpha falls by 25 per step: age 0 is 255, age 6 is 105 and age 7 is 255 - 175 = 80.
			paint.setAlpha(255 - age * 200 / LINES);
			canvas.drawLine(cx + (float) (inner * Math.cos(angle)), cy + (float) (inner * Math.sin(angle)),
					cx + (float) (outer * Math.cos(angle)), cy + (float) (outer * Math.sin(angle)), paint);
		}
		if (getVisibility() == VISIBLE) {
			postInvalidateDelayed(50);
		}
	}
}
