package com.dalmevo.bjbus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HeldResponses;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class BusLinesTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void openLinesListShowsTheLinesAndOpensOne() {
		HeldResponses.install();
		backend.answer("BLine", "{\"v_llist\":[{\"bgoodsId\":\"7\",\"bsn\":\"K1\",\"bsloop\":\"天通苑\",\"beloop\":\"国贸\",\"price\":\"12\"},"
				+ "{\"bgoodsId\":\"8\",\"bsn\":\"K2\",\"bsloop\":\"回龙观\",\"beloop\":\"中关村\",\"price\":\"10\"}]}");
		backend.answer("BQstate", "{\"v_llist\":{\"朝阳\":[\"望京\",\"国贸\"]}}");
		// as the old home tab's first line button opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusLines.class).putExtra("index", "1");
		BusLines lines = Robolectric.buildActivity(BusLines.class, intent).setup().get();
		final ListView list = (ListView) lines.findViewById(R.id.tab_listview);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		assertEquals("0", backend.sent("BLine", "v_ltype"));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("回龙观", ((TextView) row.findViewById(R.id.tv_linefrom)).getText().toString());
		assertEquals("中关村", ((TextView) row.findViewById(R.id.tv_lineto)).getText().toString());
		assertEquals("(K2)", ((TextView) row.findViewById(R.id.tv_xlh)).getText().toString());
		assertEquals("￥10", ((TextView) row.findViewById(R.id.imageViewicyd)).getText().toString());

		list.performItemClick(row, 1, 1);
		Intent next = shadowOf(lines).getNextStartedActivity();
		assertEquals(MarkerActivitys.class.getName(), next.getComponent().getClassName());
		assertEquals("8", next.getStringExtra("id"));
		assertEquals("ykxl", next.getStringExtra("type"));
		// the line's page asks for that line
		Robolectric.buildActivity(MarkerActivitys.class, next).setup();
		assertTrue(backend.waitForRequest("v_swinfo"));
		assertEquals("8", backend.sent("v_swinfo", "v_id"));
	}
}
