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

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
	@After
	public void reset() {
		WXAPIFactory.setPaymentsSucceed(false);
		WXAPIFactory.clearSentRequests();
	}

	/** An order the server already placed with WeChat (payid "9", empty paykey, wxulr the pay request). */
	@Test
	public void placedOrderIsHandedToWechatAndDetailsOpenTheOrder() {
		HashMap<String, String> almap = new HashMap<String, String>();
		almap.put("price", "30");
		almap.put("oid", "o1");
		almap.put("osn", "SN1");
		almap.put("busname", "郊游");
		almap.put("type", "18");
		almap.put("state", "9");
		almap.put("paykey", "");
		almap.put("wxulr", "{\"prepayid\":\"wx42\",\"noncestr\":\"n1\",\"timestamp\":\"1765700000\",\"sign\":\"S1\"}");
		Activity activity = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("almap", almap)).setup().get();
		assertEquals("30", ((TextView) activity.findViewById(R.id.zj)).getText().toString());
		assertEquals("郊游", ((TextView) activity.findViewById(R.id.tv_lx)).getText().toString());

		List<?> sent = WXAPIFactory.getSentRequests();
		PayReq req = (PayReq) sent.get(sent.size() - 1);
		assertEquals("wx42", req.prepayId);
		assertEquals("S1", req.sign);
		assertEquals(Constants.APP_ID, req.appId);

		activity.findViewById(R.id.bt_ddxq).performClick();
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(HolidayOinfoActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("o1", order.getStringExtra("id"));
		assertTrue(activity.isFinishing());
	}
}
