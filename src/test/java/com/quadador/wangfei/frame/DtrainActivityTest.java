/*
 * Drives the dynamic-bus tab inside FrameActivity with a user already set and fixed replies for
 * the operating areas and times. The first test picks a start station, time, luggage, seats and an
 * end address, then books through the price window, first as a normal trip and then as a chartered
 * one. Other tests open a listed request's bus position on the map, and swap the start and end
 * fields when no stations are known. The last checks that a poll answered after leaving the tab
 * schedules no further poll. Three shared steps support them: openTab waits until the tab shows
 * the first area, complete confirms the newest picker popup, and book runs the price window and
 * hands its result back.
 */
package com.quadador.wangfei.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.dialog.PricePopWindow;
import com.quadador.wangfei.product.dynamic.AddressActivity;
import com.quadador.wangfei.product.dynamic.BespeakActivity;
import com.quadador.wangfei.product.dynamic.DynamicActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class DtrainActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void user() {
		// The user map is filled before any activity is built, so the tab starts with this user
		// and phone.
		BjbusApplication.getUsermap().put("v_uid", "u1");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
		// One area, 回龙观, plus times for two days (今天 8:30 and 明天 8:00). answer returns the
		// Backend, so replies can be chained.
		backend.answer("v_operationarea", "{'v_status':'00','v_data':[{'id':'3','name':'回龙观','location':'116.3,40.07'}]}")
				.answer("v_operationtime", "{'v_status':'00','v_data':{'time':[{'今天':[{'8':['30']}]},{'明天':[{'8':['00']}]}],'things':'2','people':'4'}}");
	}

	private FrameActivity openTab() {
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		// Clicking search_layout brings up the tab whose start field is checked next.
		frame.findViewById(R.id.search_layout).performClick();
		// et_swhere can be absent until the tab is shown, hence the null check before reading it;
		// 回龙观 is the first area's name.
		assertTrue(Backend.waitFor(() -> frame.findViewById(R.id.et_swhere) != null
				&& "回龙观".equals(((TextView) frame.findViewById(R.id.et_swhere)).getText().toString())));
		assertTrue(backend.waitForRequest("v_operationtime"));
		return frame;
	}

	private static void complete() {
		// Confirms whichever picker popup was shown last.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.cityr_complete).performClick();
	}

	/** Opens the price window with button, books at the quoted 10 and waits for the screen the booking starts. */
	private static PricePopWindow book(FrameActivity frame, int button) {
		frame.findViewById(button).performClick();
		// The button starts the price window for a result.
		ShadowActivity.IntentForResult pick = shadowOf(frame).getNextStartedActivityForResult();
		assertEquals(PricePopWindow.class.getName(), pick.intent.getComponent().getClassName());
		PricePopWindow price = Robolectric.buildActivity(PricePopWindow.class, pick.intent).setup().get();
		TextView pay = (TextView) price.findViewById(R.id.tv_price);
		// The amount reads 10 once the quote from v_dynamicorder, price 10, is in.
		assertTrue(Backend.waitFor(() -> "支付金额：10".equals(pay.getText().toString())));
		price.findViewById(R.id.tv_book).performClick();
		// getNextStartedActivity removes what it returns, so this loop empties the queue and only
		// the activities started after the result remain.
		while (shadowOf(frame).getNextStartedActivity() != null) {
			// the pickers' and the price window's intents
		}
		// Code 101 hands the price window's result intent to the frame.
		shadowOf(frame).receiveResult(pick.intent, 101, shadowOf(price).getResultIntent());
		// Waits for the screen that the frame opens after the booking result.
		assertTrue(Backend.waitFor(() -> shadowOf(frame).peekNextStartedActivity() != null));
		return price;
	}

	@Test
	public void requestIsPricedAndOrdered() {
		// The one v_dynamicorder reply gives the quoted price 10 and the order id 66.
		backend.answer("v_dynamicreq", "{'v_status':'00','v_data':[]}")
				.answer("v_nrstation", "{'v_status':'00','v_data':[{'name':'西二旗','location':'116.31,40.05'}]}")
				.answer("v_rebatelist", "{'v_status':'00','v_data':[]}")
				.answer("v_dynamicorder", "{'v_status':'00','v_data':{'price':'10','prime':'12','pricetips':'',"
						+ "'hiddentips':'','ihave':'0','id':'66'}}");
		FrameActivity frame = openTab();
		frame.findViewById(R.id.et_swhere).performClick();
		complete(); // station
		TextView time = (TextView) frame.findViewById(R.id.starttime);
		// The time picker is recognised by its id_district view, so the test waits for it before
		// confirming.
		assertTrue(Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.id_district) != null));
		complete(); // time, then luggage and seats follow
		// The first day's first hour and minute, 今天 with 8 and 30, give 今天 8:30.
		assertEquals("今天 8:30", time.getText().toString());
		// Confirming the luggage and seat pickers unchanged keeps their first choices.
		complete();
		assertEquals("无超限行李", ((TextView) frame.findViewById(R.id.et_things)).getText().toString());
		complete();
		assertEquals("1人", ((TextView) frame.findViewById(R.id.startnum)).getText().toString());

		frame.findViewById(R.id.et_ewhere).performClick();
		// The end field opens AddressActivity for a result instead of a popup.
		ShadowActivity.IntentForResult pick = shadowOf(frame).getNextStartedActivityForResult();
		assertEquals(AddressActivity.class.getName(), pick.intent.getComponent().getClassName());
		AddressActivity address = Robolectric.buildActivity(AddressActivity.class, pick.intent).setup().get();
		((EditText) address.findViewById(R.id.et_keyword)).setText("西二");
		ListView hints = (ListView) address.findViewById(R.id.lv_mline);
		// The hint list fills from the v_nrstation reply; row 0 is 西二旗.
		assertTrue(Backend.waitFor(() -> hints.getAdapter() != null));
		hints.performItemClick(null, 0, 0);
		// Result code 20 hands the picked station back and fills the end field.
		shadowOf(frame).receiveResult(pick.intent, 20, shadowOf(address).getResultIntent());
		assertEquals("西二旗", ((TextView) frame.findViewById(R.id.et_ewhere)).getText().toString());

		book(frame, R.id.bt_cxwhere);
		// the booking, not the price window's quotes nor the tab's repeated query
		assertEquals("0", backend.sent("v_dynamicorder", "v_status", "v_state"));
		// v_sgps carries 116.31,40.05, the location of the picked 西二旗 hint.
		assertEquals("116.31,40.05", backend.sent("v_dynamicorder", "v_sgps", "v_state"));
		Intent wait = shadowOf(frame).getNextStartedActivity();
		assertEquals(BespeakActivity.class.getName(), wait.getComponent().getClassName());
		// The waiting screen gets the booked order's id, 66 from the reply.
		assertEquals("66", wait.getStringExtra("id"));

		PricePopWindow chartered = book(frame, R.id.bt_chartered); // 包车: the same route, booked as type 2
		// The chartered window shows the same route as start→end, taken from the two fields.
		assertEquals("回龙观→西二旗", ((TextView) chartered.findViewById(R.id.tv_where)).getText().toString());
		// v_type 2 marks the chartered booking.
		assertEquals("2", backend.sent("v_dynamicorder", "v_type", "v_state"));
	}

	@Test
	public void requestListOpensBusPosition() {
		// The one request row has id 66 but area_id 3, which separates the two values in the
		// checks below.
		backend.answer("v_dynamicreq", "{'v_status':'00','v_data':[{'id':'66','tp_status':'已派车','start_station':'回龙观',"
				+ "'end_station':'西二旗','tp_tips':'t','tp_state':'4','isfc':'0','stime':'8:00','area_id':'3',"
				+ "'order_id':'9','posn':'p','ptel':'1'}]}")
				.answer("v_busgps", "{'v_status':'00','v_data':[{'latitude':'40.06','longitude':'116.3'}]}");
		FrameActivity frame = openTab();
		ListView lv = (ListView) frame.findViewById(R.id.lv_line);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null));
		android.view.View row = lv.getAdapter().getView(0, null, lv);
		// The row shows start_station after its label.
		assertEquals("上车站：回龙观", ((TextView) row.findViewById(R.id.tv_swhere)).getText().toString());
		row.findViewById(R.id.iv_start).performClick();
		Intent next = shadowOf(frame).getNextStartedActivity();
		// The id extra is the row's area_id, 3, not its id 66.
		assertEquals("3", next.getStringExtra("id"));
		DynamicActivity bus = Robolectric.buildActivity(DynamicActivity.class, next).setup().get();
		MapView mv = (MapView) bus.findViewById(R.id.map);
		// A marker appears once the single GPS point from v_busgps is drawn.
		assertTrue(Backend.waitFor(() -> !mv.getMap().getMapScreenMarkers().isEmpty()));
		// The bus position is asked for with v_id 3, the area id passed on.
		assertEquals("3", backend.sent("v_busgps", "v_id"));
	}

	@Test
	public void swapWithoutStationsSwapsTheFields() {
		// Replaces the area reply from user() with an empty list, so no station is known.
		backend.answer("v_operationarea", "{'v_status':'00','v_data':[]}");
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		frame.findViewById(R.id.search_layout).performClick();
		assertTrue(backend.waitForRequest("v_operationarea"));
		// Settling after the area request lets the empty reply be handled before the fields are
		// used.
		Backend.settle();
		TextView start = (TextView) frame.findViewById(R.id.et_swhere);
		TextView end = (TextView) frame.findViewById(R.id.et_ewhere);
		end.setText("西二旗");
		// With no stations, exchange swaps the two texts: 西二旗 moves to start, and a second press
		// moves it back to end.
		frame.findViewById(R.id.exchange).performClick();
		assertEquals("西二旗", start.getText().toString());
		frame.findViewById(R.id.exchange).performClick();
		assertEquals("西二旗", end.getText().toString());
	}

	@Test
	public void aPollAnsweredAfterLeavingTheTabSchedulesNoOther() {
		backend.answer("v_dynamicreq", "{'v_status':'00','v_data':[]}");
		FrameActivity frame = openTab();
		// The first poll must have gone out before the tab is left.
		assertTrue(backend.waitForRequest("v_dynamicreq"));
		// The tab is the fragment in R.id.content; keeping it lets the test call it after leaving.
		DtrainActivity tab = (DtrainActivity) frame.getSupportFragmentManager().findFragmentById(R.id.content);
		// Clicking main_layout moves the frame away from the tab.
		frame.findViewById(R.id.main_layout).performClick();
		Backend.settle();
		tab.checkSpeak(); // a poll still on its way when the tab was left
		Backend.settle();
		// The count after the late poll is the baseline, and no request may follow it.
		int asked = backend.server().requests("v_dynamicreq").size();
		// Advancing the main looper by 11 seconds runs any follow-up poll scheduled within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Backend.settle();
		assertEquals(asked, backend.server().requests("v_dynamicreq").size());
	}
}
