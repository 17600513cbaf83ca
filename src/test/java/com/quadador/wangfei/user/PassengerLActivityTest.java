/*
 * Covers the frequent-passenger list in PassengerLActivity and its editor PassengerEActivity.
 * list() registers a two-passenger v_clpeople answer and a bare success for v_ecpeople, opens the
 * list and waits for its adapter. Every later add, edit and delete goes through v_ecpeople, told
 * apart by v_type (1 for an edit, 2 for a delete) and by v_pid (empty for a new passenger). The
 * Before method logs in, and the list request then carries user id 42.
 */
package com.quadador.wangfei.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Backend;

/** The user's passengers (常用乘客): list, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class PassengerLActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void loggedIn() {
		Backend.logIn();
	}

	private PassengerLActivity list() {
		// The v_ecpeople answer is registered together with the list answer, so the edit, delete
		// and add steps need no further setup.
		backend.answer("v_clpeople", "{\"v_status\":\"00\",\"v_data\":["
				+ "{\"v_pid\":\"p1\",\"v_pname\":\"王五\",\"v_ptel\":\"13600136000\",\"v_pic\":\"10007510123456789\"},"
				+ "{\"v_pid\":\"p2\",\"v_pname\":\"赵六\",\"v_ptel\":\"13500135000\",\"v_pic\":\"10007511123456789\"}]}");
		backend.answer("v_ecpeople", "{\"v_status\":\"00\"}");
		final PassengerLActivity a = Robolectric.buildActivity(PassengerLActivity.class).setup().get();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) a.findViewById(R.id.lv)).getAdapter() != null;
			}
		}));
		return a;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsEditsAndDeletesPassengers() {
		PassengerLActivity a = list();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		final ListAdapter adapter = lv.getAdapter();
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, lv);
		assertEquals("王五", text(row, R.id.ckname));
		// The phone is masked to its first three and last four digits (13600136000 becomes
		// 136****6000), while the card number is shown in full.
		assertEquals("136****6000", text(row, R.id.cktel));
		assertEquals("10007510123456789", text(row, R.id.ckno));
		assertEquals("42", backend.sent("v_clpeople", "v_uid"));

		// The edit icon starts the editor for this row's passenger, so its fields come prefilled
		// and pid p1 is sent back.
		row.findViewById(R.id.edck).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		PassengerEActivity e = Robolectric.buildActivity(PassengerEActivity.class, edit).setup().get();
		assertEquals("王五", ((EditText) e.findViewById(R.id.et_name)).getText().toString());
		((EditText) e.findViewById(R.id.et_tel)).setText("13600136001");
		e.findViewById(R.id.bt_submit).performClick();
		assertTrue(backend.waitForRequest("v_ecpeople"));
		assertEquals("p1", backend.sent("v_ecpeople", "v_pid"));
		// v_type 1 together with pid p1 marks an edit of an existing passenger.
		assertEquals("1", backend.sent("v_ecpeople", "v_type"));
		assertEquals("13600136001", backend.sent("v_ecpeople", "v_ptel"));

		// The delete button on the same row view removes p1. The adapter shrinks to one item only
		// after the answer is handled, which is why its count is polled.
		row.findViewById(R.id.btck).performClick();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == 1;
			}
		}));
		assertEquals("2", backend.sent("v_ecpeople", "v_type"));
		assertEquals("p1", backend.sent("v_ecpeople", "v_pid"));
		// After the deletion, the remaining passenger moves up to position 0.
		assertEquals("赵六", text(adapter.getView(0, null, lv), R.id.ckname));
	}

	@Test
	public void addsAPassenger() {
		PassengerLActivity a = list();
		a.findViewById(R.id.bt_edit).performClick();
		final PassengerEActivity e = Robolectric.buildActivity(PassengerEActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) e.findViewById(R.id.et_name)).setText("李四");
		((EditText) e.findViewById(R.id.et_tel)).setText("13700137000");
		((EditText) e.findViewById(R.id.et_pic)).setText("1000751012345678");
		// A 16-digit card number is rejected before sending, so no v_ecpeople request has been
		// made yet.
		e.findViewById(R.id.bt_submit).performClick();
		assertTrue(backend.server().requests("v_ecpeople").isEmpty());

		((EditText) e.findViewById(R.id.et_pic)).setText("10007510123456780");
		// With 17 digits the form goes through; the editor then finishes and starts the list
		// again.
		e.findViewById(R.id.bt_submit).performClick();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return e.isFinishing();
			}
		}));
		assertEquals("李四", backend.sent("v_ecpeople", "v_pname"));
		// A new passenger has no pid yet, so v_pid goes out empty.
		assertEquals("", backend.sent("v_ecpeople", "v_pid"));
		assertEquals(PassengerLActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
	}
}
