/*
 * Robolectric tests of the login screen against canned backend answers. One checks that a
 * successful login sends the phone and password, stores the returned user fields and moves on to
 * the main frame. The other checks that an empty phone is refused before any request is sent.
 */
package com.dalmevo.bjbus.business.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HeldResponses;
import com.dalmevo.bjbus.util.Utils;
import com.quadador.wangfei.frame.FrameActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public Backend backend = new Backend();

	private SharedPreferences prefs;

	@Before
	public void noUser() {
		prefs = Utils.getSharedPreferences(RuntimeEnvironment.getApplication());
		// Clearing the preferences before each test leaves no stored user, so a v_uid seen later
		// can only come from the login under test.
		prefs.edit().clear().commit();
		HeldResponses.install();
	}

	/** Opened as the user centre opens it (type "sy"), fills the phone and password and taps login. */
	private LoginActivity login(String phone, String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", "sy");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	@Test
	public void loginSendsPhoneAndPasswordAndKeepsTheUser() {
		// The reply carries v_uid 42 and the phone number, which the assertions below expect to
		// find saved.
		backend.answer("Blogin", "{\"v_lstatus\":\"0\",\"v_mid\":\"10001\",\"v_uid\":\"42\","
				+ "\"v_uname\":\"13800000000\",\"v_utel\":\"13800000000\"}");
		LoginActivity login = login("13800000000", "secret");
		assertTrue(backend.waitForRequest("Blogin"));
		assertEquals("13800000000", backend.sent("Blogin", "v_uname"));
		assertEquals("secret", backend.sent("Blogin", "v_pass"));
		// Polled because the stored uid appears only after the reply is handled; the other fields
		// are checked once it is there.
		assertTrue(Backend.waitFor(() -> "42".equals(prefs.getString("v_uid", null))));
		assertEquals("13800000000", prefs.getString("v_utel", null));
		// The name is kept under the key vuname, without the underscore, and is filled from
		// v_uname.
		assertEquals("13800000000", prefs.getString("vuname", null));
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals(FrameActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyPhoneIsRefused() {
		login("", "secret");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		// No Blogin request at all shows that the empty-field check runs before anything is sent.
		assertTrue(backend.server().requests("Blogin").isEmpty());
		assertNull(prefs.getString("v_uid", null));
	}
}
