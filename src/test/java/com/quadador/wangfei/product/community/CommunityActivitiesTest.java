/*
 * Walks the community line flow from list to info. It then either picks a boarding point on one
 * map and orders through to payment, or picks a drop-off station on another map. openLine is
 * shared by both tests: it queues the list and line replies, clicks the single row, and builds the
 * info screen from the captured intent. Results of picker screens are handed back by hand with
 * receiveResult and code 20, because Robolectric does not deliver them itself. The configuration
 * preference is written just before the order screen opens, which is when that screen reads it.
 */
package com.quadador.wangfei.product.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.pay.wxpay.PayActivity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommunityActivitiesTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Four route points spliced into the v_communityinfo reply. They are single-quoted like every
	 * other reply in this class.
	 */
	static final String RAILS = "'rails':[{'latitude':'39.9','longitude':'116.4'},{'latitude':'39.91','longitude':'116.41'},"
			+ "{'latitude':'39.92','longitude':'116.4'},{'latitude':'39.9','longitude':'116.39'}]";

	@Before
	public void user() {
		BjbusApplication.getUsermap().put("v_uid", "u1");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
	}

	/**
	 * Relies on the user map from user(). It returns only after the title shows the line name, so
	 * later clicks act on a loaded line.
	 */
	private CommunityInfoActivity openLine() {
		backend.answer("v_communitylist", "{'v_status':'00','v_data':[{'id':'5','name':'回龙观社区','price':'2'}]}")
				.answer("v_communityinfo", "{'v_status':'00','v_data':{'id':'5','name':'回龙观社区','price':'2','oprice':'3',"
						+ "'desc':'d'," + RAILS + ",'station':[{'name':'A站','state':'1','latitude':'39.905','longitude':'116.405'}]}}");
		CommunityLActivity list = Robolectric.buildActivity(CommunityLActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_line);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("5", next.getStringExtra("id"));
		CommunityInfoActivity info = Robolectric.buildActivity(CommunityInfoActivity.class, next).setup().get();
		TextView name = (TextView) info.findViewById(R.id.tv_linename);
		assertTrue(Backend.waitFor(() -> "回龙观社区".equals(name.getText().toString())));
		return info;
	}

	@Test
	public void boardingPointFromMapThenOrderReachesPayment() {
		CommunityInfoActivity info = openLine();
		// Both replies are queued before any click: v_nearStation fills the map's nearby list, and
		// v_bjiorder answers the final order.
		backend.answer("v_nearStation", "{'v_status':'00','v_data':[{'name':'B站','distance':'50','location':'116.41,39.91'}]}")
				.answer("v_bjiorder", "{'v_status':'00','v_data':{'price':'2','oid':'3','osn':'C3','paykey':'k'}}");
		info.findViewById(R.id.bt_station).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(CommunityMapActivity.class.getName(), pick.intent.getComponent().getClassName());
		CommunityMapActivity map = Robolectric.buildActivity(CommunityMapActivity.class, pick.intent).setup().get();
		ListView lv = (ListView) map.findViewById(R.id.lv_line);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null));
		// tv_change in the first nearby row is the choose action. It must finish the map with
		// result code 20, which is asserted next.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_change).performClick();
		assertEquals(20, shadowOf(map).getResultCode());
		// Feeding the map's result intent into the info screen is what carries B站 and its location
		// into the order screen's intent.
		shadowOf(info).receiveResult(pick.intent, 20, shadowOf(map).getResultIntent());

		// the configuration WelcomeActivity keeps from v_alloc
		RuntimeEnvironment.getApplication().getSharedPreferences("local", 0).edit()
				.putString("local_string", "{'v_status':'00','v_data':{'communitybz':'提前10分钟到站'}}").commit();
		info.findViewById(R.id.bt_order).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		CommunityIOActivity io = Robolectric.buildActivity(CommunityIOActivity.class, next).setup().get();
		assertEquals("B站", ((TextView) io.findViewById(R.id.tv_where)).getText().toString());
		assertEquals("提前10分钟到站", ((TextView) io.findViewById(R.id.tv_xlbz)).getText().toString());
		((RadioGroup) io.findViewById(R.id.rg_dd_zffs)).check(R.id.wxzf);
		// Clears intents started during setup, so the next started activity read below is the
		// payment screen.
		shadowOf(io).clearNextStartedActivities(); // the map's pick and permission request
		io.findViewById(R.id.bt_order).performClick();
		assertTrue(backend.waitForRequest("v_bjiorder"));
		// v_egps equals the location of the nearby station picked on the map. This shows the pick
		// survives from map to order request.
		assertEquals("116.41,39.91", backend.sent("v_bjiorder", "v_egps"));
		assertTrue(Backend.waitFor(() -> shadowOf(io).peekNextStartedActivity() != null));
		Intent pay = shadowOf(io).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// almap is a HashMap extra carrying the order reply; osn C3 comes from the v_bjiorder
		// reply.
		assertEquals("C3", ((HashMap<?, ?>) pay.getSerializableExtra("almap")).get("osn"));
	}

	@Test
	public void orderScreenPicksStationOnMap() {
		CommunityInfoActivity info = openLine();
		// No boarding point is picked here. The order screen opens with no drop-off, so its first
		// order click is refused with a toast.
		info.findViewById(R.id.bt_order).performClick();
		CommunityIOActivity io = Robolectric.buildActivity(CommunityIOActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		((RadioGroup) io.findViewById(R.id.rg_dd_zffs)).check(R.id.wxzf);
		io.findViewById(R.id.bt_order).performClick();
		assertEquals("请在地图上选择下车地点", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		io.findViewById(R.id.tv_where).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(io).getNextStartedActivityForResult();
		assertEquals(CommunityStationActivity.class.getName(), pick.intent.getComponent().getClassName());
		CommunityStationActivity station = Robolectric.buildActivity(CommunityStationActivity.class, pick.intent).setup().get();
		MapView mv = (MapView) station.findViewById(R.id.map);
		// Idling the main looper lets the station screen add its markers before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The line info lists only A站, so the first marker on screen is that station.
		Marker a = mv.getMap().getMapScreenMarkers().get(0);
		a.showInfoWindow();
		// The set button is found under the map view once the info window is showing. Clicking it
		// returns code 20 with the station.
		mv.findViewById(R.id.set).performClick();
		assertEquals(20, shadowOf(station).getResultCode());
		shadowOf(io).receiveResult(pick.intent, 20, shadowOf(station).getResultIntent());
		assertEquals("A站", ((TextView) io.findViewById(R.id.tv_where)).getText().toString());
	}
}
