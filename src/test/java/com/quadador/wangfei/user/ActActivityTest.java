/*
 * Drives ActActivity as an order's share offer opens it. The activity loads the activity's name
 * and HTML content from v_actinfo, puts them in the title and the web view, and on the share
 * button starts WXEntryActivity with a share URL that it also stores in shared preferences. The
 * request and the view update are asynchronous, so the title is polled with Backend.waitFor before
 * anything else is checked.
 */
package com.quadador.wangfei.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.wxapi.WXEntryActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Backend;

/** A sharing activity's page (ActActivity), as an order's share offer opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void showsTheActivityAndSharesIt() {
		// Logging in comes first because the share URL embeds the logged-in user's id, which the
		// expected URL encodes as 42.
		Backend.logIn();
		backend.answer("v_actinfo", "{\"v_status\":\"00\",\"v_data\":{\"name\":\"分享得车票\",\"content\":\"<p>邀请好友</p>\"}}");
		Intent intent = new Intent().putExtra("id", "31").putExtra("act_id", "1");
		final ActActivity a = Robolectric.buildActivity(ActActivity.class, intent).setup().get();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "分享得车票".equals(((TextView) a.findViewById(R.id.tv_title)).getText().toString());
			}
		}));
		// v_id carries the act_id extra (1), not the order id extra (31).
		assertEquals("1", backend.sent("v_actinfo", "v_id"));
		// The HTML content goes to the web view through loadDataWithBaseURL rather than into a
		// TextView.
		assertTrue(shadowOf(a.myWebView).getLastLoadDataWithBaseURL().data.contains("<p>邀请好友</p>"));

		a.findViewById(R.id.bt_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("shareUrl", share.getStringExtra("type"));
		// The URL is built from both extras and the user: b is act_id 1, c is order id 31, and d
		// is id 42 passed through NumberUtil.getBase64. The same string must reach both the share
		// intent and the share_url preference.
		String url = CommonUtil.actserver + "?a=rebate&b=1&c=31&d=" + NumberUtil.getBase64("42");
		assertEquals(url, share.getStringExtra("url"));
		assertEquals(url, CommonUtil.getSharedPreferences(a).getString("share_url", null));
	}
}
