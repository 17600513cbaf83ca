/*
 * Follows garden line booking across three screens. It picks a line, picks a boarding station on a
 * map found by keyword, then picks a day and time slot, and each result is fed back into
 * GardenLineActivity by hand. All replies are queued up front except the time slots, which share
 * the v_gardencalc name with the day list. The calc activity is therefore only created at first.
 * The test polls until its first v_gardencalc request appears and swaps the reply before starting
 * it, so the slot query gets slot data.
 */
package com.quadador.wangfei.product.garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class GardenActivitiesTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void user() {
		BjbusApplication.getUsermap().put("v_uid", "u1");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
	}

	@Test
	public void lineStationThenDayAndTime() throws Exception {
		backend.answer("v_gardenline", "{'v_status':'00','v_data':[{'id':'8','name':'世园会1线'}]}")
				.answer("v_nrstation", "{'v_status':'00','v_data':[{'name':'回龙观','location':'116.3,40.07'}]}")
				.answer("v_gardenprice", "{'v_status':'00','v_data':{'status':'1'}}")
				.answer("v_nearStation", "{'v_status':'00','v_data':[{'name':'回龙观站','distance':'60','location':'116.31,40.07','linename':'1线'}]}")
				.answer("v_gardencalc", "{'v_status':'00','v_data':'2030-1-2,'}");
		GardenLineActivity lines = Robolectric.buildActivity(GardenLineActivity.class).setup().get();
		ListView lv = (ListView) lines.findViewById(R.id.lv_line);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// Tapping the line starts the map screen for a result, carrying line id 8.
		ShadowActivity.IntentForResult pick = shadowOf(lines).getNextStartedActivityForResult();
		assertEquals("8", pick.intent.getStringExtra("id"));

		GardenMapActivity map = Robolectric.buildActivity(GardenMapActivity.class, pick.intent).setup().get();
		((EditText) map.findViewById(R.id.et_keyword)).setText("回龙");
		// Typing 回龙 into the keyword box fills this suggestion list from the v_nrstation reply.
		ListView hints = (ListView) map.findViewById(R.id.lv_mline);
		assertTrue(Backend.waitFor(() -> hints.getAdapter() != null));
		// A null view is enough for the suggestion click, which takes the row at position 0.
		hints.performItemClick(null, 0, 0);
		ListView near = (ListView) map.findViewById(R.id.lv_line);
		assertTrue(Backend.waitFor(() -> near.getAdapter() != null));
		// v_point equals the chosen suggestion's location, so the price check used the picked
		// place.
		assertEquals("116.3,40.07", backend.sent("v_gardenprice", "v_point"));
		near.getAdapter().getView(0, null, near).findViewById(R.id.tv_change).performClick();
		assertEquals(20, shadowOf(map).getResultCode());
		shadowOf(lines).receiveResult(pick.intent, 20, shadowOf(map).getResultIntent());
		// The station display joins the nearby station name and its linename with a space.
		assertEquals("回龙观站 1线", ((TextView) lines.findViewById(R.id.tv_where)).getText().toString());

		pick = shadowOf(lines).getNextStartedActivityForResult();
		// both day list and time slots are v_gardencalc: the slots' answer replaces the days' once asked
		ActivityController<GardenCalcActivity> c = Robolectric.buildActivity(GardenCalcActivity.class, pick.intent).create();
		// The station result makes the line screen open the day picker. This loop polls up to 500
		// times at 10 ms, about 5 s, for the day-list request made during create. If the slot
		// reply were queued sooner, it would answer the day list.
		for (int i = 0; i < 500 && backend.server().requests("v_gardencalc").isEmpty(); i++) {
			Thread.sleep(10);
		}
		backend.answer("v_gardencalc", "{'v_status':'00','v_data':{'type':'1','morn':[{'8':['30']}],'after':[{'17':['00']}]}}");
		GardenCalcActivity calc = c.start().resume().visible().get();
		// The wait ends once the slot reply is applied, which leaves rb_after disabled.
		assertTrue(Backend.waitFor(() -> !calc.findViewById(R.id.rb_after).isEnabled()));
		// v_date is 2030-1-2, the only day in the list reply, since the trailing comma adds no
		// further date.
		assertEquals("2030-1-2", backend.sent("v_gardencalc", "v_date"));
		calc.findViewById(R.id.rb_morn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.cityr_complete).performClick();
		// 8:30 joins hour key 8 and minute 30 from the morn slots, chosen in the popup.
		assertEquals("8:30", ((TextView) calc.findViewById(R.id.starttime)).getText().toString());
		calc.findViewById(R.id.bt_order).performClick();
		// The day picker returns code 21, where the station map returned 20.
		assertEquals(21, shadowOf(calc).getResultCode());
		shadowOf(lines).receiveResult(pick.intent, 21, shadowOf(calc).getResultIntent());
		// Day and time are joined with a space and end with a dash that has no end time after it.
		assertEquals("2030-1-2 8:30-", ((TextView) lines.findViewById(R.id.tv_date)).getText().toString());
	}
}
