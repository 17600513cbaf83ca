/*
 * Tests the three ways into an account from LoginActivity. The first is name and password through
 * v_login. The second is a phone number with an SMS code, through v_tcheck and then v_telreg. The
 * third is the WeChat and QQ buttons, whose sign-ins are cancelled here. A successful login
 * toasts, finishes the screen, and writes the user into BjbusApplication's user map and the phone
 * into shared preferences. Because the login answer is handled asynchronously, finished() is
 * polled through Backend.waitFor instead of being checked once.
 */
package com.quadador.wangfei.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.wxapi.WXEntryActivity;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.three.qq.QQEntryActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public Backend backend = new Backend();

	/** As the user centre opens it for a visitor. */
	private LoginActivity open() {
		Intent intent = new Intent().putExtra("type", "finish");
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void type(LoginActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Callable<Boolean> finished(final LoginActivity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	@Test
	public void logsInWithNameAndPassword() {
		backend.answer("v_login", "{\"v_status\":\"00\",\"v_data\":{\"uid\":\"42\",\"uname\":\"zhang\",\"phone\":\"13800138000\",\"team\":\"0\"}}");
		LoginActivity a = open();
		type(a, R.id.username, "zhang");
		a.findViewById(R.id.loginuser).performClick();
		// With the terms box unticked, the click only toasts, even though the password is also
		// still empty; the terms check comes before the field checks.
		assertEquals("点击确认用户须知", ShadowToast.getTextOfLatestToast());
		((CheckBox) a.findViewById(R.id.ck_reg)).setChecked(true);
		a.findViewById(R.id.loginuser).performClick();
		// With the box ticked but no password, the click still sends nothing, so no v_login
		// request is recorded.
		assertTrue(backend.server().requests("v_login").isEmpty());

		type(a, R.id.password, "secret1");
		a.findViewById(R.id.loginuser).performClick();
		assertTrue(Backend.waitFor(finished(a)));
		assertEquals("zhang", backend.sent("v_login", "v_uname"));
		assertEquals("secret1", backend.sent("v_login", "v_pass"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The uid from the answer is stored in the user map under v_uid, and the phone from the
		// answer is stored in preferences under v_tel.
		assertEquals("42", BjbusApplication.getUsermap().get("v_uid"));
		assertEquals("13800138000", CommonUtil.getSharedPreferences(a).getString("v_tel", null));
	}

	@Test
	public void logsInWithAnSmsCode() {
		backend.answer("v_tcheck", "{\"v_status\":\"00\",\"v_data\":{\"isuse\":\"1\"}}");
		backend.answer("v_telreg", "{\"v_status\":\"00\",\"v_data\":{\"uid\":\"7\",\"uname\":\"u7\",\"phone\":\"13900139000\",\"isnew\":\"0\"}}");
		final LoginActivity a = open();
		Button switcher = (Button) a.findViewById(R.id.login_type);
		assertEquals("手机验证码登录", switcher.getText().toString());
		// The switcher swaps the visible form, from the name block to the phone-binding block, and
		// relabels itself to name the other mode.
		switcher.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.li_bind).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.li_username).getVisibility());
		assertEquals("账号密码登录", switcher.getText().toString());

		type(a, R.id.et_phone, "1390013");
		a.findViewById(R.id.tv_captcha).performClick();
		// A seven-digit number fails the local format check with a toast, so the later sent()
		// check sees the full eleven-digit number.
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_phone, "13900139000");
		a.findViewById(R.id.tv_captcha).performClick();
		// waitForRequest only confirms that v_tcheck went out; the success toast appears after the
		// answer is handled, so it is polled separately.
		assertTrue(backend.waitForRequest("v_tcheck"));
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "发送信息成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertEquals("13900139000", backend.sent("v_tcheck", "v_tel"));

		// The code goes to v_telreg exactly as typed, in lower case, while registration
		// upper-cases its code.
		type(a, R.id.et_code, "a1b2");
		((CheckBox) a.findViewById(R.id.ck_reg2)).setChecked(true);
		a.findViewById(R.id.logintel).performClick();
		assertTrue(Backend.waitFor(finished(a)));
		assertEquals("a1b2", backend.sent("v_telreg", "v_cap"));
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals("7", BjbusApplication.getUsermap().get("v_uid"));
	}

	@Test
	public void weChatAndQqSignInsAreCancelled() {
		LoginActivity a = open();
		// WXAPIFactory keeps the requests sent to WeChat in a static list, so it is cleared first;
		// index 0 is then this click's request.
		WXAPIFactory.clearSentRequests();
		a.findViewById(R.id.iv_weixin).performClick();
		Intent toWeChat = shadowOf(a).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), toWeChat.getComponent().getClassName());
		assertEquals("login", toWeChat.getStringExtra("type"));
		// Built with the login intent, WXEntryActivity sends a SendAuth request and finishes at
		// once.
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, toWeChat).setup().get();
		assertTrue(WXAPIFactory.getSentRequests().get(0) instanceof SendAuth.Req);
		assertTrue(wx.isFinishing());
		// WeChat answers by opening the app's WXEntryActivity again, with "cancelled"
		Intent answer = shadowOf(wx).getNextStartedActivity();
		// Building the replied intent gives the cancelled outcome, which is a toast and an
		// immediate finish.
		WXEntryActivity back = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertEquals("取消操作", ShadowToast.getTextOfLatestToast());
		assertTrue(back.isFinishing());

		a.findViewById(R.id.iv_qq).performClick();
		Intent toQq = shadowOf(a).getNextStartedActivity();
		assertEquals(QQEntryActivity.class.getName(), toQq.getComponent().getClassName());
		QQEntryActivity qq = Robolectric.buildActivity(QQEntryActivity.class, toQq).setup().get();
		// Idling the main looper lets any work posted by QQEntryActivity run. After that the
		// activity is still open, no v_threeUsers request has been made and no user id has been
		// stored.
		ShadowLooper.idleMainLooper();
		assertFalse(qq.isFinishing());
		assertTrue(backend.server().requests("v_threeUsers").isEmpty());
		assertEquals("", BjbusApplication.getUsermap().get("v_uid"));
	}
}
