/*
 * Tests RegistActivity's registration and ForgetpawdActivity's password recovery, both reached
 * from LoginActivity. Registration checks fields as focus moves on: the name is sent to v_ucheck,
 * and the phone goes to v_tcheck when a code is requested. Each field that passes sets a private
 * boolean, which accepted() reads by reflection. Once the passwords match, the register button
 * sends v_reg; on success the uid goes into the user map and both the register and login screens
 * finish. Recovery uses v_epawd twice, first with v_type 4 to get a code and then with v_type 1 to
 * set the new password.
 */
package com.quadador.wangfei.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.user.introduce.AboutUsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.Backend;

/** Registering and getting a forgotten password back, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
	@Rule
	public Backend backend = new Backend();

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** Whether the server has accepted one of the checked fields (isname, isphone, ismail). */
	private static Callable<Boolean> accepted(final RegistActivity a, final String field) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The flags are private, so they are looked up by name at run time; renaming
				// isname, isphone or ismail in RegistActivity breaks these lookups with an
				// exception instead of a compile error.
				java.lang.reflect.Field f = RegistActivity.class.getDeclaredField(field);
				f.setAccessible(true);
				return f.getBoolean(a);
			}
		};
	}

	@Test
	public void registersWithACode() {
		backend.answer("v_ucheck", "{\"v_status\":\"00\",\"v_data\":{\"isuse\":\"1\"}}");
		backend.answer("v_tcheck", "{\"v_status\":\"00\",\"v_data\":{\"isuse\":\"1\"}}");
		backend.answer("v_reg", "{\"v_status\":\"00\",\"v_data\":{\"uid\":\"9\",\"uname\":\"zhangsan\",\"phone\":\"13700137000\"}}");
		// A LoginActivity is built first so the test can see that a successful registration
		// finishes it too.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		assertEquals("用户注册", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

		// The intro link opens AboutUsActivity, which shows the registration agreement under its
		// own title.
		a.findViewById(R.id.tv_intro).performClick();
		Intent intro = shadowOf(a).getNextStartedActivity();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intro).setup().get();
		assertEquals("用户注册协议", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.tv_text)).getText().toString().startsWith("用户注册协议："));

		type(a, R.id.et_username, "zhangsan");
		// Focusing the name field and then the email field takes focus off the name, which sends
		// the v_ucheck request.
		a.findViewById(R.id.et_username).requestFocus();
		a.findViewById(R.id.et_email).requestFocus();
		assertTrue(Backend.waitFor(accepted(a, "isname")));
		// The name goes to v_ucheck under the generic key v_data.
		assertEquals("zhangsan", backend.sent("v_ucheck", "v_data"));
		type(a, R.id.et_email, "zs@example.com");
		a.findViewById(R.id.et_phone).requestFocus();
		assertTrue(Backend.waitFor(accepted(a, "ismail")));
		type(a, R.id.et_phone, "13700137000");
		// Requesting a code is what checks the phone, so isphone only turns true once v_tcheck is
		// answered.
		a.findViewById(R.id.tv_captcha).performClick();
		assertTrue(Backend.waitFor(accepted(a, "isphone")));
		assertTrue(Backend.waitFor(toast("发送信息成功")));
		assertEquals("13700137000", backend.sent("v_tcheck", "v_tel"));

		type(a, R.id.et_password, "abc123");
		type(a, R.id.et_pwdagain, "abc124");
		// Mismatched passwords stop the submit with a toast.
		a.findViewById(R.id.bt_register).performClick();
		assertEquals("两次密码错误！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_pwdagain, "abc123");
		type(a, R.id.et_code, "x9y8");
		a.findViewById(R.id.bt_register).performClick();
		assertTrue(Backend.waitFor(toast("注册成功")));
		// The typed code x9y8 reaches v_reg upper-cased as X9Y8.
		assertEquals("X9Y8", backend.sent("v_reg", "v_utelCap"));
		assertEquals("zs@example.com", backend.sent("v_reg", "v_uemail"));
		assertEquals("9", BjbusApplication.getUsermap().get("v_uid"));
		assertTrue(a.isFinishing());
		// Registering also closes the login screen built earlier.
		assertTrue(login.isFinishing());
	}

	@Test
	public void getsAForgottenPasswordBack() {
		backend.answer("v_epawd", "{\"v_status\":\"00\"}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget).performClick();
		Intent forget = shadowOf(login).getNextStartedActivity();
		ForgetpawdActivity a = Robolectric.buildActivity(ForgetpawdActivity.class, forget).setup().get();
		assertEquals("找回密码", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

		// With the user name empty, the code button only toasts.
		a.findViewById(R.id.bt_captcha).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_username, "13700137000");
		a.findViewById(R.id.bt_captcha).performClick();
		assertTrue(Backend.waitFor(toast("验证码获取成功")));
		// v_type 4 requests a recovery code; the same request name with v_type 1 then submits the
		// code in v_data and the new password in v_pass.
		assertEquals("4", backend.sent("v_epawd", "v_type"));

		type(a, R.id.et_yanzheng, "5566");
		type(a, R.id.et_pwd, "newpass1");
		a.findViewById(R.id.bt_register).performClick();
		assertTrue(Backend.waitFor(toast("找回密码成功，请重新登录")));
		assertEquals("1", backend.sent("v_epawd", "v_type"));
		assertEquals("5566", backend.sent("v_epawd", "v_data"));
		assertEquals("newpass1", backend.sent("v_epawd", "v_pass"));
		// Once recovery succeeds, the screen starts LoginActivity for a new login.
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
	}
}
