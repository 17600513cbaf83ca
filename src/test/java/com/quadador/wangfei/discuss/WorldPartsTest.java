/*
 * Covers the remaining parts reached from the world hub, each against Backend answers. These are
 * riders grouped by line, service messages with detail and sharing, things with a single-choice
 * vote, and tracks. Nearby lines are listed and also shown on a map, and they open a line map with
 * route, stations and live buses. The nearby screens need a device position first; locate() feeds
 * one to the AMap client and waits for CommonUtil to store it. Rows are built straight from
 * adapters, so the checks do not wait for layout.
 */
package com.quadador.wangfei.discuss;

import static com.quadador.wangfei.discuss.ForumTest.opened;
import static com.quadador.wangfei.discuss.ForumTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.product.direct.DirectInfoActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.view.pop.SharePopupWindow;

import java.time.Duration;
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
public class WorldPartsTest {
	/**
	 * One nearby line as it appears inside v_data. Both nearby tests serve it, and its uuid U9 is
	 * what the line map receives.
	 */
	private static final String LINE = "{\"name\":\"专12\",\"uuid\":\"U9\",\"station\":\"西直门\",\"distance\":\"300\"}";

	@Rule
	public Backend backend = new Backend();

	@Before
	public void login() {
		// The usermap is static, and these values must be set before any screen starts.
		BjbusApplication.getUsermap().put("v_uid", "7");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
	}

	/**
	 * Polls until the list has an adapter, then returns the same list so that a findViewById
	 * result can be passed straight through.
	 */
	private static ListView listed(final ListView list) {
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		return list;
	}

