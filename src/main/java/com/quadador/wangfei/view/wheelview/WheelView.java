/*
 * The state is currentItem plus scrollingOffset, which is the pixel shift of the drawing. Drags
 * feed pixel deltas into scroll, and flings run on the Scroller and reach scroll through
 * computeScroll. Both paths end in justify, which snaps the offset back to zero. scroll turns each
 * whole itemHeight of offset into a step of currentItem through setCurrentItem, the only method
 * here that notifies listeners.
 */
package com.quadador.wangfei.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.quadador.wangfei.view.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: it shows its adapter's items around the current one, which sits
 * in the middle between two lines. Dragging or flinging turns it; it stops on an item and tells
 * its changing listeners whenever the current item changes. Cyclic wheels wrap around.
 */
public class WheelView extends View {

	/** Items shown at once; the current one is in the middle. */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** Pixels the items are moved from their rest position while turning. */
	private int scrollingOffset;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private int lastScrollerY;

	private Paint itemPaint;
	private Paint currentPaint;
	private Paint linePaint;
	private int itemHeight;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
		// Each row is 2.2 text heights tall. For example, 18 sp at a scale of 3 is 54 px, giving
		// rows of 118 px.
		itemHeight = (int) (textSize * 2.2f);
		scroller = new Scroller(context);
	}

	/** Sets the items to show; the current item is kept where the new adapter still has it. */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// A new adapter cancels any fling and drops any partial offset.
		scrollingOffset = 0;
		scroller.forceFinished(true);
		int count = getItemsCount();
		// For example, current 7 with a new three-item adapter becomes 2, and an empty adapter
		// gives 0. No listener hears about this change.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item. Out of range, a cyclic wheel wraps it and any other wheel
	 * ignores it. A change is reported to the changing listeners.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// The modulo wraps both ways. With count 5, index -1 becomes 4 and index 7 becomes
				// 2.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		// The loop iterates a copy, so a listener may add or remove listeners during its callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** The index shown at offset steps from the current item, or -1 for none. */
	private int indexAt(int steps) {
		int count = getItemsCount();
		int index = currentItem + steps;
		if (count == 0) {
			return -1;
		}
		if (isCyclic) {
			// For example, with current 0, steps -2 and count 5, this gives 3.
			return ((index % count) + count) % count;
		}
		// Beyond the ends of a non-cyclic wheel the index is -1, and those rows are left blank.
		return index >= 0 && index < count ? index : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			CharSequence text = viewAdapter.getItemText(i);
			if (text != null) {
				width = Math.max(width, (int) currentPaint.measureText(text.toString()));
			}
		}
		// The width is the widest text in the bold paint, plus one itemHeight of spare room, plus
		// padding.
		width += itemHeight + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		float top = centerY - itemHeight / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
		// Three rows are drawn on each side, one more than fits, so rows sliding in while the
		// offset is non-zero are already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int steps = -half; steps <= half; steps++) {
			int index = indexAt(steps);
			if (index < 0) {
				continue;
			}
			CharSequence text = viewAdapter.getItemText(index);
			if (text == null) {
				continue;
			}
			// The current paint applies only to the middle row, and only while the offset is under
			// half a row.
			Paint paint = steps == 0 && Math.abs(scrollingOffset) < itemHeight / 2 ? currentPaint : itemPaint;
			float y = centerY + steps * itemHeight + scrollingOffset;
			// Shifting by the average of ascent and descent centres the text vertically on y.
			float baseline = y - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(text.toString(), centerX, baseline, paint);
		}
	}

	/** Moves the items by delta pixels, stepping the current item for every whole item passed. */
	private void scroll(int delta) {
		scrollingOffset += delta;
		// Integer division truncates toward zero, and a positive offset, from dragging down, moves
		// toward lower indices. With rows of 118 px, an offset of 250 gives steps 2, target
		// current minus 2, and 14 px left over.
		int steps = scrollingOffset / itemHeight;
		int count = getItemsCount();
		int target = currentItem - steps;
		if (!isCyclic) {
			// A non-cyclic wheel stops at its first and last items.
			if (target < 0) {
				// Clamped at the first item: with current 1 and steps 3, steps becomes 1 and
				// target becomes 0.
				steps = currentItem;
				target = 0;
			} else if (target >= count) {
				steps = currentItem - (count - 1);
				target = count - 1;
			}
		}
		scrollingOffset -= steps * itemHeight;
		if (!isCyclic) {
			// At either end of a non-cyclic wheel, overshoot is limited to half a row.
			if (target == 0 && scrollingOffset > itemHeight / 2) {
				scrollingOffset = itemHeight / 2;
			} else if (target == count - 1 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
			}
		}
		if (steps != 0) {
			// On a cyclic wheel the target may be out of range here; setCurrentItem wraps it.
			setCurrentItem(target);
		}
		invalidate();
	}

	/** Ends a turn on the nearest item. */
	private void justify() {
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			// Past half a row, the wheel finishes the move to the next row. For example, an offset
			// of 70 with rows of 118 calls scroll(48), reaching 118, which is one step.
			scroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
		}
		scrollingOffset = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel still consumes touches, without moving.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			if (getParent() != null) {
				// This stops parents, such as a scrolling container, from taking over the vertical
				// drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The cast drops fractions, and lastTouchY moves only after a whole pixel, so small
			// moves add up instead of being lost.
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				scroll(delta);
				lastTouchY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			int minFling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
			if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFling) {
				lastScrollerY = 0;
				// The fling is bounded to at least five rows' worth of pixels in either direction.
				int range = itemHeight * Math.max(getItemsCount(), VISIBLE_ITEMS);
				scroller.fling(0, 0, 0, velocity, 0, 0, -range, range);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// The Scroller gives absolute positions; only the change since the last frame is fed
			// into scroll.
			int delta = y - lastScrollerY;
			lastScrollerY = y;
			if (delta != 0) {
				scroll(delta);
			}
			if (scroller.isFinished()) {
				justify();
			} else {
				// Frames keep being requested until the fling finishes and justify snaps to a row.
				postInvalidate();
			}
		}
	}
}
