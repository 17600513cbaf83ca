package com.quadador.wangfei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress: a grey ring that fills clockwise from the top as the progress grows towards the
 * total, with the share done in its middle.
 */
public class CompletedView extends View {

	private int mTotalProgress = 100;
	private int mProgress = 0;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CompletedView(Context context) {
		super(context);
		init();
	}

	public CompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CompletedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(6 * density);
		ringPaint.setColor(Color.LTGRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(6 * density);
		progressPaint.setColor(Color.rgb(0xFF, 0x66, 0x00));
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	public void setmTotalProgress(int totalProgress) {
		mTotalProgress = totalProgress;
		postInvalidate();
	}

	public int getmTotalProgress() {
		return mTotalProgress;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (120 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = ringPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		oval.set(left, top, left + size, top + size);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		float share = mTotalProgress <= 0 ? 0 : Math.min(1f, Math.max(0f, mProgress / (float) mTotalProgress));
		canvas.drawArc(oval, -90, 360 * share, false, progressPaint);
		canvas.drawText((int) (share * 100) + "%", getWidth() / 2f,
				getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
	}
}
