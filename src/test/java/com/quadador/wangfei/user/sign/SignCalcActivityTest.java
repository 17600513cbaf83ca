/*
 * Checks three user screens: the daily sign-in, the sign-up list and the points products page.
 * Each test registers a reply, builds the screen, waits for a visible sign that the reply was
 * applied, then checks the views and the sent parameters. The sign-in test registers a second
 * v_usersign reply before clicking, so the click's request gets the signed state while the first
 * load got the unsigned one. Backend.logIn fills the user before each test.
 */
package com.quadador.wangfei.user.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.product.business.SWInfoActivity;
import com.quadador.wangfei.product.business.enroll.EnrollLineActivity;
import com.quadador.wangfei.product.integral.IntegralListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.Backend;

/** Daily sign-in (签到), the user's sign-ups (我的报名) and the points products page. */
@RunWith(RobolectricTestRunner.class)
public class SignCalcActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void loggedIn() {
		Backend.logIn();
	}

	/**
	 * Returns the resource id the drawable was created from, so marks can be compared with
	 * R.drawable constants.
	 */
	private static int mark(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void signsInForTheDay() {
		// issign "0" with an empty sign marks an unsigned day. The button only becomes visible
		// once this reply is applied, and the load request sends v_state "0".
		backend.answer("v_usersign", "{\"v_status\":\"00\",\"v_data\":{\"sign\":\"\",\"issign\":\"0\",\"isuse\":\"1\",\"tips\":\"<p>连签有礼</p>\"}}");
		final SignCalcActivity a = Robolectric.buildActivity(SignCalcActivity.class).setup().get();
		final View button = a.findViewById(R.id.bt_sign);
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return button.getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals("日常签到", text(a.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(R.drawable.sign_uncheck, mark(a, R.id.iv_sign));
		// The tips HTML is loaded into the WebView with loadDataWithBaseURL.
		assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.wv_web)).getLastLoadDataWithBaseURL().data.contains("连签有礼"));
		assertEquals("0", backend.sent("v_usersign", "v_state"));

		// The click must get this signed reply: issign "1" hides the button, and sign "1" checks
		// iv_sign only while iv_sign1 stays unchecked.
		backend.answer("v_usersign", "{\"v_status\":\"00\",\"v_data\":{\"sign\":\"1\",\"issign\":\"1\",\"isuse\":\"1\",\"tips\":\"\"}}");
		button.performClick();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return button.getVisibility() == View.GONE;
			}
		}));
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.sign_check, mark(a, R.id.iv_sign));
		assertEquals(R.drawable.sign_uncheck, mark(a, R.id.iv_sign1));
		// The second v_usersign request, at index 1, is the one the click sent, and it carries
		// v_state "1".
		assertEquals("1", backend.server().requests("v_usersign").get(1).param("v_state"));
	}

	@Test
	public void listsTheSignUpsAndOpensThem() {
		// Both entries share these fields and differ only in type and id.
		String row = "\"bsloop\":\"西站\",\"beloop\":\"东站\",\"price\":\"8\",\"stime\":\"07:30\",\"zxtime\":\"40\",\"signnum\":\"12/30\",\"signtime\":\"2026-12-01\"";
		backend.answer("v_mysign", "{\"v_status\":\"00\",\"v_data\":[{\"type\":\"2\",\"id\":\"3\"," + row + "},{\"type\":\"1\",\"id\":\"4\"," + row + "}]}");
		SignListActivity a = Robolectric.buildActivity(SignListActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv_line);
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		}));
		assertEquals("我的报名", text(a.getWindow().getDecorView(), R.id.tv_title));
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("西站", text(first, R.id.tv_sstation));
		assertEquals("￥8", text(first, R.id.tv_price));
		// The description is built from stime and zxtime: "07:30" and "40" give
		// "线路信息:07:30发车,预计行驶40分钟".
		assertEquals("线路信息:07:30发车,预计行驶40分钟", text(first, R.id.tv_desc));
		assertEquals("报名时间:2026-12-01", text(first, R.id.tv_signtime));
		assertEquals(View.GONE, first.findViewById(R.id.tv_signbook).getVisibility());

		// type "2" opens EnrollLineActivity and type "1" opens SWInfoActivity. Each gets its
		// entry's id as "id".
		lv.performItemClick(first, 0, 0);
		Intent enroll = shadowOf(a).getNextStartedActivity();
		assertEquals(EnrollLineActivity.class.getName(), enroll.getComponent().getClassName());
		assertEquals("3", enroll.getStringExtra("id"));
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent business = shadowOf(a).getNextStartedActivity();
		assertEquals(SWInfoActivity.class.getName(), business.getComponent().getClassName());
		assertEquals("4", business.getStringExtra("id"));
	}

	@Test
	public void showsThePointsProducts() {
		backend.answer("v_webIinfo", "{\"v_status\":\"00\",\"v_data\":{\"title\":\"积分兑换\",\"content\":\"<p>100积分换车票</p>\"}}");
		// The screen is built as IntegralListActivity but held as IntegralActivity, so the test
		// can read its webView field.
		final IntegralActivity a = Robolectric.buildActivity(IntegralListActivity.class).setup().get();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a.webView).getLastLoadDataWithBaseURL() != null;
			}
		}));
		assertEquals("积分产品", text(a.getWindow().getDecorView(), R.id.tv_title));
		// The page HTML is the reply's title in an h3, followed by its content.
		assertEquals("<h3>积分兑换</h3><p>100积分换车票</p>", shadowOf(a.webView).getLastLoadDataWithBaseURL().data);
		// The activity gets an empty intent, yet sends v_id "473", so the id is fixed in the
		// screen.
		assertEquals("473", backend.sent("v_webIinfo", "v_id"));
	}
}
