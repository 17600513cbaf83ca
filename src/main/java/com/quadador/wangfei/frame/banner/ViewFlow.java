/*
 * Lays out at most three adapter views side by side, each as wide as this view, and moves them
 * together by one shared offset. It turns drags, flings and a repeating timer into switches of the
 * current adapter position. switchTo rebuilds the loaded window around the new position, reusing
 * views already loaded and taking others from the recycle list. setOffset moves the window and
 * reports the scroll to the indicator, and snapToPosition switches first, then lets a Scroller
 * animate the offset back to zero. All timing runs through one main-looper Handler, whose
 * callbacks are dropped on detach.
 */
package com.quadador.wangfei.frame.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal flow of the views of an adapter, one screen wide each: a swipe moves to the next or
 * previous one and a timer can advance it on its own. It keeps the current view and one on each
 * side. The side buffer is the number of distinct views that an endlessly looping adapter repeats
 * (the banners): the indicator shows that many dots. Each switch is reported to the indicator.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Fling speed in pixels per second, as measured with computeCurrentVelocity(1000), above which
	 * a release switches views whatever the drag distance.
	 */
	private static final int SNAP_VELOCITY = 600;

	/** Told which view and adapter position became current. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private int mCurrentAdapterIndex;
	/**
	 * Only stored and read back by getViewsCount; the loading window in switchTo is always one
	 * position on each side whatever this value is.
	 */
	private int mSideBuffer = 1;
	private FlowIndicator mIndicator;
	private ViewSwitchListener mViewSwitchListener;
	/**
	 * Delay in milliseconds before each automatic advance, read again each time flowRunnable
	 * reposts itself, so setTimeSpan takes effect from the next tick.
	 */
	private long timeSpan = 3000;
	/**
	 * Checked by flowRunnable and onAttachedToWindow: once false, a tick that still runs neither
	 * advances nor reposts.
	 */
	private boolean autoFlow = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Views for positions current-1, current, current+1 where the adapter has them. */
	private final List<View> loadedViews = new ArrayList<View>();
	/**
	 * Adapter position of the entry of loadedViews at the same index; both lists are always
	 * cleared and filled together.
	 */
	private final List<Integer> loadedPositions = new ArrayList<Integer>();
	/**
	 * Views dropped from the window, handed back to the adapter as convertView in switchTo;
	 * setAdapter empties it, so views of a former adapter never reach a new one.
	 */
	private final List<View> recycledViews = new ArrayList<View>();

	/** Pixels the views are moved from their rest place (negative: towards the next view). */
	private int offset;
	/**
	 * Holds the x of the previous move, so each ACTION_MOVE adds only its own delta to offset;
	 * downX and downY keep the touch-down point for the slop test.
	 */
	private float lastMotionX;
	private float downX;
	private float downY;
	private boolean dragging;
	private int touchSlop;
	private VelocityTracker velocityTracker;
	private Scroller scroller;

	/**
	 * Advances one position per tick unless a drag is in progress or there is only one item; at
	 * the last position snapToPosition falls back to the current one, so nothing moves but the
	 * timer keeps reposting.
	 */
	private final Runnable flowRunnable = new Runnable() {
		@Override
		public void run() {
			if (autoFlow) {
				if (mAdapter != null && mAdapter.getCount() > 1 && !dragging) {
					snapToPosition(mCurrentAdapterIndex + 1);
				}
				handler.postDelayed(this, timeSpan);
			}
		}
	};

	/**
	 * Polls the Scroller about every 16 ms and applies its x as the offset; when the animation
	 * ends the offset is set to exactly zero, so the current view rests aligned.
	 */
	private final Runnable settleRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				setOffset(scroller.getCurrX());
				handler.postDelayed(this, 16);
			} else {
				setOffset(0);
			}
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		// The distance a finger must travel before a move counts as a drag, scaled for the screen
		// density.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Sets how many distinct views the adapter repeats (the indicator's dots). */
	public void setmSideBuffer(int sideBuffer) {
		this.mSideBuffer = sideBuffer;
		if (mIndicator != null) {
			((View) mIndicator).invalidate();
		}
	}

	/** The number of distinct views, as set by setmSideBuffer. */
	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		// The indicator gets its back reference first; if a view is already current, it is told
		// the position at once instead of waiting for the next switch.
		mIndicator.setViewFlow(this);
		View current = getSelectedView();
		if (current != null) {
			mIndicator.onSwitched(current, mCurrentAdapterIndex);
		}
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	/** Milliseconds between two automatic advances. */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		// Removing first keeps a second start from leaving two ticks posted, which would advance
		// twice per period.
		handler.removeCallbacks(flowRunnable);
		autoFlow = true;
		handler.postDelayed(flowRunnable, timeSpan);
	}

	public void stopAutoFlowTimer() {
		autoFlow = false;
		handler.removeCallbacks(flowRunnable);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Loaded views go to the recycle list, and then that list is cleared, so nothing from the
		// old adapter survives; setSelection(0) then loads positions 0 and 1 and notifies the
		// listeners.
		recycleAll();
		recycledViews.clear();
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		int index = loadedPositions.indexOf(mCurrentAdapterIndex);
		// Null when nothing is loaded, as with no adapter or an empty one.
		return index < 0 ? null : loadedViews.get(index);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	@Override
	public void setSelection(int position) {
		// Stops any settle animation and zeroes the offset before switching, so the new view
		// appears in place with no slide.
		scroller.forceFinished(true);
		handler.removeCallbacks(settleRunnable);
		offset = 0;
		switchTo(position);
	}

	/** Makes position current, loads its neighbours and tells the listeners. */
	private void switchTo(int position) {
		// With no items the window is emptied and neither the indicator nor the listener is told.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			recycleAll();
			mCurrentAdapterIndex = 0;
			return;
		}
		// Out-of-range positions are clamped: with 5 items, 7 becomes 4 and -2 becomes 0.
		position = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		mCurrentAdapterIndex = position;
		// Copies of the old window: entries reused below are taken out of them, and whatever
		// remains afterwards goes to the recycle list.
		List<View> oldViews = new ArrayList<View>(loadedViews);
		List<Integer> oldPositions = new ArrayList<Integer>(loadedPositions);
		loadedViews.clear();
		loadedPositions.clear();
		// Children are detached without a layout pass; they are re-added in position order below,
		// and one requestLayout follows at the end.
		removeAllViewsInLayout();
		// Example: switching from 3 to 4 with 10 items keeps the views of 3 and 4, asks the
		// adapter for 5 (reusing a recycled view if any) and recycles the view of 2.
		for (int p = position - 1; p <= position + 1; p++) {
			if (p < 0 || p >= mAdapter.getCount()) {
				continue;
			}
			int old = oldPositions.indexOf(p);
			View view;
			if (old >= 0) {
				view = oldViews.remove(old);
				oldPositions.remove(old);
			} else {
				// Takes the oldest recycled view; the adapter may hand back that view, another one
				// or a new one.
				View convert = recycledViews.isEmpty() ? null : recycledViews.remove(0);
				view = mAdapter.getView(p, convert, this);
			}
			loadedViews.add(view);
			loadedPositions.add(p);
			// Adapter views with no layout params get MATCH_PARENT both ways; addViewInLayout with
			// preventRequestLayout true avoids a layout request per child.
			LayoutParams params = view.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(view, -1, params, true);
		}
		recycledViews.addAll(oldViews);
		requestLayout();
		invalidate();
		// The indicator is told before the switch listener, both with the clamped position.
		View current = getSelectedView();
		if (mIndicator != null) {
			mIndicator.onSwitched(current, mCurrentAdapterIndex);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(current, mCurrentAdapterIndex);
		}
	}

	private void recycleAll() {
		// Keeps the views for reuse but empties both position lists and the children; used when
		// the adapter changes or has nothing to show.
		recycledViews.addAll(loadedViews);
		loadedViews.clear();
		loadedPositions.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	/** Moves to position at once and lets the views slide into place. */
	private void snapToPosition(int position) {
		// An invalid target (no adapter, before the first or past the last item) becomes the
		// current position, so the views just slide back.
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			position = mCurrentAdapterIndex;
		}
		int width = getWidth();
		// start is where the target view sits now, relative to its rest place, so the jump made by
		// switchTo doesn't show; with width 1080, offset -600 and target current+1, start is 480
		// and that view scrolls from 480 px right of rest to 0.
		int start = offset + (position - mCurrentAdapterIndex) * width;
		if (position != mCurrentAdapterIndex) {
			switchTo(position);
		}
		// A settle already running is cancelled so two runnables don't both drive the offset.
		handler.removeCallbacks(settleRunnable);
		scroller.forceFinished(true);
		// Animates from start to 0 over 400 ms; setOffset(start) applies the first frame before
		// the first poll.
		scroller.startScroll(start, 0, -start, 0, 400);
		setOffset(start);
		handler.post(settleRunnable);
	}

	private void setOffset(int newOffset) {
		int width = getWidth();
		// The indicator gets scroll positions as from a scrolling view, the current index times
		// the width minus the offset, new and old; index 2, width 1000 and offset -300 give 2300.
		int oldh = mCurrentAdapterIndex * width - offset;
		offset = newOffset;
		layoutViews();
		if (mIndicator != null) {
			mIndicator.onScrolled(mCurrentAdapterIndex * width - offset, 0, oldh, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is taken as given whatever its mode, and children are always measured at exactly
		// that width.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// First pass: when the height is not exact, children get an unspecified height with
			// the parent's size as a hint, to find the tallest.
			child.measure(childWidthSpec, heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
					: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Height is the given size when exact, the tallest child capped at the limit for AT_MOST,
		// and the tallest child uncapped otherwise.
		if (heightMode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
		// Second pass: every child is measured again at exactly the final height, so all pages
		// have the same size.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutViews();
	}

	private void layoutViews() {
		int width = getWidth();
		int height = getHeight();
		for (int i = 0; i < loadedViews.size(); i++) {
			View view = loadedViews.get(i);
			// Each loaded view sits one width per position from the current one, shifted by
			// offset; with width 1000 and offset -200 the previous, current and next views start
			// at -1200, -200 and 800.
			int left = (loadedPositions.get(i) - mCurrentAdapterIndex) * width + offset;
			view.layout(left, 0, left + width, height);
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes over the gesture only once the finger has moved further than the touch slop
		// horizontally and further horizontally than vertically, so taps and vertical scrolls
		// still reach the children.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastMotionX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastMotionX = ev.getX();
				if (getParent() != null) {
					// Keeps a scrolling parent from taking the rest of this horizontal gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With nothing to show the event is not consumed, and no velocity tracker is obtained.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			handler.removeCallbacks(settleRunnable);
			downX = lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			int delta = (int) (ev.getX() - lastMotionX);
			lastMotionX = ev.getX();
			setOffset(offset + delta);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Pixels per second; positive means the finger moved right, towards the previous view.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getXVelocity();
			// The tracker is recycled and dropped at each release, and the next event obtains a
			// new one.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			int width = getWidth();
			// A fast rightward fling or a drag more than half a width to the right goes back one
			// position, the mirror case goes forward one, and anything else slides back; with
			// width 1080 at low speed, offset 600 goes back and -500 stays.
			if (velocity > SNAP_VELOCITY || offset > width / 2) {
				snapToPosition(mCurrentAdapterIndex - 1);
			} else if (velocity < -SNAP_VELOCITY || offset < -width / 2) {
				snapToPosition(mCurrentAdapterIndex + 1);
			} else {
				snapToPosition(mCurrentAdapterIndex);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pending ticks and settle frames are dropped so nothing runs on a detached view; autoFlow
		// stays set, so onAttachedToWindow restarts the timer from it.
		handler.removeCallbacks(flowRunnable);
		handler.removeCallbacks(settleRunnable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			handler.removeCallbacks(flowRunnable);
			handler.postDelayed(flowRunnable, timeSpan);
		}
	}
}
