package com.quadador.wangfei.product.ssline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class LineMapActivitiesTest {
	@Rule
	public Backend backend = new Backend();

	static final String LINE = "{'v_status':'00','v_data':{'uuid':'U1','linename':'社区1线',"
			+ "'linelxy':[{'latitude':'39.9','longitude':'116.4'},{'latitude':'39.91','longitude':'116.41'}],"
			+ "'linesxy':[{'name':'甲站','latitude':'39.9','longitude':'116.4','site_img':''}]}}";
	static final String BUS = "{'v_status':'00','v_data':{'v_current_bus_point':[{'v_latitude':'39.905','v_longitude':'116.405'}]}}";

	static boolean hasMarker(MapView mv, String snippet) {
		return mv.getMap().getMapScreenMarkers().stream().anyMatch(m -> snippet.equals(m.getSnippet()));
	}

	@Test
	public void searchedLineIsDrawnWithItsBuses() {
		backend.answer("v_showSSLine", "{'v_status':'00','v_data':[{'name':'社区1线','uuid':'U1'}]}")
				.answer("v_showUUIDLine", LINE).answer("v_realtimelinegps", BUS);
		SSLineMapActivity map = Robolectric.buildActivity(SSLineMapActivity.class).setup().get();
		((EditText) map.findViewById(R.id.tv_value)).setText("社区");
		map.findViewById(R.id.bt_query).performClick();
		assertTrue(Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		lv.performItemClick(null, 0, 0);
		assertTrue(backend.waitForRequest("v_showUUIDLine"));
		assertEquals("U1", backend.sent("v_showUUIDLine", "v_uuid"));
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
}
