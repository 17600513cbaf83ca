/*
 * Covers three refund flows. The first confirms a pending request from the user-centre list. The
 * second refunds one day of a commuter passenger, chosen on a calendar screen whose result is fed
 * back by hand. The third refunds a number of train tickets. The two price flows share the FEES
 * reply and end in confirmAndSucceed, which checks the payout in the confirm dialog, accepts it
 * and then dismisses the success dialog.
 */
package com.quadador.wangfei.user.order.refund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.user.order.SWOinfoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class RefundTest {
	/**
	 * Fee reply with payable 30, poundage 2 and pay 28, so 30 − 2 = 28. Only pay is asserted, in
	 * et_rpay.
	 */
	private static final String FEES = "{\"v_status\":\"00\",\"v_data\":{\"poundage\":\"2\",\"payable\":\"30\",\"rate\":\"10%\",\"pay\":\"28\"}}";

	@Rule
	public Backend backend = new Backend();

	@Before
	public void logIn() {
		BjbusApplication.getUsermap().put("v_uid", "u1");
		BjbusApplication.getUsermap().put("v_tel", "13900000000");
	}

	/**
	 * Takes a root view, so that dialogs can be searched through their window's decor view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Confirms the refund dialog ("确定" sits on its cancel button) and then the "退款成功" one. */
	private void confirmAndSucceed(String saveAct) {
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("28", text(confirm.getWindow().getDecorView(), R.id.et_rpay));
		confirm.findViewById(R.id.cancel).performClick();
		// Waits until a different dialog becomes the latest one, which shows that the save request
		// came back.
		assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() != confirm));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("退款成功", text(done.getWindow().getDecorView(), R.id.message));
		done.findViewById(R.id.cancel).performClick();
		// Both save actions must carry the order id as v_oid.
		assertEquals("o1", backend.sent(saveAct, "v_oid"));
	}

	@Test
	public void userCenterRefundRequestIsConfirmed() {
		backend.answer("v_swrlist", "{\"v_status\":\"00\",\"v_data\":[{\"id\":\"r1\",\"oid\":\"o1\",\"name\":\"商务1线\","
				+ "\"sdate\":\"2026-12-01\",\"edate\":\"2026-12-31\",\"tkly\":\"行程变更\",\"info\":[{\"ckxm\":\"张三\","
				+ "\"cksj\":\"07:30\",\"scdd\":\"西站\",\"tkje\":\"15\",\"tkrq\":\"2026-12-20\"}]}]}");
		backend.answer("v_swrqr", "{\"v_status\":\"00\"}");
		Activity activity = Robolectric.buildActivity(CFRefundActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_list);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		View row = list.getAdapter().getView(0, null, list);
		// The row joins sdate and edate with "~". A passenger line shows the name, two spaces and
		// the time in parentheses.
		assertEquals("2026-12-01~2026-12-31", text(row, R.id.tv_date));
		ListView people = (ListView) row.findViewById(R.id.lv_peple);
		assertEquals("张三  (07:30)", text(people.getAdapter().getView(0, null, people), R.id.tv_ccr));

		// Confirming sends v_swrqr with the request's id as v_pid and its oid. The list then
		// reloads, so the test waits for a second v_swrlist request.
		row.findViewById(R.id.bt_refund).performClick();
		assertTrue(Backend.waitFor(() -> backend.server().requests("v_swrlist").size() == 2));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("r1", backend.sent("v_swrqr", "v_pid"));
		assertEquals("o1", backend.sent("v_swrqr", "v_oid"));
	}

	@Test
	public void commuterPassengerDayIsRefunded() {
		// obdate holds a comma-separated list of days for the passenger.
		backend.answer("v_swoinfo", "{\"v_status\":\"00\",\"v_data\":{\"bname\":\"商务1线\",\"oblist\":[{\"id\":\"p1\","
				+ "\"obname\":\"张三\",\"obdate\":\"2026-12-20,2026-12-21\"}]}}");
		backend.answer("v_swrprice", FEES);
		backend.answer("v_swrsave", "{\"v_status\":\"00\"}");
		Activity refund = Robolectric.buildActivity(SWRefundActivity.class, new Intent().putExtra("id", "o1")).setup().get();
		final ListView list = (ListView) refund.findViewById(R.id.lv_list);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		assertEquals("商务1线", text(refund.getWindow().getDecorView(), R.id.tv_bname));
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_refund).performClick();

		// The row's refund button starts the calendar for a result, so the intent is taken from
		// the for-result queue.
		Intent toCalendar = shadowOf(refund).getNextStartedActivityForResult().intent;
		final Activity calendar = Robolectric.buildActivity(SWRCalActivity.class, toCalendar).setup().get();
		calendar.findViewById(R.id.bt_confirm).performClick();
		assertTrue(Backend.waitFor(() -> calendar.isFinishing()));
		// Confirming without picking a day sends the first obdate entry as v_date, together with
		// the passenger id as v_obid.
		assertEquals("2026-12-20", backend.sent("v_swrprice", "v_date"));
		assertEquals("p1", backend.sent("v_swrprice", "v_obid"));
		// Robolectric does not deliver results by itself, so the calendar's result intent is
		// passed back by hand with result code 30.
		shadowOf(refund).receiveResult(toCalendar, 30, shadowOf(calendar).getResultIntent());

		confirmAndSucceed("v_swrsave");
		assertEquals("2026-12-20", backend.sent("v_swrsave", "v_date"));
		// A successful commuter refund reopens SWOinfoActivity for the same order.
		Intent info = shadowOf(refund).getNextStartedActivity();
		assertEquals(SWOinfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("o1", info.getStringExtra("id"));
	}

	@Test
	public void trainTicketsAreRefunded() {
		backend.answer("v_trainrinfo", "{\"v_status\":\"00\",\"v_data\":{\"title\":\"北京-承德\",\"sdate\":\"2026-12-20\",\"number\":\"2\"}}");
		backend.answer("v_trainrprice", FEES);
		backend.answer("v_trainrsave", "{\"v_status\":\"00\"}");
		Activity refund = Robolectric.buildActivity(TrainRefundActivity.class, new Intent().putExtra("id", "o1")).setup().get();
		final View root = refund.getWindow().getDecorView();
		// Waits until the ticket number from the reply shows, because bt_jia only makes sense
		// after the load.
		assertTrue(Backend.waitFor(() -> "2".equals(text(root, R.id.tv_ccrs))));
		refund.findViewById(R.id.bt_jia).performClick();
		// After one bt_jia click the price request carries v_num "1", and the reply's pay value 28
		// fills et_rpay.
		assertTrue(Backend.waitFor(() -> "28".equals(text(root, R.id.et_rpay))));
		assertEquals("1", backend.sent("v_trainrprice", "v_num"));
		refund.findViewById(R.id.bt_comfirm).performClick();

		confirmAndSucceed("v_trainrsave");
		assertEquals("1", backend.sent("v_trainrsave", "v_num"));
		// back to the order screen that opened the refund (intercity or community), which reloads
		assertTrue(refund.isFinishing());
		assertNull(shadowOf(refund).getNextStartedActivity());
	}
}
