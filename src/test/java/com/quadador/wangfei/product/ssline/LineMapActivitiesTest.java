/*
 * Checks that line maps draw a line's stations and live buses, and that tapping a station's info
 * bubble opens its picture. A line is reached in three ways: by searching on the line map, from an
 * order id, or from line data passed in the Intent. Six screens with the same bubble behaviour all
 * go through one helper. Markers are found on the AMap MapView by snippet or by latitude, and
 * idling the main looper a few milliseconds starts the bus poll.
 */
package com.quadador.wangfei.product.ssline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.discuss.NearMapActivity;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.frame.ImageShowActivity;
import com.quadador.wangfei.product.business.SWInfoActivity;
import com.quadador.wangfei.product.business.SWShuttleActivityTest;
import com.quadador.wangfei.product.direct.DirectMapActivity;
import com.quadador.wangfei.product.train.TrainActivitiesTest;
import com.quadador.wangfei.product.train.TrainInfoActivity;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class LineMapActivitiesTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Line U1 with a two-point path and one station, 甲站, at latitude 39.9. BUS is a single live
	 * bus at 39.905, so its marker can be told apart from the station's by latitude.
	 */
	static final String LINE = "{'v_status':'00','v_data':{'uuid':'U1','linename':'社区1线',"
			+ "'linelxy':[{'latitude':'39.9','longitude':'116.4'},{'latitude':'39.91','longitude':'116.41'}],"
			+ "'linesxy':[{'name':'甲站','latitude':'39.9','longitude':'116.4','site_img':''}]}}";
	static final String BUS = "{'v_status':'00','v_data':{'v_current_bus_point':[{'v_latitude':'39.905','v_longitude':'116.405'}]}}";

	static boolean hasMarker(MapView mv, String snippet) {
		// Only markers the map reports as on screen are counted; returns true if any of them has
		// the given snippet.
		return mv.getMap().getMapScreenMarkers().stream().anyMatch(m -> snippet.equals(m.getSnippet()));
	}

	/** The line 社区1线 searched and chosen on the line map; its v_showUUIDLine answer is the test's. */
	private SSLineMapActivity searched() {
		backend.answer("v_showSSLine", "{'v_status':'00','v_data':[{'name':'社区1线','uuid':'U1'}]}");
		SSLineMapActivity map = Robolectric.buildActivity(SSLineMapActivity.class).setup().get();
		((EditText) map.findViewById(R.id.tv_value)).setText("社区");
		map.findViewById(R.id.bt_query).performClick();
		assertTrue(Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		lv.performItemClick(null, 0, 0);
		// Choosing the row sends v_showUUIDLine with that row's uuid, so callers must register
		// that answer before calling.
		assertTrue(backend.waitForRequest("v_showUUIDLine"));
		assertEquals("U1", backend.sent("v_showUUIDLine", "v_uuid"));
		return map;
	}

	static Marker markerAt(MapView mv, double lat) {
		return mv.getMap().getMapScreenMarkers().stream()
				.filter(m -> m.getPosition() != null && m.getPosition().latitude == lat).findFirst().orElse(null);
	}

	/** Opens the bubble of the marker at latitude lat and taps it: the screen the tap started. */
	static Intent tapBubble(Activity a, double lat) {
		MapView mv = (MapView) a.findViewById(R.id.map);
		assertTrue(Backend.waitFor(() -> markerAt(mv, lat) != null));
		markerAt(mv, lat).showInfoWindow();
		// The info window is taken to be the MapView's last child, so that is the view clicked. A
		// bubble that starts nothing makes this return null.
		mv.getChildAt(mv.getChildCount() - 1).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void searchedLineIsDrawnWithItsBuses() {
		backend.answer("v_showUUIDLine", LINE).answer("v_realtimelinegps", BUS);
		SSLineMapActivity map = searched();
		MapView mv = (MapView) map.findViewById(R.id.map);
		assertTrue(Backend.waitFor(() -> hasMarker(mv, "甲站")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the bus poll's first run
		assertTrue(backend.waitForRequest("v_realtimelinegps"));
		assertEquals("U1", backend.sent("v_realtimelinegps", "v_uuid"));
	}

	@Test
	public void orderLineRouteIsShown() {
		BjbusApplication.getUsermap().put("v_uid", "u1");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
		backend.answer("v_busline", LINE).answer("v_realtimelinegps", BUS);
		CommunityMapLineActivty route = Robolectric.buildActivity(CommunityMapLineActivty.class,
				new Intent().putExtra("id", "31")).setup().get();
		TextView name = (TextView) route.findViewById(R.id.tv_qzdxx);
		assertTrue(Backend.waitFor(() -> "社区1线".equals(name.getText().toString())));
		assertEquals("31", backend.sent("v_busline", "v_oid"));
		assertTrue(Backend.waitFor(() -> hasMarker((MapView) route.findViewById(R.id.map), "甲站")));
	}

	static Activity open(Class<? extends Activity> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void stationBubblesOpenTheStationPicture() {
		String img = "http://img.example/s.png";
		// Only site_img changes, so the station on every screen now has a picture url.
		String line = LINE.replace("'site_img':''", "'site_img':'" + img + "'");
		backend.answer("v_showUUIDLine", line).answer("v_busline", line).answer("v_nearGPS", line)
				.answer("v_realtimelinegps", BUS).answer("v_follow", "{'v_status':'01'}")
				.answer("v_swinfo", SWShuttleActivityTest.INFO.replace("\"site_img\":\"\"", "\"site_img\":\"" + img + "\""))
				.answer("v_traininfo", TrainActivitiesTest.INFO.replace("'site_img':''", "'site_img':'" + img + "'"));
		BjbusApplication.getUsermap().put("v_uid", "u1");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
		// The direct and near maps take the line itself in the Intent: LINE's v_data plus a name
		// and the first station in qszd.
		HashMap<String, Object> direct = new HashMap<>(JSON.parseObject(line).getJSONObject("v_data"));
		direct.put("name", "社区1线");
		direct.put("qszd", "甲站");
		Intent id = new Intent().putExtra("id", "31");
		Intent withLine = new Intent().putExtra("map", direct);
		Activity[] maps = {searched(), open(SWInfoActivity.class, id), open(TrainInfoActivity.class, id),
				open(DirectMapActivity.class, withLine), open(NearMapActivity.class, withLine), open(CommunityMapLineActivty.class, id)};
		// The latitude of the station bubble to look for on each map, in the same order as maps.
		// 39.9 is LINE's 甲站, and 40.07 is where the SW screen's station is looked for.
		double[] stationLat = {39.9, 40.07, 39.9, 39.9, 39.9, 39.9};
		for (int i = 0; i < maps.length; i++) {
			Intent shown = tapBubble(maps[i], stationLat[i]);
			assertEquals(ImageShowActivity.class.getName(), shown.getComponent().getClassName());
			assertEquals(img, shown.getStringExtra("url"));
		}
		// a live bus on the last map carries no station
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// The bus marker is at 39.905, taken from BUS. Its bubble starts no screen, so the helper
		// returns null.
		assertEquals(null, tapBubble(maps[5], 39.905));
		assertEquals("暂无站点信息", ShadowToast.getTextOfLatestToast());
	}
}
