/*
 * Replaces TextView's measuring and drawing. onMeasure sizes the view to the widest single
 * character by one line height per character. onDraw draws each character on its own, centred on
 * the same x and one line height below the one before.
 */
package com.quadador.wangfei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that writes its text top to bottom, one character under the other, centred in its
 * width.
 */
public class TextViewVertical extends TextView {

	public TextViewVertical(Context context) {
		super(context);
	}

	public TextViewVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewVertical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private float lineHeight() {
		Paint.FontMetrics metrics = getPaint().getFontMetrics();
		// Ascent is negative, so this is the full height of one line of glyphs, with no extra
		// spacing.
		return metrics.descent - metrics.ascent;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CharSequence text = getText();
		TextPaint paint = getPaint();
		float charWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			charWidth = Math.max(charWidth, paint.measureText(text, i, i + 1));
		}
		// Example: a widest character of 14.2 px with 4 px padding on each side gives 15 + 8 = 23.
		int width = (int) Math.ceil(charWidth) + getPaddingLeft() + getPaddingRight();
		// Five characters with a line height of 20 px give 100 plus the vertical padding; empty
		// text gives only the padding.
		int height = (int) Math.ceil(lineHeight() * text.length()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CharSequence text = getText();
		TextPaint paint = getPaint();
		// Colour and centre alignment are set on the paint here, because TextView's own drawing is
		// skipped and so does not prepare it.
		paint.setColor(getCurrentTextColor());
		paint.setTextAlign(Paint.Align.CENTER);
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float line = lineHeight();
		// Subtracting the negative ascent puts the first baseline where the top of the first
		// character meets the top padding.
		float y = getPaddingTop() - paint.getFontMetrics().ascent;
		for (int i = 0; i < text.length(); i++) {
			canvas.drawText(text, i, i + 1, x, y + i * line, paint);
		}
	}
}
