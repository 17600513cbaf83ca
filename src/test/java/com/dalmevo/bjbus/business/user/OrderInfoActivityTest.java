/*
 * Robolectric test of the order detail screen. Each open serves a new OInfo reply and builds the
 * activity. The test then checks when the continue-payment button shows and where it leads, for
 * both Alipay and WeChat orders.
 */
package com.dalmevo.bjbus.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.alipay.AliPayActivity;
import com.dalmevo.bjbus.util.HeldResponses;
import com.dalmevo.bjbus.wxpay.PayActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** The older order details (from MyOrderActivity): 继续支付 only for an unpaid order. */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * ostyle and opay go into the reply as strings, while pay is raw JSON spliced in as the last
	 * field of v_llist, such as a payid and an optional wxulr object.
	 */
	private Activity open(String ostyle, String opay, String pay) {
		backend.answer("OInfo", "{\"v_llist\":{\"osn\":\"SN1\",\"ostyle\":\"" + ostyle + "\",\"opay\":\"" + opay + "\",\"refund_str\":\"\","
				+ "\"bdate\":\"2026-12-20\",\"gname\":\"天通苑-国贸\",\"gprice\":\"20\",\"gnum\":\"1\",\"bstime\":\"07:30\",\"oprice\":\"20\","
				+ "\"ordersn\":\"P1\",\"otitle\":\"天通苑-国贸\",\"optime\":\"30\",\"oblist\":[]," + pay + "}}");
		final Activity a = Robolectric.buildActivity(OrderInfoActivity.class,
				new Intent().putExtra("oid", "5").putExtra("type", "myorder")).setup().get();
		// The order number appearing in tv_ddh marks that the reply has been applied.
		assertTrue(Backend.waitFor(() -> "SN1".equals(((TextView) a.findViewById(R.id.tv_ddh)).getText().toString())));
		assertEquals("5", backend.sent("OInfo", "v_oid"));
		return a;
	}

	@Test
	public void onlyAnUnpaidOrderContinuesToPayment() {
		HeldResponses.install();
		// ostyle 1 with opay 2 counts as paid here, and the button stays hidden; ostyle 0 with
		// opay 0 shows it.
		assertEquals(View.GONE, open("1", "2", "\"payid\":\"1\"").findViewById(R.id.bt_jxzf).getVisibility());

		Activity unpaid = open("0", "0", "\"payid\":\"1\"");
		View more = unpaid.findViewById(R.id.bt_jxzf);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Intent pay = shadowOf(unpaid).getNextStartedActivity();
		// payid 1 sends the unpaid order to the Alipay screen.
		assertEquals(AliPayActivity.class.getName(), pay.getComponent().getClassName());

		// WeChat: the saved pay request (wxulr) is handed on with an empty paykey and sent to WeChat
		Activity wechat = open("0", "0", "\"payid\":\"9\",\"wxulr\":{\"prepayid\":\"wx42\",\"noncestr\":\"n1\",\"timestamp\":\"1765700000\",\"sign\":\"S1\"}");
		wechat.findViewById(R.id.bt_jxzf).performClick();
		pay = shadowOf(wechat).getNextStartedActivity();
		assertEquals("", ((Map<?, ?>) pay.getSerializableExtra("almap")).get("paykey"));
		// Clearing before building PayActivity means the last recorded request must be the one it
		// sent.
		WXAPIFactory.clearSentRequests();
		Robolectric.buildActivity(PayActivity.class, pay).setup();
		List<?> sent = WXAPIFactory.getSentRequests();
		assertEquals("wx42", ((PayReq) sent.get(sent.size() - 1)).prepayId);
		// Cleared again so recorded requests do not carry over into other tests.
		WXAPIFactory.clearSentRequests();
	}
}
