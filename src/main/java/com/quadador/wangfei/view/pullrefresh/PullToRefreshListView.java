/*
 * Supplies the ListView for the base class and registers itself as that list's scroll listener.
 * The base calls isReadyForPullDown during touch interception. Scrolling that comes to rest at the
 * end calls startLoading, which checks the base's flags. The footer is a single TextView added
 * before any adapter and changed only through showLoadingMore.
 */
package com.quadador.wangfei.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

/**
 * Pull-to-refresh around a ListView. With scroll loading enabled, a footer row says whether more
 * is loading or there is no more, and scrolling to the last row loads more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	private TextView mFooter;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		mFooter = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		mFooter.setPadding(padding, padding, padding, padding);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setVisibility(View.GONE);
		// The footer is added as not selectable, so taps on it do not act as item clicks.
		listView.addFooterView(mFooter, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = mRefreshableView;
		Adapter adapter = list.getAdapter();
		// With no adapter, no data or no laid-out rows, a pull is always allowed.
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		// The list counts as at its top only if position 0 is first and its top is not above the
		// padding; a partly scrolled first row blocks the pull.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = mRefreshableView;
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return false;
		}
		// This is true once the last adapter position is on screen.
		return list.getLastVisiblePosition() >= adapter.getCount() - 1;
	}

	@Override
	protected void showLoadingMore(boolean loading, boolean hasMoreData, boolean enabled) {
		// Guards against calls made before createRefreshableView has built the footer.
		if (mFooter == null) {
			return;
		}
		// The footer shows only when scroll loading is enabled and the list is either loading or
		// out of data; enabled, idle, with more data means hidden.
		mFooter.setVisibility(enabled && (loading || !hasMoreData) ? View.VISIBLE : View.GONE);
		mFooter.setText(!hasMoreData ? R.string.pull_to_refresh_no_more_data : R.string.pull_to_refresh_header_hint_loading);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This checks only when scrolling settles, so a fling to the end starts one load; repeated
		// calls are refused while loading.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
