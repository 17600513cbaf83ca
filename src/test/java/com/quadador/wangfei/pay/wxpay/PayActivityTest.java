/*
 * Checks PayActivity for a holiday order (state 9) on its two ways of obtaining a prepay id. A
 * saved pay request can arrive as JSON in wxulr with an empty paykey, or an order XML can arrive
 * as paykey with an empty wxulr, in which case the screen's getPrepayId task supplies the id.
 * WXAPIFactory records every PayReq sent, and the tests read the last one. @After resets the
 * success flag and clears that record, so requests from one test never show up in another.
 */
package com.quadador.wangfei.pay.wxpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.user.order.HolidayOinfoActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
	@Rule
	public Backend backend = new Backend();

	@After
	public void reset() {
		WXAPIFactory.setPaymentsSucceed(false);
		WXAPIFactory.clearSentRequests();
	}

	/** The payment screen for a holiday order (state 9) with the given saved pay request and paykey. */
	private static Activity pay(String wxulr, String paykey) {
		// "wxulr" is the key PayActivity reads for the saved pay request, spelled as it stands;
		// price, busname and osn feed the labels.
		HashMap<String, String> almap = new HashMap<String, String>();
		almap.put("price", "30");
		almap.put("oid", "o1");
		almap.put("osn", "SN1");
		almap.put("busname", "郊游");
		almap.put("type", "18");
		almap.put("state", "9");
		almap.put("wxulr", wxulr);
		almap.put("paykey", paykey);
		return Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("almap", almap)).setup().get();
	}

	/** An order the server already placed with WeChat (payid "9", empty paykey, wxulr the pay request). */
	@Test
	public void placedOrderIsHandedToWechatAndDetailsOpenTheOrder() {
		// The JSON fields prepayid and sign are expected to be copied into the PayReq that is
		// sent.
		Activity activity = pay("{\"prepayid\":\"wx42\",\"noncestr\":\"n1\",\"timestamp\":\"1765700000\",\"sign\":\"S1\"}", "");
		assertEquals("30", ((TextView) activity.findViewById(R.id.zj)).getText().toString());
		assertEquals("郊游", ((TextView) activity.findViewById(R.id.tv_lx)).getText().toString());

		List<?> sent = WXAPIFactory.getSentRequests();
		PayReq req = (PayReq) sent.get(sent.size() - 1);
		assertEquals("wx42", req.prepayId);
		assertEquals("S1", req.sign);
		// The app id comes from Constants and not from the saved request.
		assertEquals(Constants.APP_ID, req.appId);

		// The details button opens the holiday order screen for oid and also finishes the payment
		// screen.
		activity.findViewById(R.id.bt_ddxq).performClick();
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(HolidayOinfoActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("o1", order.getStringExtra("id"));
		assertTrue(activity.isFinishing());
	}

	/** A new-version caller hands the WeChat order XML as paykey: v_report names the order number WeChat was given. */
	@Test
	public void unifiedOrderIsReportedByItsOrderNumber() throws Exception {
		Activity activity = pay("", "<xml><body>郊游</body><out_trade_no>T2026001</out_trade_no><total_fee>3000</total_fee></xml>");
		// WeChat's unified order (https, out of the stand-in's reach) answers with a prepay id
		Field task = PayActivity.class.getDeclaredField("getPrepayId");
		task.setAccessible(true);
		Method answered = task.getType().getDeclaredMethod("onPostExecute", Map.class);
		answered.setAccessible(true);
		answered.invoke(task.get(activity), Collections.singletonMap("prepay_id", "wx43"));
		assertTrue(backend.waitForRequest("v_report"));
		// v_report carries the out_trade_no taken from the XML as its v_data.
		assertEquals("T2026001", backend.sent("v_report", "v_data"));
		List<?> sent = WXAPIFactory.getSentRequests();
		// The prepay id from that map must end up in the PayReq sent after it.
		assertEquals("wx43", ((PayReq) sent.get(sent.size() - 1)).prepayId);
	}
}
