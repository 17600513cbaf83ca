/*
 * Shows the picture through an image matrix that this class owns. fit resets the matrix to a
 * centred whole picture whenever the drawable or the view size changes. The ScaleGestureDetector's
 * onScale scales it around the fingers' focus, and one-finger moves shift it. After each change
 * keepInside corrects the shift, then setImageMatrix applies the matrix. The scale field keeps the
 * zoom relative to the fitted picture, so the limits of 1 and 4 can be enforced.
 */
package com.quadador.wangfei.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for looking at a picture: it starts fitted to the view, two fingers zoom it (from
 * fitted up to four times) and one finger moves a zoomed picture around.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	/** Zoom relative to the fitted picture. */
	private float scale = 1f;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// With the MATRIX scale type, ImageView draws through the matrix passed to setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Example: scale 3.5 and a factor of 1.5 would make 5.25, which is clamped to 4,
				// so the factor applied is 4 / 3.5, about 1.14.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Does nothing until the view has a size; onSizeChanged then fits the picture.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Fits the whole picture into the view, centred. */
	private void fit() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			// With no view size or no intrinsic size there is nothing to fit, and the matrix stays
			// as it was.
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		// Example: view 1080x1920 and picture 2000x1000 give min(0.54, 1.92) = 0.54, so the
		// picture shows at 1080x540 with 690 px above and below.
		float fitScale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2f, (getHeight() - dh * fitScale) / 2f);
		scale = 1f;
		setImageMatrix(matrix);
	}

	/** Keeps the picture from leaving gaps at an edge while it is larger than the view. */
	private void keepInside() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		float[] values = new float[9];
		matrix.getValues(values);
		// The matrix holds only scale and translation here, so each scale entry times the
		// intrinsic size gives the drawn size.
		float width = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
		float height = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
		float x = values[Matrix.MTRANS_X];
		float y = values[Matrix.MTRANS_Y];
		// A picture narrower than the view is centred; a wider one keeps x between the view width
		// minus the drawn width and 0, so no gap shows at either edge. Example: view 1080, drawn
		// 2160, x 100 moves by -100 to 0.
		float dx = width <= getWidth() ? (getWidth() - width) / 2f - x : Math.min(0, Math.max(getWidth() - width, x)) - x;
		float dy = height <= getHeight() ? (getHeight() - height) / 2f - y : Math.min(0, Math.max(getHeight() - height, y)) - y;
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so it can start and track a pinch.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning is off while a pinch runs and while more than one finger is down.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				keepInside();
				setImageMatrix(matrix);
			}
			// last is updated on every move, even without a pan, so the next pan does not jump.
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, last moves to one that stays down: pointer 1 if pointer 0
			// lifted, otherwise pointer 0.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(index), event.getY(index));
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
