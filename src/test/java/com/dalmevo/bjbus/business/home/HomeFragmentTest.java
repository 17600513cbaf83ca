/*
 * Robolectric test that the home fragment's hot line list derives each row's end stop from the
 * line name in the BLhot reply.
 */
package com.dalmevo.bjbus.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HeldResponses;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	@Rule
	public Backend backend = new Backend();

	private static String lineTo(ListView list, int row) {
		// Builds a row view straight from the adapter and reads its tv_lineto text, with no need
		// for the list to be laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_lineto)).getText().toString();
	}

	/** A hot line's end stop is its fourth dash-separated part when there is one, else its second. */
	@Test
	public void hotLinesShowTheirEndStops() {
		HeldResponses.install();
		// Three names cover the rule: four parts give 国贸, three parts give the second part 中关村,
		// and a single part gives no end stop.
		backend.answer("BLhot", "{'v_llist':[{'goods_id':'1','goods_name':'望京-西直门-快线-国贸'},"
				+ "{'goods_id':'2','goods_name':'天通苑-中关村-快线'},{'goods_id':'3','goods_name':'回龙观'}]}");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final ListView list = (ListView) host.findViewById(R.id.lv_rmxl);
		// The adapter is set only once the reply arrives, so the test waits for it.
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		assertEquals("国贸", lineTo(list, 0));
		assertEquals("中关村", lineTo(list, 1));
		assertEquals("", lineTo(list, 2));
	}
}
