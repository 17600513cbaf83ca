/*
 * Checks the order list. On open it loads tabs from v_tickettype and orders from v_dzorder with
 * type "0". Picking a tab built from the tab reply reloads the list with that tab's type, and
 * tapping a row opens the matching info screen.
 */
package com.quadador.wangfei.user.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void logIn() {
		// The user map is shared across tests, so it is cleared first to keep leftover entries out
		// of the requests.
		BjbusApplication.getUsermap().clear();
		BjbusApplication.getUsermap().put("v_uid", "u1");
		BjbusApplication.getUsermap().put("v_tel", "13900000000");
	}

	@Test
	public void tabsListOrdersAndAnOrderOpensItsInfo() {
		backend.answer("v_tickettype", "{\"v_status\":\"00\",\"v_data\":[{\"name\":\"快速直达\",\"type\":\"2\"}]}");
		backend.answer("v_dzorder", "{\"v_status\":\"00\",\"v_data\":[{\"oid\":\"o7\",\"ctype\":\"2\",\"osn\":\"SN7\","
				+ "\"price\":\"20.00\",\"atime\":\"2026-12-01\",\"status\":\"已支付\",\"cname\":\"快速直达专线\"}]}");
		final OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class, new Intent()).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		// Waits for exactly one row, because the tab load and the order load both finish
		// asynchronously.
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		assertEquals("0", backend.sent("v_dzorder", "v_type"));

		// The tab strip is the scroll view's first child. Index 1 holds the tab built from the
		// single v_tickettype entry.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.horizontal_scrollview)).getChildAt(0);
		assertEquals("快速直达", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertEquals("快速直达", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		// The same v_dzorder answer serves the reload, so only the sent v_type changes, from "0"
		// to "2".
		assertTrue(Backend.waitFor(() -> "2".equals(backend.sent("v_dzorder", "v_type"))));

		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("SN7", ((TextView) row.findViewById(R.id.et_osn)).getText().toString());
		// A row with ctype "2" opens DirectOinfoActivity and passes its oid as "id".
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DirectOinfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("o7", next.getStringExtra("id"));
	}
}
