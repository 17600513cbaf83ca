/*
 * Robolectric test that drives the holiday order screen against the Backend rule's canned answers.
 * It first taps order with no payment chosen and expects a refusal toast. It then chooses Alipay
 * and checks what the order request carries and which payment screen follows.
 */
package com.dalmevo.bjbus.business.bjtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.alipay.AliPayActivity;
import com.dalmevo.bjbus.util.HeldResponses;
import com.dalmevo.bjbus.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The older holiday order: the payment shown chosen is the one the order goes with. */
@RunWith(RobolectricTestRunner.class)
public class TravelIOrderActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void alipayChosenReachesPayment() {
		HeldResponses.install();
		// Stores a user id before the activity is built; commit() writes it synchronously, so it
		// is in place first.
		Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("v_uid", "42").commit();
		backend.answer("v_bjiorder", "{\"v_status\":\"00\",\"v_data\":{\"posn\":\"P1\",\"otitle\":\"节假日\",\"price\":\"30.00\","
				+ "\"optime\":\"30\",\"oid\":\"5\",\"osn\":\"SN1\"}}");
		HashMap<String, String> line = new HashMap<String, String>();
		// The date carries a trailing comma, and the v_bdate assertion below expects it without
		// one, so the screen must strip it.
		line.put("date", "2026-12-20,");
		line.put("num", "5");
		line.put("price", "30");
		line.put("bid", "7");
		final TravelIOrderActivity a = Robolectric.buildActivity(TravelIOrderActivity.class, new Intent().putExtra("map", line)).setup().get();
		RadioGroup payment = (RadioGroup) a.findViewById(R.id.rg_dd_zffs);
		// -1 means no radio button is checked, so no payment is preselected.
		assertEquals(-1, payment.getCheckedRadioButtonId());
		a.findViewById(R.id.bt_order).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		payment.check(R.id.zfb);
		a.findViewById(R.id.bt_order).performClick();
		assertTrue(backend.waitForRequest("v_bjiorder"));
		assertEquals("2026-12-20", backend.sent("v_bjiorder", "v_bdate"));
		// The zfb button maps to payment code "1" in the order request.
		assertEquals("1", backend.sent("v_bjiorder", "v_opay"));
		assertTrue(Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(AliPayActivity.class.getName(), pay.getComponent().getClassName());
		// The posn from the backend answer becomes the Alipay out_trade_no, linking the order
		// reply to the payment screen.
		assertEquals("P1", ((Map<?, ?>) pay.getSerializableExtra("almap")).get("out_trade_no"));
	}
}
