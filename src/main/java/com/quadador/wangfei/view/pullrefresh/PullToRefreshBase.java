/*
 * init stacks a zero-height header above the view from createRefreshableView. That method runs
 * inside this constructor, so a subclass's own field initializers run after it and could overwrite
 * what it set. Interception takes over a downward drag only at the top, and onTouchEvent grows the
 * header by half the finger's travel; releasing at full header height calls startRefreshing.
 * mPullRefreshing and mPullLoading gate the two paths, and only the complete methods clear them,
 * so callers must call onPullDownRefreshComplete and onPullUpRefreshComplete when their work ends.
 */
package com.quadador.wangfei.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

/**
 * A scrolling view (the refreshable view) under a header that a pull downwards opens: pulled far
 * enough and let go, the header says it is refreshing and the OnRefreshListener's
 * onPullDownToRefresh runs until onPullDownRefreshComplete. Subclasses say when their view is at
 * its top (ready for a pull down) and may load more at its end (onPullUpToRefresh).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private LinearLayout mHeader;
	private TextView mHeaderText;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mHasMoreData = true;
	private float mDownY;
	private float mLastY;
	private boolean mBeingPulled = false;
	private int mTouchSlop;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This is 60 dp in pixels; at density 3 it gives 180. It is both the header's open height
		// while refreshing and the pull needed to trigger a refresh.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderText = new TextView(context);
		mHeaderText.setText(R.string.pull_to_refresh_header_hint_normal);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeader.addView(mHeaderText);
		mHeader.addView(mHeaderTime);
		// Zero height keeps the header invisible until a pull or a refresh gives it room.
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 lets the refreshable view take all the space the header
		// leaves.
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Makes the view that scrolls under the header. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True while the refreshable view shows its top. */
	protected abstract boolean isReadyForPullDown();

	/** True while the refreshable view shows its end. */
	protected abstract boolean isReadyForPullUp();

	/** Shows or hides whatever says that more is being loaded. */
	protected abstract void showLoadingMore(boolean loading, boolean hasMoreData, boolean enabled);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderTime.setText(label);
	}

	/** Lets the end of the list load more by itself. */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		// The loading state is pushed at once, so enabling or disabling shows immediately.
		showLoadingMore(mPullLoading, mHasMoreData, mScrollLoadEnabled);
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	/** With no more data, reaching the end loads nothing and says so. */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// The footer updates at once, even if no load is running.
		showLoadingMore(mPullLoading, mHasMoreData, mScrollLoadEnabled);
	}

	public boolean isPullRefreshing() {
		return mPullRefreshing;
	}

	public boolean isPullLoading() {
		return mPullLoading;
	}

	/** Starts a refresh as if pulled down, after delayMillis. */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		// The refresh runs later on the UI thread through the view's message queue. A refresh
		// already running makes it do nothing.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	private void startRefreshing() {
		// This guard keeps to one refresh at a time, so the listener is not called twice.
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderText.setText(R.string.pull_to_refresh_header_hint_loading);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	public void onPullDownRefreshComplete() {
		mPullRefreshing = false;
		// This closes the header and clears the flag, which allows new pulls and load-more again.
		setHeaderHeight(0);
		mHeaderText.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	/** Called by a subclass when its end is reached. */
	protected void startLoading() {
		// Load-more is refused while a load or refresh is running, while scroll loading is
		// disabled, or when there is no more data.
		if (mPullLoading || mPullRefreshing || !mScrollLoadEnabled || !mHasMoreData) {
			return;
		}
		mPullLoading = true;
		showLoadingMore(true, mHasMoreData, mScrollLoadEnabled);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	public void onPullUpRefreshComplete() {
		mPullLoading = false;
		showLoadingMore(false, mHasMoreData, mScrollLoadEnabled);
	}

	private void setHeaderHeight(int height) {
		LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
		// Negative heights, from dragging back above the starting point, clamp to 0.
		params.height = Math.max(0, height);
		mHeader.setLayoutParams(params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pull distance is measured from this down position for the whole gesture.
			mDownY = mLastY = ev.getY();
			mBeingPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The gesture is claimed only after moving down more than the touch slop, at the top,
			// with no refresh running; otherwise the child scrolls normally. Returning true routes
			// the rest of the gesture to onTouchEvent.
			if (!mPullRefreshing && ev.getY() - mDownY > mTouchSlop && isReadyForPullDown()) {
				mBeingPulled = true;
				mLastY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that were not taken over as a pull are not consumed here.
		if (!mBeingPulled) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Halving the travel adds resistance. A finger 400 px down gives a 200 px header,
			// which at density 3 passes the 180 threshold.
			int pulled = (int) ((ev.getY() - mDownY) / 2);
			setHeaderHeight(pulled);
			mHeaderText.setText(pulled >= mHeaderHeight ? R.string.pull_to_refresh_header_hint_ready
					: R.string.pull_to_refresh_header_hint_normal);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingPulled = false;
			// Only a lift can start a refresh; a cancelled pull, or one short of full height,
			// collapses the header.
			if (mHeader.getLayoutParams().height >= mHeaderHeight && ev.getAction() == MotionEvent.ACTION_UP) {
				startRefreshing();
			} else {
				setHeaderHeight(0);
				mHeaderText.setText(R.string.pull_to_refresh_header_hint_normal);
			}
			return true;
		}
		return true;
	}
}
