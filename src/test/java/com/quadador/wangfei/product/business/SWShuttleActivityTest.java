/*
 * Covers the commuter shuttle screens against scripted Backend answers. These are the
 * area-filtered line list, line details with map markers and a follow toggle, picking days in a
 * calendar, and a single-ride order that goes through the invoice screen to payment. They also
 * include route search with a route wish, device location as the start, and the promotions list.
 * @Before signs in by filling the application's user map and stores a local configuration whose
 * swlarea lists the places offered by the area picker. Static helpers click rows, wait for lists,
 * read labels and check the next started screen, and INFO and PRICE are answers that several tests
 * reuse.
 */
package com.quadador.wangfei.product.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapView;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.pay.wxpay.PayActivity;
import com.quadador.wangfei.utils.CommonUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Commuter shuttle: list, line details, days, order with invoice, route search, promotions. */
@RunWith(RobolectricTestRunner.class)
public class SWShuttleActivityTest {
	public static final String INFO = "{\"v_status\":\"00\",\"v_data\":{\"id\":\"31\",\"name\":\"天通苑-国贸\",\"yjzxsj\":\"50\",\"syseats\":\"12\","
			+ "\"dcprice\":\"8\",\"stime\":\"07:30\",\"ishtz\":\"0\",\"prate\":\"\",\"xlbz\":\"\",\"dryz_status\":\"1\",\"dryz_data\":\"2024-3-7,\","
			+ "\"syr_status\":\"1\",\"cryz_status\":\"1\",\"xzq_status\":\"0\",\"zzq_status\":\"0\",\"xxr_status\":\"0\",\"cryz_data\":\"2024-3-8\","
			+ "\"syr_data\":\"2024-3-7,2024-3-8,\",\"yzxx_data\":[{\"bus_date\":\"2024-3-7\"},{\"bus_date\":\"2024-3-8\"}],"
			+ "\"linelxy\":[{\"latitude\":\"40.07\",\"longitude\":\"116.41\"},{\"latitude\":\"39.91\",\"longitude\":\"116.46\"}],"
			+ "\"siteinfo\":[{\"site\":\"天通苑北\",\"coordinate\":\"116.41,40.07\",\"jhtime\":\"07:30\",\"state\":\"1\",\"site_img\":\"\"},"
			+ "{\"site\":\"国贸桥\",\"coordinate\":\"116.46,39.91\",\"jhtime\":\"08:20\",\"state\":\"3\",\"site_img\":\"\"}]}}";
	/**
	 * fprice 14.4 reappears as the "market" value handed to the order screen and as the price of
	 * the order that gets placed.
	 */
	static final String PRICE = "{\"v_status\":\"00\",\"v_data\":{\"srate\":\"9折\",\"sprice\":\"16\",\"fprice\":\"14.4\"}}";

	@Rule
	public Backend backend = new Backend();

	@Before
	public void signedIn() {
		// A uid and a phone number in the user map are what count as signed in for these screens.
		BjbusApplication.getUsermap().put("v_uid", "5");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
		// The area picker offers the two places listed under 昌平 in swlarea; the second one, 回龙观,
		// is the one chosen in the list test.
		RuntimeEnvironment.getApplication().getSharedPreferences("local", 0).edit().putString("local_string",
				"{\"v_status\":\"00\",\"v_data\":{\"swdgbz\":\"\",\"wxzftx\":\"\",\"cxstime\":[],"
						+ "\"swlarea\":{\"昌平\":[\"天通苑\",\"回龙观\"]},\"swltime\":{\"早班\":[\"07:00\"]}}}").commit();
	}

