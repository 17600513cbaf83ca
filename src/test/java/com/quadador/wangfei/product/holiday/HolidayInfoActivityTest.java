/*
 * Runs the holiday lines from list to product, order and payment, signed in, with the
 * configuration keys jjrdgbz and wxzftx present but empty. waitFor and next wrap the adapter wait
 * and the started-intent check. The order test loads the product, reads the order screen total
 * from v_ksii, and sees an order refused without a payment method. It then picks a day and raises
 * the count, with the v_ksii reply replaced before the increment so the total rises. Finally it
 * checks the v_bjiorder request and builds PayActivity from the captured intent.
 */
package com.quadador.wangfei.product.holiday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.pay.wxpay.PayActivity;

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

/** Holiday lines: list, product, order up to payment. */
@RunWith(RobolectricTestRunner.class)
public class HolidayInfoActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void signedIn() {
		BjbusApplication.getUsermap().put("v_uid", "5");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
		RuntimeEnvironment.getApplication().getSharedPreferences("local", 0).edit()
				.putString("local_string", "{\"v_status\":\"00\",\"v_data\":{\"jjrdgbz\":\"\",\"wxzftx\":\"\"}}").commit();
	}

	/**
	 * The Backend.waitFor result is dropped, so a timeout only surfaces as a failure in the next
	 * step.
	 */
	static void waitFor(final AdapterView<?> list) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
	}

	/**
	 * Asserts that the next started activity targets screen and returns its intent, so the caller
	 * can build that screen from it.
	 */
	static Intent next(Activity a, Class<?> screen) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void listOpensAProduct() {
		backend.answer("v_bjtravle", "{\"v_status\":\"00\",\"v_data\":[{\"id\":\"12\",\"name\":\"十一红叶专线\",\"price\":\"30\",\"view\":\"8\",\"photo\":\"\"}]}");
		HolidayListActivity a = Robolectric.buildActivity(HolidayListActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.holiday_line);
		waitFor(list);
		// The first list request asks with v_id 0.
		assertEquals("0", backend.sent("v_bjtravle", "v_id"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("12", next(a, HolidayInfoActivity.class).getStringExtra("id"));
	}

	@Test
	public void productOrderedForADayReachesPayment() {
		backend.answer("v_bjtrinfo", "{\"v_status\":\"00\",\"v_data\":{\"id\":\"12\",\"name\":\"十一红叶专线\",\"photo\":\"\",\"price\":\"30\",\"oprice\":\"\","
				+ "\"fprice\":\"55\",\"date\":\"2024-3-7,2024-3-8,\",\"num\":\"5\",\"bstate\":\"1\",\"type\":\"1\",\"attr\":[{\"name\":\"行程\",\"info\":\"<p>香山</p>\"}]}}");
		// v_follow is answered with status 01 rather than 00.
		backend.answer("v_follow", "{\"v_status\":\"01\"}");
		backend.answer("v_ksii", "{\"v_status\":\"00\",\"v_data\":{\"unit_price\":\"30\",\"total_price\":\"30\"}}");
		final HolidayInfoActivity info = Robolectric.buildActivity(HolidayInfoActivity.class, new Intent().putExtra("id", "12")).setup().get();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "十一红叶专线".equals(((TextView) info.findViewById(R.id.tv_linename)).getText().toString());
			}
		}));
		// The single attr entry in the reply gives one row in the info list.
		assertEquals(1, ((AdapterView<?>) info.findViewById(R.id.lv_info)).getAdapter().getCount());
		info.findViewById(R.id.bt_order).performClick();
		final HolidayIOrderActivity a = Robolectric.buildActivity(HolidayIOrderActivity.class, next(info, HolidayIOrderActivity.class)).setup().get();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "总价：￥30.00".equals(((TextView) a.findViewById(R.id.tv_zj)).getText().toString());
			}
		}));
		a.findViewById(R.id.bt_order).performClick();
		// With no payment method chosen, ordering is refused with this toast before any order
		// request is checked.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		// March 2024 starts on a Friday: the 8th is cell 12
		AdapterView<?> days = (AdapterView<?>) a.findViewById(R.id.gv_calendar);
		// Day 2024-3-8 is the second date in the product's date list.
		days.performItemClick(null, 12, 12);
		// Replaced before the plus click, so the recalculation for two tickets returns total 60.
		backend.answer("v_ksii", "{\"v_status\":\"00\",\"v_data\":{\"unit_price\":\"30\",\"total_price\":\"60\"}}");
		a.findViewById(R.id.bt_jia).performClick();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "总价：￥60.00".equals(((TextView) a.findViewById(R.id.tv_zj)).getText().toString());
			}
		}));
		((RadioGroup) a.findViewById(R.id.rg_dd_zffs)).check(R.id.wxzf);
		backend.answer("v_bjiorder", "{\"v_status\":\"00\",\"v_data\":{\"price\":\"60\",\"oid\":\"3\",\"osn\":\"H3\",\"paykey\":\"k\"}}");
		a.findViewById(R.id.bt_order).performClick();
		assertTrue(backend.waitForRequest("v_bjiorder"));
		// v_bdate is the picked day. v_num 2 is one increment above the starting count. v_oprice
		// is the 60 total formatted as a double, 60.0.
		assertEquals("2024-3-8", backend.sent("v_bjiorder", "v_bdate"));
		assertEquals("2", backend.sent("v_bjiorder", "v_num"));
		assertEquals("60.0", backend.sent("v_bjiorder", "v_oprice"));
		// The order screen finishes once the order reply leads it on to payment.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, next(a, PayActivity.class)).setup().get();
		// ddh shows the osn H3 from the v_bjiorder reply.
		assertEquals("H3", ((TextView) pay.findViewById(R.id.ddh)).getText().toString());
	}
}
