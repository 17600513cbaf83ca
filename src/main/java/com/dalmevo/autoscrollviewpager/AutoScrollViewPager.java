/*
 * Turns the pages of a ViewPager on a timer and lets swipes past either end wrap round. A Runnable
 * posted on the main-thread Handler calls scrollOnce and reposts itself every interval while
 * isAutoScroll is set. startAutoScroll and stopAutoScroll set that flag and add or remove the
 * pending post. dispatchTouchEvent pauses the timer on touch down and resumes it on up or cancel;
 * in cycle border mode it also turns a swipe past either end into a jump to the other end.
 * Detaching from the window drops the pending post.
 */
package com.dalmevo.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that turns to the next page on its own every interval once startAutoScroll is called;
 * after the last page it starts again at the first. A touch holds the turning until the finger is
 * lifted. The slide border mode says what a swipe past either end does: SLIDE_BORDER_MODE_NONE
 * (0) nothing, SLIDE_BORDER_MODE_CYCLE (1) goes round to the other end.
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int SLIDE_BORDER_MODE_NONE = 0;
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;

	/**
	 * Read again at each repost, so a new value applies from the next turn on.
	 */
	private long interval = 1500;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean isAutoScroll = false;
	/**
	 * Set only when a touch paused a running timer, so lifting the finger never restarts a timer
	 * that stopAutoScroll had stopped.
	 */
	private boolean stoppedByTouch = false;
	private float downX;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (isAutoScroll) {
				scrollOnce();
				handler.postDelayed(this, interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Milliseconds between two turns. */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public long getInterval() {
		return interval;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing the pending post first keeps a single chain; without it, calling start twice
		// would turn pages twice per interval.
		handler.removeCallbacks(scrollRunnable);
		handler.postDelayed(scrollRunnable, interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollRunnable);
	}

	/** Turns to the next page, or back to the first after the last. */
	public void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		// Example: with 3 pages on page 2, next is 3, so the pager jumps to page 0 without
		// animation; on page 1 it slides to page 2.
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			if (isAutoScroll) {
				stoppedByTouch = true;
				stopAutoScroll();
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (stoppedByTouch) {
				stoppedByTouch = false;
				startAutoScroll();
			}
		}
		PagerAdapter adapter = getAdapter();
		// Example: with 4 pages on page 0, a finger moved 40 px right against a slop of 24 px lets
		// the pager handle the lift first, then jumps to page 3 without animation.
		if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE && action == MotionEvent.ACTION_UP && adapter != null
				&& adapter.getCount() > 1) {
			int current = getCurrentItem();
			float dx = ev.getX() - downX;
			int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (current == 0 && dx > touchSlop) {
				boolean handled = super.dispatchTouchEvent(ev);
				setCurrentItem(adapter.getCount() - 1, false);
				return handled;
			} else if (current == adapter.getCount() - 1 && dx < -touchSlop) {
				boolean handled = super.dispatchTouchEvent(ev);
				setCurrentItem(0, false);
				return handled;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(scrollRunnable);
	}
}
