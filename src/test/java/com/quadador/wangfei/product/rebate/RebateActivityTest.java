/*
 * Checks the coupon list screen and a single coupon's page under Robolectric, with answers from
 * the Backend rule. The list test reads the first row and the user id that was sent. The page test
 * follows two v_rebatesave calls: v_status 1 when the page opens, then v_status 0 when the button
 * is tapped.
 */
package com.quadador.wangfei.product.rebate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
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

/** The user's coupons (优惠券) and one coupon's page. */
@RunWith(RobolectricTestRunner.class)
public class RebateActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void loggedIn() {
		Backend.logIn();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheCoupons() {
		backend.answer("v_rebatelist", "{\"v_status\":\"00\",\"v_data\":[{\"yhxx\":\"满20减5\",\"start_time\":\"2026-12-01\",\"end_time\":\"2026-12-31\"}]}");
		RebateActivity a = Robolectric.buildActivity(RebateActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv_line);
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		}));
		assertEquals("优惠券", text(a.getWindow().getDecorView(), R.id.tv_title));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("满20减5", text(row, R.id.tv_name));
		// The row joins start_time and end_time with a tilde.
		assertEquals("2026-12-01~2026-12-31", text(row, R.id.tv_time));
		assertEquals("42", backend.sent("v_rebatelist", "v_uid"));
	}

	@Test
	public void claimsACoupon() {
		backend.answer("v_actinfo", "{\"v_status\":\"00\",\"v_data\":{\"content\":\"<p>新用户专享</p>\"}}");
		// With receive 0 the button keeps its 领取车票 text and the coupon can still be claimed; the
		// claim request gets this same answer.
		backend.answer("v_rebatesave", "{\"v_status\":\"00\",\"v_data\":{\"receive\":\"0\"}}");
		final RebateInfoActivity a = Robolectric.buildActivity(RebateInfoActivity.class, new Intent().putExtra("id", "12")).setup().get();
		// Both requests go out while the page opens, but a sent request does not mean its answer
		// has been handled, hence the wait below.
		assertTrue(backend.waitForRequest("v_rebatesave"));
		final Button claim = (Button) a.findViewById(R.id.bt_confirm);
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the layout already says 领取车票: the page's answer is in when its text is loaded
				return shadowOf(a.webView).getLastLoadDataWithBaseURL() != null && "领取车票".equals(claim.getText().toString());
			}
		}));
		// The page body is the content field, loaded into the web view as data.
		assertEquals("<p>新用户专享</p>", shadowOf(a.webView).getLastLoadDataWithBaseURL().data);
		assertEquals("12", backend.sent("v_actinfo", "v_id"));
		assertEquals("1", backend.sent("v_rebatesave", "v_status"));
		Backend.settle(); // the claim state's answer also says 领取车票: it must be in before the claim

		claim.performClick();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已领取".equals(claim.getText().toString());
			}
		}));
		// The latest v_rebatesave request now carries 0, replacing the 1 sent when the page
		// opened.
		assertEquals("0", backend.sent("v_rebatesave", "v_status"));
	}
}
