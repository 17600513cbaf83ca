/*
 * Covers the direct bus screens with the user signed out: list to line, line info with arrival
 * marks per station, and the map with live bus positions. Replies are registered before each
 * activity is built. The line screen's arrival query runs off the main looper, so the test
 * advances the looper clock before waiting for the request. A station click asks for arrivals
 * again with that station's sequence. The details popup leads to the map, which sends the line
 * uuid from v_zdinfo and places markers at the returned bus points.
 */
package com.quadador.wangfei.product.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** Direct bus: list, line with arrivals, map with live buses. */
@RunWith(RobolectricTestRunner.class)
public class DirectInfoActivityTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Empty uid and tel: every screen here must load without a signed-in user.
	 */
	@Before
	public void signedOut() {
		BjbusApplication.getUsermap().put("v_uid", "");
		BjbusApplication.getUsermap().put("v_tel", "");
	}

	/**
	 * Builds a real row view for performItemClick and passes the position as the id as well.
	 */
	private static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void listOpensALine() {
		backend.answer("v_zdlist", "{\"v_status\":\"00\",\"v_data\":[{\"id\":\"7\",\"name\":\"直达1\",\"sarea\":\"望京\",\"earea\":\"西直门\",\"stime\":\"7-9\",\"price\":\"10\"}]}");
		DirectlistActivity a = Robolectric.buildActivity(DirectlistActivity.class).setup().get();
		final AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.lv_line);
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		}));
		click(list, 0);
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(DirectInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("7", info.getStringExtra("bid"));
	}

	@Test
	public void lineShowsArrivalsAndOpensItsMap() {
		backend.answer("v_zdinfo", "{\"v_status\":\"00\",\"v_data\":{\"id\":\"7\",\"name\":\"直达1\",\"sarea\":\"望京\",\"earea\":\"西直门\","
				+ "\"stime\":\"7-9\",\"iprice\":\"8\",\"ttime\":\"40\",\"price\":\"10\",\"xlbz\":\"\",\"issale\":\"0\",\"pricing\":\"1\","
				+ "\"uuid\":\"u7\",\"qszd\":\"望京-西直门\",\"linelxy\":[{\"latitude\":\"39.99\",\"longitude\":\"116.47\"}],"
				+ "\"linesxy\":[{\"name\":\"0\",\"latitude\":\"39.99\",\"longitude\":\"116.47\",\"site_img\":\"\"}],"
				+ "\"site\":[{\"station\":\"望京\",\"number\":\"0\",\"astation\":\"0\",\"cstation\":\"0\",\"ostation\":\"0\"},"
				+ "{\"station\":\"西直门\",\"number\":\"0\",\"astation\":\"0\",\"cstation\":\"0\",\"ostation\":\"0\"}]}}");
		// One bus has reached the second station, another is on its way from the first.
		backend.answer("v_linearrivalinfo", "{\"v_status\":\"00\",\"v_data\":{\"v_bus_list_after\":[{\"v_line_wstation_n\":\"2\",\"v_bus_semeter\":\"0\"},"
				+ "{\"v_line_wstation_n\":\"1\",\"v_bus_semeter\":\"300\"}]}}");
		final DirectInfoActivity a = Robolectric.buildActivity(DirectInfoActivity.class, new Intent().putExtra("bid", "7")).setup().get();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "直达1".equals(((TextView) a.findViewById(R.id.tv_title)).getText().toString());
			}
		}));
		// The label uses price 10, not iprice 8, from the v_zdinfo reply.
		assertEquals("票价：10", ((TextView) a.findViewById(R.id.tv_original_cost)).getText().toString());
		// Moves the paused main looper 20 ms ahead so anything posted with a short delay, such as
		// the arrival query, gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertTrue(backend.waitForRequest("v_linearrivalinfo"));
		final AdapterView<?> stations = (AdapterView<?>) a.findViewById(R.id.cxlistview);
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first row's iv_top turns visible only after the arrival reply is applied, so
				// this wait confirms that the reply arrived.
				return stations.getAdapter().getView(0, null, stations).findViewById(R.id.iv_top).getVisibility() == View.VISIBLE;
			}
		}));
		// Clicking position 1, the second station, must re-query arrivals with v_seq 2, one more
		// than the position.
		click(stations, 1);
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(backend.sent("v_linearrivalinfo", "v_seq"));
			}
		}));

		a.findViewById(R.id.bt_details).performClick();
		// The details button opens a popup window, and its detail item starts the map screen.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.detail).performClick();
		Intent mapIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(DirectMapActivity.class.getName(), mapIntent.getComponent().getClassName());

		backend.answer("v_realtimelinegps", "{\"v_status\":\"00\",\"v_data\":{\"v_current_bus_point\":[{\"v_latitude\":\"39.95\",\"v_longitude\":\"116.40\"}]}}");
		DirectMapActivity map = Robolectric.buildActivity(DirectMapActivity.class, mapIntent).setup().get();
		// 200 ms of looper time lets the map make its first real-time position request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(backend.waitForRequest("v_realtimelinegps"));
		// u7 is the uuid from the v_zdinfo reply, carried through to the map's request.
		assertEquals("u7", backend.sent("v_realtimelinegps", "v_uuid"));
		final AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Marker m : amap.getMapScreenMarkers()) {
					// 39.95 is the latitude of the single bus point in the v_realtimelinegps
					// reply.
					if (m.getPosition().latitude == 39.95) {
						return true;
					}
				}
				return false;
			}
		}));
	}
}
