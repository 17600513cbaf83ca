/*
 * Checks that NoScrollListView, placed inside a ScrollView, lays out every row instead of only a
 * screen's worth. Thirty rows are added and the main looper is idled so layout runs. The test then
 * expects thirty children, a height of at least thirty rows, and a list taller than the scroll
 * view.
 */
package com.quadador.wangfei.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoScrollListViewTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void insideAScrollViewItShowsAllItsRows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			rows.add("passenger " + i);
		}
		ScrollView scroll = new ScrollView(activity);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		NoScrollListView list = new NoScrollListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		content.addView(list);
		scroll.addView(content);
		activity.setContentView(scroll);
		// Runs the layout pass that setContentView schedules; without it the list has neither
		// children nor height.
		shadowOf(Looper.getMainLooper()).idle();

		// 30 children and a last visible position of 29 show that every row was bound, not only
		// those fitting the screen.
		assertEquals(30, list.getChildCount());
		assertEquals(29, list.getLastVisiblePosition());
		assertTrue(list.getHeight() >= 30 * list.getChildAt(0).getHeight());
		// The list is taller than the scroll view, so the outer view is the one that scrolls.
		assertTrue(list.getHeight() > scroll.getHeight());
	}
}
