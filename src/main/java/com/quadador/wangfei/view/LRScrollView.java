/*
 * Decides on each touch whether the scroll view claims the gesture. The down position is stored,
 * and a later move that goes mostly sideways is left to the children; otherwise ScrollView's own
 * interception rules apply.
 */
package com.quadador.wangfei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * ScrollView that takes a touch only when it moves more up or down than left or right, so that
 * sideways swipes (the banner) reach the views inside it.
 */
public class LRScrollView extends ScrollView {

	/**
	 * Where the current gesture went down; every move is measured from here.
	 */
	private float downX;
	private float downY;
	/**
	 * Smallest move, in pixels, that counts as a drag on this device.
	 */
	private int touchSlop;

	public LRScrollView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public LRScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public LRScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			// Example with a slop of 8: a move of dx 20 and dy 5 returns false, so the child keeps
			// the touch; a move of dx 6 is under the slop, so ScrollView decides.
			if (dx > touchSlop && dx > dy) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