	/**
	 * Builds row i from the adapter without a view to reuse.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void ridersOfMyLinesGroupedByLine() {
		backend.answer("v_sameline", "{\"v_status\":\"00\",\"v_data\":[{\"name\":\"快速直达专线1\",\"user\":[{\"uname\":\"小李\",\"head\":\"\"}]}]}");
		OwnUserActivity a = Robolectric.buildActivity(OwnUserActivity.class).setup().get();
		final ExpandableListView list = a.findViewById(R.id.listview);
		// Each line name becomes a group, and its user array becomes that group's children.
		assertTrue(Backend.waitFor(() -> list.getExpandableListAdapter() != null));
		android.widget.ExpandableListAdapter ad = list.getExpandableListAdapter();
		assertEquals("快速直达专线1", text(ad.getGroupView(0, true, null, list), R.id.tv_name));
		assertEquals("小李", text(ad.getChildView(0, 0, true, null, list), R.id.tv_uname));
	}

	@Test
	public void serviceMessagesOpenTheirDetail() {
		backend.answer("v_serWinList", "{\"v_status\":\"00\",\"v_data\":[{\"id\":\"61\",\"title\":\"线路调整\",\"desc\":\"下周起\","
				+ "\"img\":\"http://api.example/s/61.png\"},{\"id\":\"62\",\"title\":\"停运通知\"}]}");
		ServiceWindowActivity a = Robolectric.buildActivity(ServiceWindowActivity.class).setup().get();
		ListView list = listed(a.findViewById(R.id.lv_service));
		View row = row(list, 0);
		assertEquals("线路调整", text(row, R.id.tv_title));
		// An entry with desc and img shows both views.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_desc).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.im_desc).getVisibility());
		// The image URL from the answer must be fetched through the backend, which is seen by its
		// path.
		assertTrue(backend.waitForRequest("/s/61.png"));
		// Passing the first row as the view to reuse checks that reuse sets both views to GONE for
		// the entry without desc and img.
		View other = list.getAdapter().getView(1, row, list);
		assertEquals("停运通知", text(other, R.id.tv_title));
		assertEquals(View.GONE, other.findViewById(R.id.tv_desc).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.im_desc).getVisibility());
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ServiceInfoActivity.class.getName(), next.getComponent().getClassName());
		// The tapped message's id is passed on as the id extra.
		assertEquals("61", next.getStringExtra("id"));
		a.findViewById(R.id.bt_concerns).performClick();
		assertEquals(ConcernsActivity.class.getName(), opened(a));
	}

	@Test
	public void serviceMessageShowsAndIsShared() {
		backend.answer("v_serWinInfo", "{\"v_status\":\"00\",\"v_data\":{\"id\":\"61\",\"title\":\"线路调整\",\"desc\":\"下周起\",\"content\":\"<p>详情</p>\"}}");
		final ServiceInfoActivity a = Robolectric.buildActivity(ServiceInfoActivity.class,
				new Intent().putExtra("id", "61")).setup().get();
		assertTrue(Backend.waitFor(() -> "线路调整".equals(text(a.getWindow().getDecorView(), R.id.tv_name))));
		assertEquals("61", backend.sent("v_serWinInfo", "v_id"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_desc).getVisibility());
		assertEquals("下周起", text(a.getWindow().getDecorView(), R.id.tv_desc));
		a.findViewById(R.id.bt_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(SharePopupWindow.class.getName(), share.getComponent().getClassName());
		assertEquals("线路调整", share.getStringExtra("name"));
		// The share link is CommonUtil.sharserver with a=circle and c set to the message id, 61,
		// followed by the d value the test expects.
		assertEquals(CommonUtil.sharserver + "?a=circle&c=61&d=Nw==", share.getStringExtra("url"));
	}

	@Test
	public void thingsOpenAndTheVoteIsSentOnceChosen() {
		backend.answer("v_commentlist", "{\"v_status\":\"00\",\"v_data\":[{\"id\":\"81\",\"title\":\"失物招领\",\"desc\":\"雨伞\"}]}");
		ThingslistAcitivity l = Robolectric.buildActivity(ThingslistAcitivity.class).setup().get();
		ListView list = listed(l.findViewById(R.id.lv_things));
		assertEquals("雨伞", text(row(list, 0), R.id.tv_desc));
		list.performItemClick(row(list, 0), 0, 0);
		Intent next = shadowOf(l).getNextStartedActivity();
		assertEquals(ThingsInfoActivity.class.getName(), next.getComponent().getClassName());

		backend.answer("v_commentinfo", "{\"v_status\":\"00\",\"v_data\":{\"title\":\"失物招领\",\"content\":\"<p>x</p>\","
				+ "\"iscomment\":\"1\",\"comname\":\"是你的吗\",\"vtype\":\"1\",\"comoption\":[{\"key\":\"a\",\"value\":\"是\"},{\"key\":\"b\",\"value\":\"不是\"}]}}");
		backend.answer("v_commentreport", "{\"v_status\":\"00\",\"v_scontent\":\"提交成功\"}");
		ThingsInfoActivity a = Robolectric.buildActivity(ThingsInfoActivity.class, next).setup().get();
		final ViewGroup votes = a.findViewById(R.id.vote_list);
		// The single question from v_commentinfo gives vote_list one child.
		assertTrue(Backend.waitFor(() -> votes.getChildCount() == 1));
		assertEquals("81", backend.sent("v_commentinfo", "v_id"));
		assertEquals("是你的吗*[单选]", text(votes, R.id.txt_question_item));
		a.findViewById(R.id.comfirm).performClick();
		// Submitting before any option is chosen is refused with this toast.
		assertEquals("你还有选项未完成，不能提交", ShadowToast.getTextOfLatestToast());

		ViewGroup answers = votes.findViewById(R.id.lly_answer);
		// Child 1 is the second option, key b.
		answers.getChildAt(1).findViewById(R.id.lly_answer_size).performClick();
		a.findViewById(R.id.comfirm).performClick();
		// A successful report hides the confirm button.
		assertTrue(Backend.waitFor(() -> a.findViewById(R.id.comfirm).getVisibility() == View.GONE));
		// The chosen key is followed by ",;", so b is sent as "b,;".
		assertEquals("b,;", backend.sent("v_commentreport", "v_ans"));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tracksOpenTheirLine() {
		backend.answer("v_tracklist", "{\"v_status\":\"00\",\"v_data\":[{\"type\":\"2\",\"id\":\"44\",\"name\":\"直达快车\",\"info\":\"天通苑-国贸\"}]}");
		TracklistAcitivity a = Robolectric.buildActivity(TracklistAcitivity.class).setup().get();
		ListView list = listed(a.findViewById(R.id.lv_line));
		assertEquals("天通苑-国贸", text(row(list, 0), R.id.tv_desc));
		list.performItemClick(row(list, 0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DirectInfoActivity.class.getName(), next.getComponent().getClassName());
		// The track's id, 44, is passed on as the bid extra.
		assertEquals("44", next.getStringExtra("bid"));
	}

	private static void locate() {
		// Sets a fixed GPS fix on AMapLocationClient and asks CommonUtil to locate. It then waits
		// until CommonUtil.getLocation returns a non-empty string.
		AMapLocation fix = new AMapLocation("gps");
		fix.setLatitude(39.94);
		fix.setLongitude(116.35);
		AMapLocationClient.setFix(fix);
		CommonUtil.getAmapLocation(RuntimeEnvironment.getApplication());
		assertTrue(Backend.waitFor(() -> CommonUtil.getLocation(RuntimeEnvironment.getApplication()).length() > 0));
	}

	@Test
	public void nearbyLinesHereOpenTheirMap() {
		locate();
		backend.answer("v_nearbus", "{\"v_status\":\"00\",\"v_data\":[" + LINE + "]}");
		NearbyActivity a = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		ListView list = listed(a.findViewById(R.id.lv_bus));
		// v_point begins with a longitude. Only its first digits are compared, and they read
		// 116.34 although locate() set 116.35.
		assertTrue(backend.sent("v_nearbus", "v_point").startsWith("116.34"));
		// The station and distance are joined as station(distance米).
		assertEquals("西直门(300米)", text(row(list, 0), R.id.tv_desc));
		list.performItemClick(row(list, 0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NearMapActivity.class.getName(), next.getComponent().getClassName());
		// The tapped line's map, with uuid U9, is the extra passed to NearMapActivity.
		assertEquals("U9", ((Map<?, ?>) next.getSerializableExtra("map")).get("uuid"));
	}

	@Test
	public void nearbyLinesOnTheMapOpenTheirMap() {
		locate();
		backend.answer("v_nearbus", "{\"v_status\":\"00\",\"v_data\":[" + LINE + "]}");
		CustomActivity a = Robolectric.buildActivity(CustomActivity.class).setup().get();
		ListView list = listed(a.findViewById(R.id.lv_line));
		assertTrue(backend.sent("v_nearbus", "v_point").startsWith("116.34"));
		// The one line in the answer gives one screen marker.
		assertEquals(1, ((MapView) a.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());
		assertEquals("专12", text(row(list, 0), R.id.tv_name));
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(NearMapActivity.class.getName(), opened(a));
	}

	@Test
	public void lineMapDrawsRouteStationsAndLiveBuses() {
		backend.answer("v_nearGPS", "{\"v_status\":\"00\",\"v_data\":{\"uuid\":\"U9\","
				+ "\"linelxy\":[{\"latitude\":\"39.90\",\"longitude\":\"116.30\"},{\"latitude\":\"39.95\",\"longitude\":\"116.40\"}],"
				+ "\"linesxy\":[{\"latitude\":\"39.90\",\"longitude\":\"116.30\",\"name\":\"西直门\"},{\"latitude\":\"39.95\",\"longitude\":\"116.40\",\"name\":\"国贸\"}]}}");
		backend.answer("v_realtimelinegps", "{\"v_status\":\"00\",\"v_data\":{\"v_current_bus_point\":[{\"v_latitude\":\"39.92\",\"v_longitude\":\"116.35\"}]}}");
		HashMap<String, Object> line = new HashMap<String, Object>();
		line.put("name", "专12");
		line.put("uuid", "U9");
		// The device position must be stored before NearMapActivity starts; the own-position check
		// below relies on it.
		locate();
		NearMapActivity a = Robolectric.buildActivity(NearMapActivity.class, new Intent().putExtra("map", line)).setup().get();
		assertEquals("专12", text(a.getWindow().getDecorView(), R.id.tv_qzdxx));
		final AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
		// the own position shows where the device is
		assertTrue(Backend.waitFor(() -> map.getMyLocation() != null && map.getMyLocation().getLatitude() == 39.94));
		// route and stations are drawn twice on the first load (stations 2 x 2)
		assertTrue(Backend.waitFor(() -> map.getPolylines().size() == 2));
		// Moves the main looper's clock forward by 10 ms, and only after that is the
		// v_realtimelinegps request awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(backend.waitForRequest("v_realtimelinegps"));
		assertEquals("U9", backend.sent("v_realtimelinegps", "v_uuid"));
		// There are five screen markers: four station markers from the double draw, plus one live
		// bus at 39.92, 116.35.
		assertTrue(Backend.waitFor(() -> map.getMapScreenMarkers().size() == 5));
		// Station markers carry the station name as their snippet.
		assertTrue(map.getMapScreenMarkers().stream().anyMatch(m -> "国贸".equals(m.getSnippet())));
	}
}
