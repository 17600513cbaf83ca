/*
 * Fills the order screen with one rider and checks what pressing submit does. A complete form
 * sends an IOrder request and opens payment with the returned order number. A cleared name stops
 * with a toast before any request is sent. A failed request shows a failure toast and closes the
 * waiting dialog. Each test starts from fill(), which saves the user id and builds the screen from
 * the extras the line page passes.
 */
package com.dalmevo.bjbus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.alipay.AliPayActivity;
import com.dalmevo.bjbus.util.Utils;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SubmitOrderTest {
	@Rule
	public Backend backend = new Backend();

	/** The order screen as the line page (OpenLineInfo) opens it after its price check, one rider filled in. */
	private static SubmitOrder fill() {
		// The saved user id is sent as v_uid, hence "42" in the request checks.
		Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("v_uid", "42").commit();
		// CalendarSelect.bscommunity is static; clearing it keeps a value left by an earlier test
		// out of this screen.
		CalendarSelect.bscommunity = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrder.class).putExtra("state", "zyyd")
				.putExtra("v_bdate", "2024-05-08").putExtra("bgoodsid", "7").putExtra("price", "20")
				.putExtra("shop_price", "25").putExtra("shop_rate", "8折").putExtra("bscommunity", "望京,国贸")
				.putExtra("busname", "天通苑----国贸(发车时间: 07:30)");
		final SubmitOrder order = Robolectric.buildActivity(SubmitOrder.class, intent).setup().get();
		// The first rider row is filled field by field.
		View rider = ((ListView) order.findViewById(R.id.line_ccr)).getChildAt(0);
		((EditText) rider.findViewById(R.id.et_ccrxm)).setText("张三");
		((EditText) rider.findViewById(R.id.et_ccrsj)).setText("13800000000");
		((EditText) rider.findViewById(R.id.et_yktkh)).setText("10007510123456789");
		((Spinner) rider.findViewById(R.id.et_scdd)).setSelection(2);
		// Idling the main looper lets the spinner selection and the text changes settle before the
		// caller clicks submit.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return order;
	}

	@Test
	public void submittingSendsTheOrderAndOpensPayment() {
		// v_status 00 marks success, and ordersn is what reaches the payment screen as
		// out_trade_no.
		backend.answer("IOrder", "{\"v_status\":\"00\",\"ordersn\":\"SN1\",\"otitle\":\"K1\",\"price\":\"20\","
				+ "\"optime\":\"30\",\"oid\":\"5\",\"osn\":\"SN1\"}");
		final SubmitOrder order = fill();
		order.findViewById(R.id.bt_submit).performClick();

		assertTrue(backend.waitForRequest("IOrder"));
		assertEquals("42", backend.sent("IOrder", "v_uid"));
		assertEquals("7", backend.sent("IOrder", "v_gid"));
		assertEquals("2024-05-08", backend.sent("IOrder", "v_bdate"));
		assertEquals("1", backend.sent("IOrder", "v_btype"));
		// v_oblist joins the rider's name, phone, card number and the stop picked at spinner
		// position 2 with |, which gives 国贸 as the last field.
		assertEquals("张三|13800000000|10007510123456789|国贸", backend.sent("IOrder", "v_oblist"));
		// v_oprice takes the price extra, 20, not the shop_price of 25.
		assertEquals("20", backend.sent("IOrder", "v_oprice"));
		assertEquals("1", backend.sent("IOrder", "v_opay"));
		// Payment opens only after the reply is handled, so the test waits for a started activity
		// before reading it.
		assertTrue(Backend.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null));
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals(AliPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("SN1", ((Map<?, ?>) pay.getSerializableExtra("almap")).get("out_trade_no"));
	}

	@Test
	public void aClearedNameIsIncompleteAndNothingIsSent() {
		SubmitOrder order = fill();
		View rider = ((ListView) order.findViewById(R.id.line_ccr)).getChildAt(0);
		((EditText) rider.findViewById(R.id.et_ccrxm)).setText("");
		order.findViewById(R.id.bt_submit).performClick();
		assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
		// Settling lets any request that was started arrive before the check that IOrder saw none.
		Backend.settle();
		assertTrue(backend.server().requests("IOrder").isEmpty());
	}

	@Test
	public void aFailedSubmissionSaysSoAndClosesTheWait() {
		SubmitOrder order = fill();
		// No IOrder reply is set in this test, so the request reaches the backend but does not
		// succeed.
		order.findViewById(R.id.bt_submit).performClick();
		assertTrue(backend.waitForRequest("IOrder"));
		assertTrue(Backend.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast())));
		// The waiting dialog must not be left showing after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
