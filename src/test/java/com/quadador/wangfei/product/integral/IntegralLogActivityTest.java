/*
 * Drives the points log screen and the points record screen under Robolectric, using answers
 * registered with the Backend rule, and checks each screen's title, its first list row and the
 * parameters it sent. Each answer is registered before its screen is built, because the request
 * goes out during setup. firstRow waits until the list has an adapter and then reads row 0.
 */
package com.quadador.wangfei.product.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Backend;

/** The points log and record, opened from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class IntegralLogActivityTest {
	@Rule
	public Backend backend = new Backend();

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View firstRow(Activity a) {
		final ListView lv = (ListView) a.findViewById(R.id.lv_line);
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		}));
		// Row 0 is built with no recycled view, so the check does not depend on the list having
		// been laid out.
		return lv.getAdapter().getView(0, null, lv);
	}

	@Test
	public void listsThePointsLogAndRecord() {
		Backend.logIn();
		backend.answer("v_integrallog", "{\"v_status\":\"00\",\"v_data\":[{\"title\":\"签到\",\"points\":\"5\",\"time\":\"2026-12-01\"}]}");
		backend.answer("v_integralrecord", "{\"v_status\":\"00\",\"v_data\":[{\"title\":\"兑换车票\",\"points\":\"-100\",\"time\":\"2026-12-02\"}]}");

		Activity log = Robolectric.buildActivity(IntegralLogActivity.class).setup().get();
		View row = firstRow(log);
		assertEquals("积分明细", text(log.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("签到", text(row, R.id.tv_name));
		// The raw points value 5 is shown with the unit appended.
		assertEquals("5 积分", text(row, R.id.tv_point));
		assertEquals("2026-12-01", text(row, R.id.tv_time));
		assertEquals("42", backend.sent("v_integrallog", "v_uid"));

		Activity record = Robolectric.buildActivity(IntegralRecordActivity.class).setup().get();
		row = firstRow(record);
		assertEquals("积分记录", text(record.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("兑换车票", text(row, R.id.tv_name));
		assertEquals("13800138000", backend.sent("v_integralrecord", "v_tel"));
	}
}
