/*
 * Robolectric tests check that a line row puts the first station (name1) in tv_linefrom and the
 * second (name2) in tv_lineto. One test hosts SearchMainFragment in a bare FragmentActivity and
 * reads a row once its list has an adapter, with the data coming through the Backend rule. The
 * other builds a MyAdapter over two hand-made maps and feeds the first row's view back in as the
 * recycled view for the second position.
 */
package com.dalmevo.bjbus.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.search.SearchMainFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** Line rows (name1 to name2) show their stations. */
@RunWith(RobolectricTestRunner.class)
public class LineRowsTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Reads the shown text of a TextView inside a row; if the id names a view of another kind, the
	 * cast throws ClassCastException.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void searchMainListShowsEachLinesStations() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SearchMainFragment()).commit();
		// Runs the committed transaction now so the fragment's views exist before findViewById;
		// without it the lookup could return null.
		host.getSupportFragmentManager().executePendingTransactions();
		final ListView list = (ListView) host.findViewById(R.id.huodong_listview);
		// The adapter is only set once the list data has arrived, so the test waits for it and
		// fails if waitFor reports false.
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		// Position 1 is the second row, not the first.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("中关村2", text(row, R.id.tv_linefrom));
		assertEquals("苏州街2", text(row, R.id.tv_lineto));
	}

	@Test
	public void openLineRowsShowTheirStationsAndRecycledRowsTheirOwn() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String[] line : new String[][] {{"望京", "国贸"}, {"天通苑", "西直门"}}) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name1", line[0]);
			map.put("name2", line[1]);
			rows.add(map);
		}
		MyAdapter adapter = new MyAdapter(rows, RuntimeEnvironment.getApplication());
		// A null convertView makes the adapter inflate a new row; a null parent is passed because
		// no list hosts it.
		View row = adapter.getView(0, null, null);
		assertEquals("望京", text(row, R.id.tv_linefrom));
		assertEquals("国贸", text(row, R.id.tv_lineto));
		// Passing row 0's view back as convertView for position 1 checks that both text views are
		// set again, so the recycled row shows 天通苑 and 西直门 rather than 望京 and 国贸.
		row = adapter.getView(1, row, null);
		assertEquals("天通苑", text(row, R.id.tv_linefrom));
		assertEquals("西直门", text(row, R.id.tv_lineto));
	}
}
