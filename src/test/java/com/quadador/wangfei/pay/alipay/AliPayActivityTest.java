/*
 * Opens AliPayActivity with the order map an order screen hands over and checks both outcomes of
 * PayTask. Whether PayTask succeeds is set by PayTask.setPaymentsSucceed, and PayTask records each
 * order string it is given. An unpaid result must show a failure toast and keep the screen open. A
 * paid result must finish the screen and open DirectOinfoActivity for the order, and @After
 * switches payments back to failing for later tests.
 */
package com.quadador.wangfei.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.user.order.DirectOinfoActivity;

import java.util.HashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class AliPayActivityTest {
	@Rule
	public Backend backend = new Backend();

	@After
	public void unpaid() {
		PayTask.setPaymentsSucceed(false);
	}

	/** What an order screen hands over for Alipay (DirectOinfoActivity, payid "1"). */
	private Activity pay() {
		// osn is shown as the order number, oid is forwarded as the order id, and paykey is the
		// signed order string handed to PayTask.
		HashMap<String, String> almap = new HashMap<String, String>();
		almap.put("price", "30");
		almap.put("oid", "o1");
		almap.put("osn", "SN1");
		almap.put("busname", "快速直达专线");
		almap.put("type", "20");
		almap.put("paykey", "SIGNED-ORDER");
		almap.put("state", "1");
		return Robolectric.buildActivity(AliPayActivity.class, new Intent().putExtra("almap", almap)).setup().get();
	}

	@Test
	public void unpaidAnswerSaysFailedAndPaidAnswerOpensTheOrder() {
		final Activity unpaid = pay();
		assertEquals("SN1", ((TextView) unpaid.findViewById(R.id.ddh)).getText().toString());
		// The toast only appears after the payment call returns, so it is polled for rather than
		// checked straight away.
		assertTrue(Backend.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(unpaid.isFinishing());
		// The last recorded order shows that paykey reached PayTask unchanged.
		assertEquals("SIGNED-ORDER", PayTask.getOrders().get(PayTask.getOrders().size() - 1));

		// Set before the second launch, because each AliPayActivity pays as soon as it is built.
		PayTask.setPaymentsSucceed(true);
		final Activity paid = pay();
		assertTrue(Backend.waitFor(() -> paid.isFinishing()));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Intent order = shadowOf(paid).getNextStartedActivity();
		assertEquals(DirectOinfoActivity.class.getName(), order.getComponent().getClassName());
		// The order screen receives oid under the extra "id".
		assertEquals("o1", order.getStringExtra("id"));
	}
}
