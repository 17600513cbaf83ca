/*
 * Exercises the home tab fragment inside FrameActivity: the banner read from stored settings, the
 * two station fields with their suggestion list and swap button, the time picker, the hot,
 * sign-up, own and nearby line lists, the product grid and the discount icon. Each test starts
 * signed out, with ALLOC stored as settings and LINES as the v_swhot answer, and open() waits
 * until the line list shows that answer, so tests begin after the start-up query has landed. The
 * tests then read what clicks start through the frame's shadow and what requests carried through
 * backend.sent.
 */
package com.quadador.wangfei.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.banner.ViewFlow;
import com.quadador.wangfei.product.business.DiscountLActivity;
import com.quadador.wangfei.product.business.SWInfoActivity;
import com.quadador.wangfei.product.business.SWShuttleActivity;
import com.quadador.wangfei.product.business.SearchActivity;
import com.quadador.wangfei.product.business.enroll.EnrollLineActivity;
import com.quadador.wangfei.product.direct.DirectInfoActivity;
import com.quadador.wangfei.product.direct.DirectlistActivity;
import com.quadador.wangfei.product.garden.GardenLineActivity;
import com.quadador.wangfei.product.holiday.HolidayListActivity;
import com.quadador.wangfei.product.leisure.LeisureActivity;
import com.quadador.wangfei.product.train.TrainListActivity;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The home tab (frame.MainActivity) inside FrameActivity, as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Settings JSON that the tab reads from the shared preferences "local" under local_string; its
	 * one banner, of type news with login 0, is what bannerFromAllocOpensItsPage clicks.
	 */
	static final String ALLOC = "{\"v_status\":\"00\",\"v_data\":{\"censustel\":\"-1\",\"yhhdstate\":\"1\","
			+ "\"banner\":[{\"title\":\"定制公交\",\"img_url\":\"\",\"type\":\"news\",\"url\":\"http://portal.transit.example/a.php?id=1\",\"login\":\"0\"}]}}";
	/**
	 * One line whose name begins with 天通苑, which lines() matches against row 0's tv_sstation; bid
	 * 31 is the id that SWInfoActivity receives.
	 */
	static final String LINES = "{\"v_status\":\"00\",\"v_data\":[{\"name\":\"天通苑-立水桥-国贸\",\"bsn\":\"S12\",\"price\":\"8\",\"bid\":\"31\"}]}";

	@Rule
	public Backend backend = new Backend();
	/**
	 * The built frame and the home fragment's root view, shared by the helpers and set anew in
	 * open() for every test.
	 */
	private FrameActivity frame;
	private View view;

	@Before
	public void open() throws Exception {
		// Empty uid and phone mean signed out, and they overwrite whatever an earlier test left in
		// the shared user map.
		BjbusApplication.getUsermap().put("v_uid", "");
		BjbusApplication.getUsermap().put("v_tel", "");
		// commit writes synchronously, so the settings are in place before the frame reads them at
		// start.
		RuntimeEnvironment.getApplication().getSharedPreferences("local", 0).edit().putString("local_string", ALLOC).commit();
		backend.answer("v_swhot", LINES);
		frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		view = frame.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		lines("天通苑"); // the hot lines the tab asks for at its start
	}

	/**
	 * Pops the next started activity: each call consumes one, and it returns null once none is
	 * left.
	 */
	private Intent started() {
		return shadowOf(frame).getNextStartedActivity();
	}

	private static void click(AdapterView<?> list, int position) {
		// Builds the row view for position and passes it with position and id both set to
		// position, as an item click listener receives them.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The line list once its first row is the line from station. */
	private ListView lines(final String station) {
		// A non-null adapter alone would also match the list from an earlier query; checking the
		// first row's station tells the new answer apart.
		final ListView lines = (ListView) view.findViewById(R.id.lv_line);
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lines.getAdapter() != null && lines.getAdapter().getCount() > 0 && station.equals(((TextView) lines.getAdapter()
						.getView(0, null, lines).findViewById(R.id.tv_sstation)).getText().toString());
			}
		}));
		return lines;
	}

	/**
	 * Answers v_nrstation with one station, types key into the field, waits until a query with
	 * that key has gone out and the suggestion list is visible, then picks its only row, whose
	 * name and location replace the typed key.
	 */
	private void suggest(int field, final String key, String name, String location) {
		backend.answer("v_nrstation", "{\"v_status\":\"00\",\"v_data\":[{\"name\":\"" + name + "\",\"location\":\"" + location + "\"}]}");
		((EditText) view.findViewById(field)).setText(key);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return key.equals(backend.sent("v_nrstation", "v_key")) && view.findViewById(R.id.auto_list).getVisibility() == View.VISIBLE;
			}
		});
		click((ListView) view.findViewById(R.id.auto_list), 0);
	}

	@Test
	public void bannerFromAllocOpensItsPage() {
		ViewFlow flow = (ViewFlow) view.findViewById(R.id.viewflow);
		flow.getAdapter().getView(0, null, flow).performClick();
		Intent page = started();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// Row 0 of the banner opens WebActivity with the banner's url in the pramate extra.
		assertEquals("http://portal.transit.example/a.php?id=1", page.getStringExtra("pramate"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void suggestionsFillBothEndsAndExchangeSwapsThem() {
		suggest(R.id.et_swhere, "天通", "天通苑北", "116.41,40.07");
		suggest(R.id.et_ewhere, "国贸", "国贸桥", "116.46,39.91");
		assertEquals("天通苑北", ((TextView) view.findViewById(R.id.et_swhere)).getText().toString());
		assertEquals("国贸桥", ((TextView) view.findViewById(R.id.et_ewhere)).getText().toString());
		// Picking a suggestion hides the list again.
		assertEquals(View.GONE, view.findViewById(R.id.auto_list).getVisibility());

		// The swap moves the stored locations as well as the text, as the start and end in hsmap
		// show.
		view.findViewById(R.id.exchange).performClick();
		assertEquals("国贸桥", ((TextView) view.findViewById(R.id.et_swhere)).getText().toString());
		assertEquals("天通苑北", ((TextView) view.findViewById(R.id.et_ewhere)).getText().toString());
		view.findViewById(R.id.bt_cxwhere).performClick();
		HashMap<String, String> hsmap = (HashMap<String, String>) started().getSerializableExtra("hsmap");
		assertEquals("116.46,39.91", hsmap.get("start"));
		assertEquals("116.41,40.07", hsmap.get("end"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void queryWithPickedTimeOpensTheSearch() {
		// With both fields empty the query stops at a toast and starts nothing.
		view.findViewById(R.id.bt_cxwhere).performClick();
		assertEquals("站点信息不全", ShadowToast.getTextOfLatestToast());

		suggest(R.id.et_swhere, "天通", "天通苑北", "116.41,40.07");
		((EditText) view.findViewById(R.id.et_ewhere)).setText("国贸");
		view.findViewById(R.id.rl_time).performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Completing the picker without moving it writes 00:00, which reaches hsmap as time.
		picker.findViewById(R.id.data_picker_complete).performClick();
		assertEquals("00:00", ((TextView) view.findViewById(R.id.time)).getText().toString());

		view.findViewById(R.id.bt_cxwhere).performClick();
		Intent search = started();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		HashMap<String, String> hsmap = (HashMap<String, String>) search.getSerializableExtra("hsmap");
		assertEquals("116.41,40.07", hsmap.get("start"));
		assertEquals("国贸", hsmap.get("end"));
		assertEquals("00:00", hsmap.get("time"));
	}

	@Test
	public void hotAndSignLinesOpenTheirScreens() {
		// The start-up hot list is requested with v_type 2 and the sign-up list with 3; rows of
		// the first open SWInfoActivity, rows of the second EnrollLineActivity.
		assertEquals("2", backend.sent("v_swhot", "v_type"));
		click(lines("天通苑"), 0);
		Intent info = started();
		assertEquals(SWInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("31", info.getStringExtra("id"));

		// A different first station lets lines() tell the sign-up answer apart from the hot one.
		backend.answer("v_swhot", LINES.replace("天通苑-立水桥", "回龙观-西二旗"));
		view.findViewById(R.id.sign_line).performClick();
		click(lines("回龙观"), 0);
		assertEquals("3", backend.sent("v_swhot", "v_type"));
		assertEquals(EnrollLineActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void myLinesForTheSignedInUser() {
		// Set after open(), so only requests made from here on carry uid 5.
		BjbusApplication.getUsermap().put("v_uid", "5");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
		backend.answer("v_icswlist", "{\"v_status\":\"00\",\"v_data\":[{\"sloop\":\"回龙观\",\"eloop\":\"中关村\",\"bsn\":\"S3\",\"price\":\"6\",\"bid\":\"9\"}]}");
		view.findViewById(R.id.my_line).performClick();
		assertTrue(backend.waitForRequest("v_icswlist"));
		assertEquals("5", backend.sent("v_icswlist", "v_uid"));
		lines("回龙观");
	}

	@Test
	public void nearbyLinesFollowTheFix() {
		backend.answer("v_nearline", "{\"v_status\":\"00\",\"v_data\":[{\"sstation\":\"望京\",\"estation\":\"西直门\","
				+ "\"linfo\":\"Z5\",\"price\":\"10\",\"type\":\"1\",\"id\":\"77\"}]}");
		AMapLocation fix = new AMapLocation("lbs");
		fix.setLatitude(39.99);
		fix.setLongitude(116.47);
		// setFix presets the position the location client reports once it starts.
		AMapLocationClient.setFix(fix);
		view.findViewById(R.id.nearby_line).performClick();
		// the first tap starts the location; the fix is there a moment later
		assertEquals("暂时无法获取我的位置", ShadowToast.getTextOfLatestToast());
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An empty string from getLocation means no fix is stored yet.
				return !"".equals(CommonUtil.getLocation(frame));
			}
		});
		ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
		view.findViewById(R.id.nearby_line).performClick();
		assertTrue(backend.waitForRequest("v_nearline"));
		// v_point is the fix converted by amaptoGPSString, so the expected value is computed the
		// same way.
		assertEquals(CommonUtil.amaptoGPSString(39.99, 116.47), backend.sent("v_nearline", "v_point"));
		click(lines("望京"), 0);
		Intent info = started();
		assertEquals(DirectInfoActivity.class.getName(), info.getComponent().getClassName());
		// Nearby rows pass their id to DirectInfoActivity as bid.
		assertEquals("77", info.getStringExtra("bid"));
	}

	@Test
	public void menuEntriesOpenTheirProducts() {
		AdapterView<?> grid = (AdapterView<?>) view.findViewById(R.id.gridView1);
		// Grid order from position 0; entry 0 starts FrameActivity itself, and the grid must hold
		// exactly these seven entries.
		Class<?>[] screens = {FrameActivity.class, SWShuttleActivity.class, DirectlistActivity.class, HolidayListActivity.class,
				TrainListActivity.class, GardenLineActivity.class, LeisureActivity.class};
		assertEquals(screens.length, grid.getAdapter().getCount());
		// Each click's intent is consumed, so every pass of the loop reads only its own.
		for (int i = 0; i < screens.length; i++) {
			click(grid, i);
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
	}

	@Test
	public void discountIconOpensThePromotions() {
		View icon = view.findViewById(R.id.im_descount);
		// The icon is already shown when the tab opens with ALLOC stored.
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		assertEquals(DiscountLActivity.class.getName(), started().getComponent().getClassName());
	}
}
