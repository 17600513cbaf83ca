/*
 * Holds a content view and a menu view side by side and slides them by scrolling itself sideways:
 * scrollX 0 shows only the content, and scrollX equal to the menu width shows the whole menu.
 * swipe follows the finger directly, settle picks the end state, and smoothOpen or smoothClose
 * starts one of two Scrollers. computeScroll applies that Scroller's steps frame by frame. The
 * open flag both reports the state and chooses which Scroller computeScroll reads.
 */
package com.quadador.wangfei.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row that slides sideways: the content view fills the row and the menu view waits beyond
 * its right edge; swiping the row to the left (SwipeListView does it) brings the menu in. The
 * interpolators shape the closing and opening slides (null: the default one).
 */
public class SwipeItemLayout extends FrameLayout {

	private final View contentView;
	private final View menuView;
	/**
	 * Two scrollers, so opening and closing can each use their own interpolator.
	 */
	private final Scroller openScroller;
	private final Scroller closeScroller;
	private boolean open = false;

	public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuView = menuView;
		closeScroller = new Scroller(getContext(), closeInterpolator);
		openScroller = new Scroller(getContext(), openInterpolator);
		setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public View getContentView() {
		return contentView;
	}

	public View getMenuView() {
		return menuView;
	}

	public int getMenuWidth() {
		// Known only after a measure pass; before one it is 0, and swipe cannot move the row.
		return menuView.getMeasuredWidth();
	}

	public boolean isOpen() {
		return open;
	}

	/** Follows a finger: moves the row by dx pixels (negative: to the left), within the menu's width. */
	public void swipe(int dx) {
		// A finger moving left gives a negative dx, which raises scrollX. Example: menu 180,
		// scrollX 100, dx -50 gives 150; dx -100 would give 200, clamped to 180.
		int x = Math.max(0, Math.min(getMenuWidth(), getScrollX() - dx));
		scrollTo(x, 0);
	}

	/** Ends a swipe: opens when the menu shows more than half, else closes. */
	public void settle() {
		// Example: with a menu of 180 the row opens when scrollX is above 90 and closes at 90 or
		// less.
		if (getScrollX() > getMenuWidth() / 2) {
			smoothOpen();
		} else {
			smoothClose();
		}
	}

	public void smoothOpen() {
		open = true;
		// Stops any closing slide still running before the opening one starts from the current
		// scrollX.
		closeScroller.forceFinished(true);
		// Slides from wherever the row is now to the full menu width in 250 ms.
		openScroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0, 250);
		postInvalidate();
	}

	public void smoothClose() {
		open = false;
		openScroller.forceFinished(true);
		closeScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		Scroller scroller = open ? openScroller : closeScroller;
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Asks for another frame until the scroller reports it is finished.
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content is measured with the row's own specs, and its height becomes the row height.
		measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = contentView.getMeasuredHeight();
		// An UNSPECIFIED width lets the menu take its natural width; an EXACTLY height gives it
		// the content's height.
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		contentView.layout(0, 0, width, contentView.getMeasuredHeight());
		// The menu sits just past the right edge and comes into view only when the layout scrolls.
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
	}
}
