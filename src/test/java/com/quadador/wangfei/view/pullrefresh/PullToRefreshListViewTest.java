/*
 * A Robolectric test for PullToRefreshListView with a five-row adapter. Synthetic drags check that
 * a short pull does nothing and a long one calls onPullDownToRefresh. They also check that no
 * second call comes while refreshing until onPullDownRefreshComplete. With scroll loading on, an
 * upward drag calls onPullUpToRefresh until setHasMoreData(false).
 */
package com.quadador.wangfei.view.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	@Rule
	public Backend backend = new Backend();

	/** A finger moves from y 10 to y to (a pull down) or, with a negative to, from 10 - to to 10. */
	private static void pull(PullToRefreshListView view, int to) {
		// For to = 250 the finger starts at 10, moves twelve times by 20 to 250 and lifts at 260.
		// For to = -150 it starts at 160, moves seven times to 20 and lifts at 10.
		int from = to > 0 ? 10 : 10 - to;
		int step = to > 0 ? 20 : -20;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		// Moves come 20 px and 20 ms apart, so the view sees a continuous drag rather than a jump.
		for (int i = 1; i * 20 <= Math.abs(to); i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, from + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, from + to, 0));
	}

	@Test
	public void aLongPullDownRefreshesAndReachingTheEndLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView view = new PullToRefreshListView(activity);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			rows.add("post " + i);
		}
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		final List<String> calls = new ArrayList<String>();
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		activity.setContentView(view);
		// Idling runs layout so the header and list have sizes before the drags.
		shadowOf(Looper.getMainLooper()).idle();

		// 70 px does not start a refresh, while 250 px does.
		pull(view, 70);
		assertEquals("[]", calls.toString());
		pull(view, 250);
		assertEquals("[down]", calls.toString());
		assertTrue(view.isPullRefreshing());
		// While refreshing, another long pull starts nothing; onPullDownRefreshComplete clears the
		// state so the next pull counts again.
		pull(view, 250);
		assertEquals("[down]", calls.toString());
		view.onPullDownRefreshComplete();
		assertFalse(view.isPullRefreshing());
		pull(view, 250);
		assertEquals("[down, down]", calls.toString());
		view.onPullDownRefreshComplete();

		// as ForumActivity: the end of the list loads more until there is no more
		view.setScrollLoadEnabled(true);
		pull(view, -150);
		assertEquals("[down, down, up]", calls.toString());
		assertTrue(view.isPullLoading());
		view.onPullUpRefreshComplete();
		// With no more data, the next upward drag at the end calls nothing.
		view.setHasMoreData(false);
		pull(view, -150);
		assertEquals("[down, down, up]", calls.toString());
	}
}