	static void click(AdapterView<?> list, int position) {
		// A fresh row view is built for the clicked position, and the position also serves as the
		// row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static void shows(final AdapterView<?> list) {
		// Polls until the adapter exists and holds at least one row; the result of waitFor is not
		// asserted here.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started intent, which removes it from the queue, and asserts that it targets
	 * the given screen.
	 */
	static Intent next(Activity a, Class<?> screen) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void listFilteredByAreaOpensALine() {
		backend.answer("v_swslist", "{\"v_status\":\"00\",\"v_data\":[{\"bid\":\"31\",\"bsloop\":\"天通苑\",\"beloop\":\"国贸\",\"bsn\":\"S12\",\"bprice\":\"8\"}]}");
		SWShuttleActivity a = Robolectric.buildActivity(SWShuttleActivity.class, new Intent().putExtra("index", "1")).setup().get();
		ListView lines = (ListView) a.findViewById(R.id.lv_line);
		shows(lines);
		// v_ldata joins key:value filters; the first request carries only btype:0.
		assertEquals("btype:0", backend.sent("v_swslist", "v_ldata"));

		a.findViewById(R.id.tv_place).performClick();
		// The picker opened by tv_place is the latest popup window, and its right-hand list holds
		// the places of the area.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click((ListView) pop.findViewById(R.id.pop_listview_right), 1);
		// Picking a place sends the list request again with bloop appended after a pipe, so the
		// test polls until that new value has been sent.
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "btype:0|bloop:回龙观".equals(backend.sent("v_swslist", "v_ldata"));
			}
		}));
		assertEquals("回龙观", text(a, R.id.tv_place));
		shows(lines);
		click(lines, 0);
		assertEquals("31", next(a, SWInfoActivity.class).getStringExtra("id"));
	}

	private SWInfoActivity info() {
		// The first v_follow answer has status "01"; it is the answer to the request the screen
		// sends when it opens.
		backend.answer("v_swinfo", INFO);
		backend.answer("v_follow", "{\"v_status\":\"01\",\"v_scontent\":\"关注成功\"}");
		backend.answer("v_busgps", "{\"v_status\":\"00\",\"v_data\":[{\"latitude\":\"40.0\",\"longitude\":\"116.42\"}]}");
		final SWInfoActivity a = Robolectric.buildActivity(SWInfoActivity.class, new Intent().putExtra("id", "31")).setup().get();
		// The title is set only after v_swinfo has been answered, so it shows when the screen is
		// ready.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.tv_title).equals("天通苑-国贸");
			}
		});
		return a;
	}

	@Test
	public void lineDetailsShowStationsBusesAndFollow() {
		SWInfoActivity a = info();
		assertEquals("单次价格：￥8", text(a, R.id.tv_price));
		assertEquals(2, ((ListView) a.findViewById(R.id.lv_cs)).getAdapter().getCount());
		// Advancing the clock by 100 ms lets the delayed v_busgps request go out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(backend.waitForRequest("v_busgps"));
		final com.amap.api.maps.AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A latitude of exactly 40.0 matches the v_busgps bus and neither of the two
				// stations (40.07 and 39.91), so this finds the bus marker.
				for (com.amap.api.maps.model.Marker m : map.getMapScreenMarkers()) {
					if (m.getPosition().latitude == 40.0) {
						return true;
					}
				}
				return false;
			}
		}));

		// Opening the screen sent v_state "3"; after that, each tap toggles between "1" (follow,
		// label 已关注) and "2" (unfollow, label 关注).
		assertEquals("3", backend.sent("v_follow", "v_state"));
		backend.answer("v_follow", "{\"v_status\":\"00\",\"v_scontent\":\"关注成功\"}");
		a.findViewById(R.id.tv_follow).performClick();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "关注成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertEquals("1", backend.sent("v_follow", "v_state"));
		assertEquals("已关注", text(a, R.id.tv_follow));

		backend.answer("v_follow", "{\"v_status\":\"00\",\"v_scontent\":\"已取消关注\"}");
		a.findViewById(R.id.tv_follow).performClick();
		assertTrue(Backend.waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("2", backend.sent("v_follow", "v_state"));
		assertEquals("关注", text(a, R.id.tv_follow));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void daysChosenInTheCalendarGoToTheOrder() {
		SWInfoActivity info = info();
		info.findViewById(R.id.bt_more).performClick();
		Intent cal = next(info, SWCalActivity.class);
		backend.answer("v_oswprice", PRICE);
		SWCalActivity a = Robolectric.buildActivity(SWCalActivity.class, cal).setup().get();
		// With no day chosen, the order button only shows a toast.
		a.findViewById(R.id.bt_order).performClick();
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		// March 2024 starts on a Friday: the 7th is cell 11, the 8th cell 12
		click((AdapterView<?>) a.findViewById(R.id.gv_calendar), 11);
		click((AdapterView<?>) a.findViewById(R.id.gv_calendar), 12);
		a.findViewById(R.id.bt_order).performClick();
		assertTrue(backend.waitForRequest("v_oswprice"));
		// v_bdate lists the two chosen days in order, each one followed by a comma.
		assertEquals("2024-3-7,2024-3-8,", backend.sent("v_oswprice", "v_bdate"));
		// The order screen is started only after v_oswprice has been answered, so the test waits
		// until an intent is queued.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Map<String, Object> map = (Map<String, Object>) next(a, SWIOActivity.class).getSerializableExtra("map");
		// Days picked in the calendar reach the order screen with status "2".
		assertEquals("2", map.get("status"));
		assertEquals("14.4", map.get("market"));
	}

	@Test
	public void singleRideOrderWithCompanyInvoiceReachesPayment() {
		SWInfoActivity info = info();
		backend.answer("v_oswprice", PRICE);
		// A single ride asks for its price with v_state "5", and the order screen then labels it
		// as one day of same-day seats.
		info.findViewById(R.id.bt_single).performClick();
		assertTrue(backend.waitForRequest("v_oswprice"));
		assertEquals("5", backend.sent("v_oswprice", "v_state"));
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(info).peekNextStartedActivity() != null;
			}
		});
		final SWIOActivity a = Robolectric.buildActivity(SWIOActivity.class, next(info, SWIOActivity.class)).setup().get();
		assertEquals("当日余坐(1天)", text(a, R.id.tv_type));

		a.findViewById(R.id.rl_fpxx).performClick();
		Intent ask = next(a, InvoiceActivity.class);
		InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, ask).setup().get();
		// A company invoice needs both a title and a tax number; with only the title filled in,
		// submit shows a toast.
		invoice.findViewById(R.id.rb_gs).performClick();
		((EditText) invoice.findViewById(R.id.et_gsmc)).setText("某某公司");
		invoice.findViewById(R.id.bt_submit).performClick();
		assertEquals("发票信息不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) invoice.findViewById(R.id.et_duty)).setText("9111");
		invoice.findViewById(R.id.bt_submit).performClick();
		// Result code 30 carries the invoice; receiveResult hands it to the order screen, because
		// the two screens were built separately.
		assertEquals(30, shadowOf(invoice).getResultCode());
		shadowOf(a).receiveResult(ask, 30, shadowOf(invoice).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("某某公司", text(a, R.id.tv_tt));

		ListView people = (ListView) a.findViewById(R.id.line_people);
		// The row's fields are edited directly, and the order's v_oblist shows them as pipe-joined
		// values: an empty field, the typed phone, another empty field and the chosen station.
		View row = people.getAdapter().getView(0, null, people);
		((EditText) row.findViewById(R.id.et_tel)).setText("13900000000");
		((Spinner) row.findViewById(R.id.et_station)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.bt_submit).performClick();
		// Submitting without a payment method only shows a toast and sends no order.
		assertEquals("请选择付款方式", ShadowToast.getTextOfLatestToast());
		((android.widget.RadioGroup) a.findViewById(R.id.rg_dd_zffs)).check(R.id.wxzf);
		// The "01" answer refuses the order, so the screen stays open and the next two submits can
		// try other invoice choices.
		backend.answer("v_siorder", "{\"v_status\":\"01\",\"v_scontent\":\"余座不足\"}");
		order(a, 1);
		assertEquals("|13900000000||天通苑北", backend.sent("v_siorder", "v_oblist"));
		assertEquals("某某公司", backend.sent("v_siorder", "v_ointitle"));
		assertEquals("9111", backend.sent("v_siorder", "v_oduty"));
		// then 个人: no tax number; then 不开发票: no title either
		invoice(a, R.id.rb_gr);
		order(a, 2);
		assertEquals("个人", backend.sent("v_siorder", "v_ointitle"));
		assertEquals("", backend.sent("v_siorder", "v_oduty"));
		invoice(a, R.id.rb_wfp);
		// Only this third answer succeeds, which lets the order screen finish and open
		// PayActivity.
		backend.answer("v_siorder", "{\"v_status\":\"00\",\"v_data\":{\"price\":\"14.4\",\"oid\":\"88\",\"osn\":\"SW88\",\"paykey\":\"k\"}}");
		order(a, 3);
		assertEquals("", backend.sent("v_siorder", "v_ointitle"));
		assertEquals("", backend.sent("v_siorder", "v_oduty"));
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, next(a, PayActivity.class)).setup().get();
		// The payment screen shows the osn from the v_siorder answer.
		assertEquals("SW88", text(pay, R.id.ddh));
	}

	/** The invoice screen opened from the order and answered with the choice choice. */
	private static void invoice(SWIOActivity a, int choice) {
		a.findViewById(R.id.rl_fpxx).performClick();
		Intent ask = next(a, InvoiceActivity.class);
		InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, ask).setup().get();
		invoice.findViewById(choice).performClick();
		invoice.findViewById(R.id.bt_submit).performClick();
		shadowOf(a).receiveResult(ask, 30, shadowOf(invoice).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Submits the order and waits until it is the count-th v_siorder the server had. */
	private void order(SWIOActivity a, int count) {
		// Moves the clock one second forward before each submit, so successive submits are one
		// second of clock time apart.
		org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		a.findViewById(R.id.bt_submit).performClick();
		// Waiting for an exact count ties each call to its own request, so sent() then reads that
		// request's values.
		assertTrue(Backend.waitFor(() -> backend.server().requests("v_siorder").size() == count));
	}

	@Test
	public void searchListsRoutesAndSubmitsAWish() {
		// The start station is given both as a name and as coordinates, and the end only as a
		// name.
		HashMap<String, String> hsmap = new HashMap<String, String>();
		hsmap.put("sstation", "天通苑北");
		hsmap.put("estation", "国贸");
		hsmap.put("time", "07:30");
		hsmap.put("start", "116.41,40.07");
		hsmap.put("end", "国贸");
		// An empty route list makes the screen show ll_noresult.
		backend.answer("v_transfer", "{\"v_status\":\"00\",\"v_data\":[]}");
		backend.answer("v_pflow", "{\"v_status\":\"00\"}");
		final SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("hsmap", hsmap)).setup().get();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.ll_noresult).getVisibility() == View.VISIBLE;
			}
		}));
		// v_transfer sends the start coordinates and not the station name.
		assertEquals("116.41,40.07", backend.sent("v_transfer", "v_start"));
		assertEquals("天通苑北", text(a, R.id.tv_startstation));
		a.findViewById(R.id.bt_open).performClick();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// The wish sends the station name and the time from hsmap.
		assertEquals("天通苑北", backend.sent("v_pflow", "v_start"));
		assertEquals("07:30", backend.sent("v_pflow", "v_time"));

		// the locate button makes the device position the start
		Backend.freshLocation();
		AMapLocation fix = new AMapLocation("gps");
		fix.setLatitude(39.99);
		fix.setLongitude(116.47);
		AMapLocationClient.setFix(fix);
		a.findViewById(R.id.iv_dw).performClick();
		// The first tap with a fix set has to store a device location that CommonUtil.getLocation
		// can read back.
		assertTrue(Backend.waitFor(() -> !"".equals(CommonUtil.getLocation(a))));
		// With the fix cleared, the second tap still sets the start to 我的位置, using the location
		// stored by the first tap.
		AMapLocationClient.setFix(null);
		a.findViewById(R.id.iv_dw).performClick();
		assertEquals("我的位置", text(a, R.id.et_swhere));
		a.findViewById(R.id.bt_open).performClick();
		assertTrue(Backend.waitFor(() -> backend.server().requests("v_pflow").size() == 2));
		// The start is sent as the stored position converted by CommonUtil.amaptoGPSString.
		assertEquals(CommonUtil.amaptoGPSString(39.99, 116.47), backend.sent("v_pflow", "v_start"));

		backend.answer("v_nrstation", "{\"v_status\":\"00\",\"v_data\":[{\"name\":\"望京西\",\"location\":\"116.33,40.0\"}]}");
		backend.answer("v_transfer", "{\"v_status\":\"00\",\"v_data\":[{\"sstation\":\"望京西\",\"estation\":\"国贸\",\"linfo\":\"Z1\",\"price\":\"9\",\"type\":\"3\",\"id\":\"4\"}]}");
		((EditText) a.findViewById(R.id.et_swhere)).setText("望京");
		shows((ListView) a.findViewById(R.id.auto_list));
		click((ListView) a.findViewById(R.id.auto_list), 0);
		a.findViewById(R.id.bt_cxwhere).performClick();
		final ListView lines = (ListView) a.findViewById(R.id.lv_line);
		shows(lines);
		assertEquals("116.33,40.0", backend.sent("v_transfer", "v_start"));
		// The route has type "3", and clicking it opens HolidayInfoActivity with the route id "4".
		click(lines, 0);
		assertEquals("4", next(a, com.quadador.wangfei.product.holiday.HolidayInfoActivity.class).getStringExtra("id"));
	}

	@Test
	public void promotionsOpenTheirLine() {
		backend.answer("v_linepromotion", "{\"v_status\":\"00\",\"v_data\":[{\"id\":\"31\",\"bsloop\":\"天通苑\",\"beloop\":\"国贸\",\"bsn\":\"S12\",\"price\":\"5\"}]}");
		DiscountLActivity a = Robolectric.buildActivity(DiscountLActivity.class).setup().get();
		ListView lines = (ListView) a.findViewById(R.id.lv_line);
		shows(lines);
		// Each promotion row shows its price with a currency sign in tv_desc.
		assertEquals("￥5", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv_desc)).getText().toString());
		click(lines, 0);
		assertEquals("31", next(a, SWInfoActivity.class).getStringExtra("id"));
	}
}
