/*
 * Exercises the dynamic bus waiting screen against two trip states from v_dynamicstatus. Status 2
 * shows the booking button and orders through to payment. Status 1 shows the waiting view and
 * cancels after a confirmation dialog. status() builds the shared reply so that only the state
 * code differs. Both screens open with id 66, which the cancel request must echo.
 */
package com.quadador.wangfei.product.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.pay.wxpay.PayActivity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class BespeakActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void user() {
		BjbusApplication.getUsermap().put("v_uid", "u1");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
	}

	/**
	 * s becomes the status field. sstation and estation make the 回龙观→西二旗 header, and price 10 with
	 * prime 12 fill the fare fields.
	 */
	static String status(String s) {
		return "{'v_status':'00','v_data':{'status':'" + s + "','sstation':'回龙观','estation':'西二旗','stime':'8:00',"
				+ "'num':'1','crentime':'100','maxtime':'','paytips':'p','price':'10','prime':'12','yhxx':''}}";
	}

	@Test
	public void matchedTripIsPaid() {
		backend.answer("v_dynamicstatus", status("2"))
				.answer("v_dynamicorder", "{'v_status':'00','v_data':{'price':'10','oid':'5','osn':'D5','paykey':'k'}}");
		BespeakActivity wait = Robolectric.buildActivity(BespeakActivity.class, new Intent().putExtra("id", "66")).setup().get();
		View book = wait.findViewById(R.id.tv_book);
		// tv_book becomes visible once the status 2 reply is applied, so waiting on it confirms
		// the reply arrived.
		assertTrue(Backend.waitFor(() -> book.getVisibility() == View.VISIBLE));
		assertEquals("回龙观→西二旗", ((TextView) wait.findViewById(R.id.tv_where)).getText().toString());
		((RadioGroup) wait.findViewById(R.id.rg_dd_zffs)).check(R.id.wxzf);
		book.performClick();
		assertTrue(Backend.waitFor(() -> shadowOf(wait).peekNextStartedActivity() != null));
		// The order request must carry v_status 1 while the trip status was 2.
		assertEquals("1", backend.sent("v_dynamicorder", "v_status"));
		Intent pay = shadowOf(wait).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("D5", ((HashMap<?, ?>) pay.getSerializableExtra("almap")).get("osn"));
	}

	@Test
	public void searchingTripIsCancelled() {
		backend.answer("v_dynamicstatus", status("1"))
				.answer("v_dynamiccancel", "{'v_status':'00','v_data':{'isuse':'1'}}");
		BespeakActivity wait = Robolectric.buildActivity(BespeakActivity.class, new Intent().putExtra("id", "66")).setup().get();
		assertTrue(Backend.waitFor(() -> wait.findViewById(R.id.tv_owait).getVisibility() == View.VISIBLE));
		wait.findViewById(R.id.tv_ocancel).performClick();
		// btn_pos is the confirming button of the dialog; the cancel request goes out only after
		// it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// The screen finishes after the cancel, whose reply has isuse 1; then the id sent is
		// checked.
		assertTrue(Backend.waitFor(() -> wait.isFinishing()));
		assertEquals("66", backend.sent("v_dynamiccancel", "v_id"));
	}
}
