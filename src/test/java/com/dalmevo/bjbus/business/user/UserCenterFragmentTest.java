/*
 * Robolectric test that a user centre with a stored user id stays on screen. It then opens the
 * user info page, which fetches BUinfo for that id and fills in the name, phone and sex.
 */
package com.dalmevo.bjbus.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HeldResponses;
import com.dalmevo.bjbus.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * The user centre itself shows no name: only its title, the version line and its rows; with a
	 * stored user it opens no login, and its "用户信息" row opens the page that shows the name.
	 */
	@Test
	public void storedUserSeesTheCentreAndTheirInfoWithTheName() {
		HeldResponses.install();
		Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("v_uid", "42").commit();
		// The name comes in the v_ubirth field, and the test expects it in et_username.
		backend.answer("BUinfo", "{\"v_ubirth\":\"张三\",\"v_uemail\":\"z@example.com\",\"v_utel\":\"13800000000\","
				+ "\"v_upid\":\"110101199001011234\",\"v_usex\":\"0\"}");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserCenterFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals("个人中心", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
		// No started activity means the stored v_uid kept the centre from sending the user to
		// login.
		assertNull(shadowOf(host).getNextStartedActivity());

		host.findViewById(R.id.rl_yhxx).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(YhxxActivity.class.getName(), next.getComponent().getClassName());
		// The recorded intent is built into a real activity so its request and fields can be
		// checked.
		final YhxxActivity info = Robolectric.buildActivity(YhxxActivity.class, next).setup().get();
		final TextView name = (TextView) info.findViewById(R.id.et_username);
		// Polls until the reply fills the name field.
		assertTrue(Backend.waitFor(() -> "张三".equals(name.getText().toString())));
		// The id stored in the preferences is the one sent.
		assertEquals("42", backend.sent("BUinfo", "v_uid"));
		assertEquals("13800000000", ((TextView) info.findViewById(R.id.et_phone)).getText().toString());
		// v_usex "0" is shown as 男.
		assertEquals("男", ((TextView) info.findViewById(R.id.et_xb)).getText().toString());
	}
}
