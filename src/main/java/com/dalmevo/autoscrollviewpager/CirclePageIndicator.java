/*
 * Draws one dot per page of a ViewPager and fills the dot of the selected page. setViewPager
 * registers the view as the pager's page-change listener and reads the current page, and
 * onPageSelected then keeps currentPage in step and redraws. The dot count is read from the
 * pager's adapter at every measure and draw. It is 0 when no pager or adapter is set.
 */
package com.dalmevo.autoscrollviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page of a ViewPager; the dot of the current page is filled. It
 * follows the pager through the pager's page-change listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private int currentPage;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;

	public CirclePageIndicator(Context context) {
		super(context);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 4 dp in pixels: a density of 2 gives a radius of 8 px.
		radius = 4 * getResources().getDisplayMetrics().density;
		activePaint.setColor(Color.WHITE);
		// Alpha 0x88 makes the inactive dots translucent white.
		inactivePaint.setColor(0x88FFFFFF);
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		// Layout is requested because the measured width depends on the page count.
		requestLayout();
		invalidate();
	}

	/** The page whose dot is filled. */
	public int getCurrentPage() {
		return currentPage;
	}

	private int getCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Dots 2r wide with gaps of 2r need 4*count-2 radii: 3 dots at r=8 take 80 px plus
		// padding. The +1 covers the int truncation, and max keeps 0 dots from giving a negative
		// width.
		int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(0, 4 * count - 2) * radius) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float total = Math.max(0, 4 * count - 2) * radius;
		// Centre of the first dot: a width of 200 and a total of 80 give 68, then 100 and 132,
		// each 4r apart.
		float left = (getWidth() - total) / 2f + radius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * 4 * radius, cy, radius, i == currentPage ? activePaint : inactivePaint);
		}
	}
}
