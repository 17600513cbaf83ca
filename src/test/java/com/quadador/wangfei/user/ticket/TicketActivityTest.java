/*
 * Robolectric tests drive the ticket screens against canned JSON answers that the Backend rule
 * returns per request action, then check both the request parameters sent and the views shown. The
 * flow runs from LTTicketActivity (ticket types, with a red mark on held types) to LTicketActivity
 * (tickets of one type, with a search) to WTicketActivity (one ticket, its status polled, and a
 * share dialog). Each test checks the Intent that would start the next screen. The last two tests
 * cover polling: a status change is shown once, and not at all after the screen is closed.
 */
package com.quadador.wangfei.user.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.user.ActActivity;
import com.quadador.wangfei.view.dialog.CustomImageDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class TicketActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void login() {
		// Runs before each test so the screens find a logged-in user; the first test expects this
		// v_uid "7" to be sent with v_ihticket.
		BjbusApplication.getUsermap().put("v_uid", "7");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
	}

	private static View row(ListView list, int i) {
		// Measures and lays the list out at 480 by 2000 so getView runs against a sized parent;
		// the null convertView always gives a freshly inflated row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void myTicketsMarkHeldTypesAndOpenAType() {
		// The user holds type 3 and the types are 3 (班车) and 13 (快车), so row 0 should carry the
		// red mark and row 1 should not.
		backend.answer("v_ihticket", "{\"v_status\":\"00\",\"v_data\":{\"detail\":[{\"type\":\"3\"}]}}");
		backend.answer("v_tickettype", "{\"v_status\":\"00\",\"v_data\":[{\"id\":\"1\",\"type\":\"3\",\"name\":\"班车\"},"
				+ "{\"id\":\"2\",\"type\":\"13\",\"name\":\"快车\"}]}");
		LTTicketActivity a = Robolectric.buildActivity(LTTicketActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.lv_ticket);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		assertEquals("7", backend.sent("v_ihticket", "v_uid"));
		View first = row(list, 0), second = row(list, 1);
		assertEquals("班车", ((TextView) first.findViewById(R.id.et_cplx)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.et_red).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.et_red).getVisibility());
		// Rebinding row 0's view, whose mark is VISIBLE, for position 1 requires the adapter to
		// set GONE explicitly and not only VISIBLE.
		assertEquals(View.GONE, list.getAdapter().getView(1, first, list).findViewById(R.id.et_red).getVisibility());

		// Clicking row 1 should pass that row's own type map as "tmap", so its type is 13, not 3.
		second.findViewById(R.id.xlxx).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LTicketActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13", ((Map<?, ?>) next.getSerializableExtra("tmap")).get("type"));
	}

	@Test
	public void ticketsOfATypeSearchAndOpenOne() {
		backend.answer("v_itickets", "{\"v_status\":\"00\",\"v_data\":[{\"posn\":\"S100\",\"ptel\":\"13800000000\","
				+ "\"parea\":\"西直门\",\"pstime\":\"08:00\",\"pstate\":\"1\"}]}");
		// LTicketActivity reads this map: its name plus 乘车票 forms the title, and its type is sent
		// as v_type.
		HashMap<String, String> tmap = new HashMap<String, String>();
		tmap.put("id", "8");
		tmap.put("type", "8");
		tmap.put("name", "定制公交");
		LTicketActivity a = Robolectric.buildActivity(LTicketActivity.class,
				new Intent().putExtra("tmap", tmap)).setup().get();
		final ListView list = a.findViewById(R.id.order_listview);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		assertEquals("定制公交乘车票", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("8", backend.sent("v_itickets", "v_type"));

		((TextView) a.findViewById(R.id.et_searchcpmc)).setText(" 西直门 ");
		a.findViewById(R.id.bt_old).performClick();
		a.findViewById(R.id.bt_cx).performClick();
		// The first load also called v_itickets, so the search is recognised by its parameters and
		// not by the request count.
		assertTrue(Backend.waitFor(() -> backend.server().requests("v_itickets").stream()
				.anyMatch(r -> "西直门".equals(r.param("v_key")) && "1".equals(r.param("v_status")))));

		View row = row(list, 0);
		assertEquals("S100", ((TextView) row.findViewById(R.id.tv_ddh)).getText().toString());
		assertEquals("西直门", ((TextView) row.findViewById(R.id.tv_scdd)).getText().toString());
		// The row's posn and the tmap name become the extras for WTicketActivity.
		row.findViewById(R.id.ticketinfo).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WTicketActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("S100", next.getStringExtra("posn"));
		assertEquals("定制公交", next.getStringExtra("name"));
	}

	@Test
	public void usedSharedTicketOffersTheShareDialog() {
		// Status 1 is the first status the screen sees; bt_share stays GONE until a later poll
		// reports a change.
		backend.answer("v_ticketinfo", "{\"v_status\":\"00\",\"v_data\":{\"ishare\":\"1\",\"status\":\"1\",\"id\":\"55\",\"actid\":\"9\"}}");
		backend.answer("v_shareurl", "{\"v_status\":\"00\",\"v_data\":{\"id\":\"77\"}}");
		WTicketActivity a = Robolectric.buildActivity(WTicketActivity.class, new Intent()
				.putExtra("posn", "S100").putExtra("ptel", "13800000000").putExtra("name", "定制公交")).setup().get();
		assertTrue(shadowOf(a.myWebView).getLastLoadedUrl().contains("v_act=v_ticket&"));
		// the screen keeps the seen status to itself
		assertTrue(Backend.waitFor(() -> "1".equals(ReflectionHelpers.getField(a, "status"))));
		assertEquals(View.GONE, a.findViewById(R.id.bt_share).getVisibility());

		// With the answer switched to status 2, idleFor moves the main looper clock 3 seconds so
		// main-thread work due by then runs.
		backend.answer("v_ticketinfo", "{\"v_status\":\"00\",\"v_data\":{\"ishare\":\"1\",\"status\":\"2\",\"id\":\"55\",\"actid\":\"9\"}}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		a.check(); // a second poll while the first is in flight: the change is shown once
		assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		Backend.settle();
		// settle lets outstanding work finish first; exactly one CustomImageDialog shows that the
		// two overlapping polls displayed the change only once.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof CustomImageDialog).count());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_share).getVisibility());

		Dialog d = ShadowDialog.getLatestDialog();
		// The click should close the dialog and send v_shareurl with the ticket id 55 as v_sid;
		// the answer's id 77 and the ticket's actid 9 become ActActivity's id and act_id extras.
		d.findViewById(R.id.image).performClick();
		assertTrue(Backend.waitFor(() -> !d.isShowing()));
		assertEquals("55", backend.sent("v_shareurl", "v_sid"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("77", next.getStringExtra("id"));
		assertEquals("9", next.getStringExtra("act_id"));
	}

	@Test
	public void aChangeAnsweredAfterTheTicketIsClosedShowsNoDialog() {
		backend.answer("v_ticketinfo", "{\"v_status\":\"00\",\"v_data\":{\"ishare\":\"1\",\"status\":\"1\",\"id\":\"55\",\"actid\":\"9\"}}");
		ActivityController<WTicketActivity> c = Robolectric.buildActivity(WTicketActivity.class, new Intent()
				.putExtra("posn", "S100").putExtra("ptel", "13800000000").putExtra("name", "定制公交")).setup();
		WTicketActivity a = c.get();
		assertTrue(Backend.waitFor(() -> "1".equals(ReflectionHelpers.getField(a, "status"))));
		// The status changes to 2 and check() starts a poll, but leftButton and destroy close the
		// screen before that answer is handled.
		backend.answer("v_ticketinfo", "{\"v_status\":\"00\",\"v_data\":{\"ishare\":\"1\",\"status\":\"2\",\"id\":\"55\",\"actid\":\"9\"}}");
		a.check();
		a.findViewById(R.id.leftButton).performClick();
		c.pause().stop().destroy();
		Backend.settle();
		// Two v_ticketinfo requests show that the second poll really went out; an empty dialog
		// list shows that its late answer produced no dialog.
		assertEquals(2, backend.server().requests("v_ticketinfo").size());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}
}
