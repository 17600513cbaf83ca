/*
 * Checks the auto-flow timer of ViewFlow together with its CircleFlowIndicator inside a bare
 * Activity. The adapter reports Integer.MAX_VALUE items and maps each position modulo three onto
 * the banners, so the flow can keep moving forward without ever reaching an end. Between checks
 * the main looper clock is advanced by exactly one time span. Each step must move the shown banner
 * and the indicator dot on by one, and both must wrap to the first banner after the last.
 */
package com.quadador.wangfei.frame.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class ViewFlowTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Reads the label of the selected view; the cast holds because getView below only ever returns
	 * TextViews.
	 */
	private static String shown(ViewFlow flow) {
		return ((TextView) flow.getSelectedView()).getText().toString();
	}

	@Test
	public void bannerAdvancesByTimerAndItsDotFollows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] banners = { "banner 0", "banner 1", "banner 2" };
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		ViewFlow flow = new ViewFlow(activity);
		CircleFlowIndicator indicator = new CircleFlowIndicator(activity);
		// A width of -1 is MATCH_PARENT, and the height is fixed at 200 pixels so the flow has a
		// size to lay out in.
		layout.addView(flow, new LinearLayout.LayoutParams(-1, 200));
		layout.addView(indicator);
		activity.setContentView(layout);
		// as MainActivity: an endless adapter repeating the banners, started far from position 0
		flow.setAdapter(new BaseAdapter() {
			public int getCount() {
				return Integer.MAX_VALUE;
			}

			public Object getItem(int position) {
				return banners[position % banners.length];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				// A recycled view is reused and relabelled rather than inflated again.
				TextView text = view == null ? new TextView(parent.getContext()) : (TextView) view;
				text.setText(banners[position % banners.length]);
				return text;
			}
		});
		// The side buffer is set to the real banner count, three; the indicator indices checked
		// below run 0, 1, 2 and then back to 0.
		flow.setmSideBuffer(banners.length);
		flow.setFlowIndicator(indicator);
		flow.setTimeSpan(15000);
		// 3 * 1000 = 3000, and 3000 % 3 = 0, so the flow starts on banner 0 while sitting far from
		// both ends of the endless count.
		flow.setSelection(banners.length * 1000);
		flow.startAutoFlowTimer();
		// idle() runs pending work without moving the clock, so the timer has not fired yet and
		// position 3000 is still shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("banner 0", shown(flow));
		assertEquals(0, indicator.getCurrentIndex());

		// One span of 15000 ms fires the timer once: position 3001, and 3001 % 3 = 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
		assertEquals("banner 1", shown(flow));
		assertEquals(1, indicator.getCurrentIndex());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
		assertEquals("banner 2", shown(flow));
		assertEquals(2, indicator.getCurrentIndex());

		// past the last banner the dots start again at the first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
		// Position 3003 gives 3003 % 3 = 0, the first banner again.
		assertEquals("banner 0", shown(flow));
		assertEquals(0, indicator.getCurrentIndex());
	}
}
