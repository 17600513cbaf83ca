/*
 * Tests the train screens under Robolectric. Covered are the list opening a line and the
 * timetable, the line page with its stops, details and follow button, an error answer, booking
 * through to payment, and the map screens' station searches. Answers are registered with the
 * Backend rule before each screen is built, because requests go out during setup. Each next screen
 * is built from the Intent the previous one started.
 */
package com.quadador.wangfei.product.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.MapView;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.pay.wxpay.PayActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class TrainActivitiesTest {
	@Rule
	public Backend backend = new Backend();

	public static final String INFO = "{'v_status':'00','v_data':{'id':'7','type':'1','name':'京津城际','price':'30',"
			+ "'oprice':'40','take_time':'35','operation_time':'7:00-9:00','operdate':'','cxdate':'2030-1-2,','num':'3',"
			+ "'uuid':'','xlbz':'','sstation':'北京南','estation':'天津','cposition':'3号口','desc':'<p>d</p>',"
			+ "'linelxy':[{'latitude':'39.9','longitude':'116.4'}],"
			+ "'siteinfo':[{'site':'北京南','jhtime':'7:00','state':'0','site_img':'','coordinate':'116.4,39.9'}]}}";

	static String row(String type, String operdate) {
		return "{'id':'7','type':'" + type + "','name':'京津城际','price':'30','oprice':'','yytime':'7:00',"
				+ "'operdate':'" + operdate + "','station':'北京南,天津','yhxx':''}";
	}

	@Before
	public void user() {
		BjbusApplication.getUsermap().put("v_uid", "u1");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
	}


	@Test
	public void listOpensLineAndTimetable() {
		backend.answer("v_trainlist", "{'v_status':'00','v_data':[{'id':'7','type':'1','name':'京津城际','price':'30',"
				+ "'oprice':'','yytime':'7:00','operdate':'','station':'北京南,天津','yhxx':''}]}");
		TrainListActivity list = Robolectric.buildActivity(TrainListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.line_list);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null));
		// A row tap opens TrainTwoInfoActivity with the row's id, 7.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(TrainTwoInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", next.getStringExtra("id"));

		// a mixed list scrolled a row at a time: the row coming in gets the view of the row gone off
		backend.answer("v_trainlist", "{'v_status':'00','v_data':[" + row("2", "2030-1-2") + "," + row("1", "2030-1-3")
				+ "," + row("1", "") + "," + row("1", "") + "," + row("1", "") + "]}");
		TrainListActivity mixed = Robolectric.buildActivity(TrainListActivity.class).setup().get();
		ListView ml = (ListView) mixed.findViewById(R.id.line_list);
		// Waiting on children rather than on the adapter ensures the list has been laid out before
		// it is scrolled.
		assertTrue(Backend.waitFor(() -> ml.getChildCount() > 0));
		// Scrolling one pixel past the first row's bottom pushes that row fully off, so the two
		// calls move the first visible position from 0 to 1 to 2.
		ml.scrollListBy(ml.getChildAt(0).getBottom() + 1);
		ml.scrollListBy(ml.getChildAt(0).getBottom() + 1);
		assertEquals(2, ml.getFirstVisiblePosition());
		// Every row from position 2 on has an empty operdate, so the last visible row must hide
		// tv_yyrq even if its recycled view last showed a dated row.
		assertEquals(View.GONE, ml.getChildAt(ml.getChildCount() - 1).findViewById(R.id.tv_yyrq).getVisibility());

		list.findViewById(R.id.bt_hcsk).performClick();
		assertEquals(TrainTableActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		backend.answer("v_trtable", "{'v_status':'00','v_data':[{'name':'G1','total_time':'30分','departure_station':'北京南',"
				+ "'arrival_station':'天津','departure_time':'7:00','arrival_time':'7:30'}]}");
		TrainTableActivity table = Robolectric.buildActivity(TrainTableActivity.class).setup().get();
		ListView tl = (ListView) table.findViewById(R.id.line_list);
		assertTrue(Backend.waitFor(() -> tl.getAdapter() != null));
		TextView name = (TextView) tl.getAdapter().getView(0, null, tl).findViewById(R.id.tv_trainname);
		// The timetable name is the train name followed by total_time in brackets.
		assertEquals("G1(30分)", name.getText().toString());
	}

	@Test
	public void lineShowsDetailsAndFollows() {
		backend.answer("v_traininfo", INFO).answer("v_follow", "{'v_status':'00','v_scontent':'已关注'}");
		Intent i = new Intent().putExtra("id", "7");
		TrainTwoInfoActivity info = Robolectric.buildActivity(TrainTwoInfoActivity.class, i).setup().get();
		TextView title = (TextView) info.findViewById(R.id.tv_title);
		assertTrue(Backend.waitFor(() -> "京津城际".equals(title.getText().toString())));
		assertEquals("7", backend.sent("v_traininfo", "v_id"));
		// The offer price shown is the price field (30), not oprice (40).
		assertEquals("优惠价格：30", ((TextView) info.findViewById(R.id.tv_price)).getText().toString());
		// lv_cs gets one row per siteinfo entry.
		assertEquals(1, ((ListView) info.findViewById(R.id.lv_cs)).getAdapter().getCount());

		info.findViewById(R.id.bt_details).performClick();
		// The details button opens a popup, and its detail item starts the detail screen, which
		// shows sstation as the first stop.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.detail).performClick();
		Intent detail = shadowOf(info).getNextStartedActivity();
		assertEquals(TrainDetailActivity.class.getName(), detail.getComponent().getClassName());
		TrainDetailActivity d = Robolectric.buildActivity(TrainDetailActivity.class, detail).setup().get();
		assertEquals("首发站：北京南", ((TextView) d.findViewById(R.id.tv_sloop)).getText().toString());

		TextView follow = (TextView) info.findViewById(R.id.tv_follow);
		follow.performClick();
		// One v_follow was already sent when the page opened, so the click's request is the second
		// one recorded.
		assertTrue(Backend.waitFor(() -> backend.server().requests("v_follow").size() == 2));
		assertEquals("7", backend.sent("v_follow", "v_id"));
	}

	/** A line the server answers without data shows the network message and stays open. */
	@Test
	public void lineWithoutDataShowsTheNetworkMessage() {
		BjbusApplication.getUsermap().put("v_uid", "");
		backend.answer("v_traininfo", "{'v_status':'99','v_scontent':'无此线路'}");
		TrainInfoActivity info = Robolectric.buildActivity(TrainInfoActivity.class, new Intent().putExtra("id", "7")).setup().get();
		// Status 99 shows the generic network message, not the server's v_scontent text.
		assertTrue(Backend.waitFor(() -> "网络不给力啊".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("7", backend.sent("v_traininfo", "v_id"));
		assertTrue(!info.isFinishing());
	}

	@Test
	public void bookingReachesPayment() {
		backend.answer("v_traininfo", INFO).answer("v_follow", "{'v_status':'00'}")
				.answer("v_showtraintime", "{'v_status':'00','v_data':[{'name':'7:00','key':'2'}]}")
				.answer("v_ksii", "{'v_status':'00','v_data':{'unit_price':'30','total_price':'30','ticket_price':'40'}}")
				.answer("v_bjiorder", "{'v_status':'00','v_data':{'price':'30','oid':'9','osn':'S9','paykey':'k'}}");
		TrainTwoInfoActivity info = Robolectric.buildActivity(TrainTwoInfoActivity.class,
				new Intent().putExtra("id", "7")).setup().get();
		TextView title = (TextView) info.findViewById(R.id.tv_title);
		assertTrue(Backend.waitFor(() -> "京津城际".equals(title.getText().toString())));
		info.findViewById(R.id.bt_same).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(TrainIOActivity.class.getName(), next.getComponent().getClassName());

		TrainIOActivity io = Robolectric.buildActivity(TrainIOActivity.class, next).setup().get();
		TextView total = (TextView) io.findViewById(R.id.tv_zj);
		LinearLayout times = (LinearLayout) io.findViewById(R.id.vote_list);
		// The total is total_price shown with two decimal places, and the single v_showtraintime
		// entry gives one time row. Both answers must be in before ordering.
		assertTrue(Backend.waitFor(() -> "￥30.00".equals(total.getText().toString()) && times.getChildCount() == 1));
		((RadioGroup) io.findViewById(R.id.rg_dd_zffs)).check(R.id.wxzf);
		io.findViewById(R.id.bt_order).performClick();
		assertTrue(Backend.waitFor(() -> io.isFinishing()));
		// v_bdate is the first cxdate entry with its trailing comma dropped, and v_tstate is the
		// key of the chosen time, 2.
		assertEquals("2030-1-2", backend.sent("v_bjiorder", "v_bdate"));
		assertEquals("2", backend.sent("v_bjiorder", "v_tstate"));
		Intent pay = shadowOf(io).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("S9", ((HashMap<?, ?>) pay.getSerializableExtra("almap")).get("osn"));
	}

	@Test
	public void mapsQueryAroundTheCentre() {
		backend.answer("v_nearbus", "{'v_status':'00','v_data':[]}")
				.answer("v_nrstation", "{'v_status':'00','v_data':[{'name':'北京南','location':'116.4,39.9'}]}");
		TrainMapActivity map = Robolectric.buildActivity(TrainMapActivity.class).setup().get();
		// The map sends v_nearbus as it opens, before any search.
		assertTrue(backend.waitForRequest("v_nearbus"));
		((TextView) map.findViewById(R.id.input_edittext)).setText("北京");
		map.findViewById(R.id.btn_search).performClick();
		assertTrue(backend.waitForRequest("v_nrstation"));
		MapView mv = (MapView) map.findViewById(R.id.map);
		// The v_nrstation location puts longitude first, and the station marker is found by its
		// name as the snippet.
		assertTrue(Backend.waitFor(() -> mv.getMap().getMapScreenMarkers().stream()
				.anyMatch(m -> "北京南".equals(m.getSnippet()))));

		backend.answer("v_nearStation", "{'v_status':'00','v_data':[{'name':'A站','distance':'80','location':'116.4,39.9'}]}");
		// Four rail points outline the area passed to the change map in the Intent.
		Map<String, Object> area = JSON.parseObject("{'rails':[{'latitude':'39.9','longitude':'116.4'},"
				+ "{'latitude':'39.91','longitude':'116.41'},{'latitude':'39.92','longitude':'116.4'},{'latitude':'39.9','longitude':'116.39'}]}");
		ChangeMapActivity change = Robolectric.buildActivity(ChangeMapActivity.class,
				new Intent().putExtra("map", new HashMap<String, Object>(area))).setup().get();
		ListView lv = (ListView) change.findViewById(R.id.lv_line);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null));
		TextView row = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_station);
		// Each nearby station row shows its name and its distance in metres.
		assertEquals("A站(80米)", row.getText().toString());
	}
}
