/*
 * Clips the canvas to a rounded rectangle the size of the view before ImageView draws, so the
 * picture gets 6dp rounded corners.
 */
package com.quadador.wangfei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to a rectangle with rounded corners.
 */
public class RoundRectImageView extends ImageView {

	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundRectImageView(Context context) {
		super(context);
	}

	public RoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 6 * getResources().getDisplayMetrics().density;
		// The path is rebuilt on every draw, so it follows changes of size.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Saving and restoring limits the clip to ImageView's own drawing and leaves the canvas
		// unchanged for whatever draws after it.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
