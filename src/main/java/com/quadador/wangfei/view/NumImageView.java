/*
 * Lets ImageView draw the picture, then paints the badge over it in onDraw; setNum stores the
 * count and calls invalidate, so the badge is redrawn.
 */
package com.quadador.wangfei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with a red badge at its top right corner: setNum(n) shows n in the badge for n > 0, a
 * plain red dot for n < 0, and no badge for 0.
 */
public class NumImageView extends ImageView {

	private int num = 0;
	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumImageView(Context context) {
		super(context);
		init();
	}

	public NumImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NumImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		badgePaint.setColor(Color.RED);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// 10 scaled pixels, so the text follows the user's font size setting.
		textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setNum(int num) {
		this.num = num;
		invalidate();
	}

	public int getNum() {
		return num;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (num == 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// The dot for a negative count has half the badge radius: 4dp against 8dp.
		float radius = num < 0 ? 4 * density : 8 * density;
		// The circle touches the view's top and right edges.
		float cx = getWidth() - radius;
		float cy = radius;
		canvas.drawCircle(cx, cy, radius, badgePaint);
		if (num > 0) {
			// Counts above 99 are written as "99+" so the text stays short enough for the badge.
			String text = num > 99 ? "99+" : String.valueOf(num);
			// Ascent is negative, so subtracting half of descent plus ascent moves the baseline
			// down until the text is centred on cy.
			canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}
}
