/*
 * Splits each gesture between scrolling the list and swiping a row. On down, onInterceptTouchEvent
 * stores the position, finds the SwipeItemLayout under it, and closes any other row left open.
 * Once a move passes the touch slop and is more sideways than vertical, the gesture becomes a
 * swipe, either intercepted from the children or detected in onTouchEvent. While swiping, moves go
 * to the row's swipe and up or cancel to its settle; openItem then keeps the row if it stayed
 * open.
 */
package com.quadador.wangfei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose SwipeItemLayout rows slide sideways: a swipe to the left over a row shows its
 * menu, a swipe to the right or a touch on another row closes it again. Up and down moves scroll
 * the list as usual.
 */
public class SwipeListView extends ListView {

	private float downX;
	private float downY;
	private float lastX;
	/**
	 * True once the current gesture is judged a sideways swipe; reset on each down and after
	 * settling.
	 */
	private boolean swiping;
	private int touchSlop;
	/**
	 * Row under the last down, or null when that point is not on a SwipeItemLayout; no swipe
	 * starts without one.
	 */
	private SwipeItemLayout touchedItem;
	private SwipeItemLayout openItem;

	public SwipeListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// lastX is set again where the swipe is detected, so the row starts moving from there
			// and does not jump by the slop.
			downX = lastX = ev.getX();
			downY = ev.getY();
			swiping = false;
			touchedItem = itemAt((int) ev.getX(), (int) ev.getY());
			if (openItem != null && openItem != touchedItem && openItem.isOpen()) {
				openItem.smoothClose();
				openItem = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (touchedItem != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				swiping = true;
				lastX = ev.getX();
				// Returning true ends the gesture for the children and sends the rest of it to
				// onTouchEvent.
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping && touchedItem != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				swiping = true;
				lastX = ev.getX();
				// The list has been handling this gesture itself; a copy marked ACTION_CANCEL ends
				// its scroll or press handling before the row takes over.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
		}
		if (swiping && touchedItem != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				touchedItem.swipe((int) (ev.getX() - lastX));
				lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchedItem.settle();
				// settle has already set the row's open flag, so isOpen gives the end state.
				openItem = touchedItem.isOpen() ? touchedItem : null;
				swiping = false;
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	private SwipeItemLayout itemAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return null;
		}
		// pointToPosition gives an adapter position, while getChildAt counts only the visible
		// rows, hence the offset.
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
	}
}
