/*
 * Exercises two dialog-style screens against answers the Backend rule serves.
 * CommonUtil.isCommentPop fetches v_commentpop and opens CommentActivity with its title and
 * description. PricePopWindow quotes a trip through v_dynamicorder, with and without a coupon from
 * v_rebatelist, before booking. The usermap entries set before each test give the logged-in user
 * these screens send.
 */
package com.quadador.wangfei.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class DialogActivitiesTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void login() {
		// The usermap is static, and both values must be in place before any screen starts.
		BjbusApplication.getUsermap().put("v_uid", "7");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void waitingNoticeShowsAndCloses() {
		backend.answer("v_commentpop", "{\"v_status\":\"00\",\"v_data\":{\"title\":\"评价邀请\",\"description\":\"请评价昨天的行程\"}}");
		final Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
		CommonUtil.isCommentPop(tab, "7", "13800000000");
		// isCommentPop opens the next screen only after its answer arrives, so this polls for the
		// started activity.
		assertTrue(Backend.waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null));
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, next).setup().get();
		assertEquals("评价邀请", text(c, R.id.tv_title));
		assertEquals("请评价昨天的行程", text(c, R.id.tv_description));
		c.findViewById(R.id.tv_confirm).performClick();
		assertTrue(c.isFinishing());
	}

	@Test
	public void priceQuotedWithAChosenCouponAndBooked() {
		backend.answer("v_dynamicorder", "{\"v_status\":\"00\",\"v_data\":{\"price\":\"30\",\"prime\":\"40\",\"pricetips\":\"含服务费\",\"hiddentips\":\"明细\",\"ihave\":\"1\"}}");
		backend.answer("v_rebatelist", "{\"v_status\":\"00\",\"v_data\":[{\"id\":\"R5\",\"yhxx\":\"满30减5\",\"start_time\":\"12-01\",\"end_time\":\"12-31\"}]}");
		// The trip arrives as the almap extra. swhere and ewhere make the 天通苑→国贸 route text, and
		// duds "0" shows as no oversize luggage.
		HashMap<String, String> trip = new HashMap<String, String>();
		trip.put("snum", "2");
		trip.put("stime", "2026-12-20 08:00");
		trip.put("ewhere", "国贸");
		trip.put("egps", "116.46,39.91");
		trip.put("type", "1");
		trip.put("id", "70");
		trip.put("duds", "0");
		trip.put("swhere", "天通苑");
		trip.put("status", "0");
		final PricePopWindow p = Robolectric.buildActivity(PricePopWindow.class, new Intent().putExtra("almap", trip)).setup().get();
		assertEquals("天通苑→国贸", text(p, R.id.tv_where));
		assertEquals("超限行李：无", text(p, R.id.tv_duds));
		final TextView coupons = p.findViewById(R.id.drop_down);
		// Two quotes are expected: the first without a coupon, and a second once the coupon list
		// has loaded and its first entry, R5, is shown as chosen.
		assertTrue(Backend.waitFor(() -> coupons.getText().toString().startsWith("满30减5")
				&& backend.server().requests("v_dynamicorder").size() == 2));
		// The price shown is the quote's price, 30, not prime, 40.
		assertTrue(Backend.waitFor(() -> "支付金额：30".equals(text(p, R.id.tv_price))));
		assertEquals(View.VISIBLE, coupons.getVisibility());
		// quoted first without a coupon, then with the first coupon of the list
		assertTrue(backend.server().requests("v_dynamicorder").stream().anyMatch(r -> "R5".equals(r.param("v_rst"))));

		coupons.performClick();
		ListPopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		// Item 1 is the no-coupon entry. Choosing it quotes again with v_rst "0", making a third
		// request.
		list.performItemClick(1);
		assertEquals("不使用优惠券", coupons.getText().toString());
		assertTrue(Backend.waitFor(() -> "0".equals(backend.sent("v_dynamicorder", "v_rst"))
				&& backend.server().requests("v_dynamicorder").size() == 3));

		// Booking closes with result code 101 and the extras bool "1" and check "0".
		p.findViewById(R.id.tv_book).performClick();
		ShadowActivity s = shadowOf(p);
		assertEquals(101, s.getResultCode());
		assertEquals("1", s.getResultIntent().getStringExtra("bool"));
		assertEquals("0", s.getResultIntent().getStringExtra("check"));
	}
}
