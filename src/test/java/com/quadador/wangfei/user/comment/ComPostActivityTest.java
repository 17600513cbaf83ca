/*
 * Checks ComPostActivity, the ride rating screen. Opened with order id o1, it loads the ride's
 * line, station and departure time from v_linecomment. It then posts the star rank, comment text
 * and order id back to v_linecomment, and finishes with a thank-you toast. The load and the submit
 * use the same request name, so the answer is replaced between the two.
 */
package com.quadador.wangfei.user.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;

import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class ComPostActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void rideIsShownAndRatedWithStarsAndText() {
		// The user id and phone are put straight into the user map instead of calling
		// Backend.logIn.
		BjbusApplication.getUsermap().put("v_uid", "u1");
		BjbusApplication.getUsermap().put("v_tel", "13900000000");
		backend.answer("v_linecomment", "{\"v_status\":\"00\",\"v_data\":{\"xlxx\":\"社区1线\",\"zdxx\":\"西站\",\"fcsj\":\"07:30\"}}");
		final Activity activity = Robolectric.buildActivity(ComPostActivity.class, new Intent().putExtra("id", "o1")).setup().get();
		final TextView line = (TextView) activity.findViewById(R.id.carinfo);
		// The line name appears only after the load answer is handled, so it is polled.
		assertTrue(Backend.waitFor(() -> "社区1线".equals(line.getText().toString())));

		View star = activity.findViewById(R.id.star);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at 0.7 of the star bar's width sets the rating that is later sent
		// as v_rank 4.
		star.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, star.getWidth() * 0.7f, 1, 0));
		((TextView) activity.findViewById(R.id.comment)).setText("准点");
		// Registering again replaces the load answer with a bare success for the submit.
		backend.answer("v_linecomment", "{\"v_status\":\"00\"}");
		activity.findViewById(R.id.bt_submit).performClick();
		assertTrue(Backend.waitFor(() -> activity.isFinishing()));
		assertEquals("感谢你的评价", ShadowToast.getTextOfLatestToast());
		assertEquals("4", backend.sent("v_linecomment", "v_rank"));
		assertEquals("准点", backend.sent("v_linecomment", "v_content"));
		// The order id passed in the opening intent is sent back as v_oid.
		assertEquals("o1", backend.sent("v_linecomment", "v_oid"));
	}
}
