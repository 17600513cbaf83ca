/*
 * Covers UserInfoActivity, which loads the logged-in user from v_uinfo and shows the user partly
 * masked. It also covers the two screens it opens: UserEditActivity, which posts changes with
 * v_euinfo, and UserPassActivity, which changes the password through v_epawd. shown() registers
 * the v_uinfo answer before building the screen and waits for the name to appear, because the
 * fields are filled only after the asynchronous answer. The editor shows the full, unmasked
 * values; after a save it finishes both screens and starts UserInfoActivity again.
 */
package com.quadador.wangfei.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.Backend;

/** The user's own data: shown, edited, password changed (from the user centre's 个人信息). */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void loggedIn() {
		Backend.logIn();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private UserInfoActivity shown() {
		backend.answer("v_uinfo", "{\"v_status\":\"00\",\"v_data\":{\"uid\":\"42\",\"uname\":\"zhang\",\"sex\":\"1\","
				+ "\"pID\":\"110101199001011237\",\"email\":\"z@example.com\",\"phone\":\"13800138000\",\"birthday\":\"1990-01-02\"}}");
		final UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "zhang".equals(text(a, R.id.et_name));
			}
		}));
		return a;
	}

	@Test
	public void showsTheUserAndSavesAnEdit() {
		UserInfoActivity info = shown();
		// sex 1 is shown as the male label and checks the male radio button in the editor;
		// choosing female makes the save send 2.
		assertEquals("男", text(info, R.id.et_sex));
		// The phone keeps its first three and last four digits; the 18-character ID number keeps
		// its first four and last four, with the ten in between starred.
		assertEquals("138****8000", text(info, R.id.et_tel));
		assertEquals("1101**********1237", text(info, R.id.et_pid));
		assertEquals("z@example.com", text(info, R.id.et_email));
		assertEquals("42", backend.sent("v_uinfo", "v_uid"));

		info.findViewById(R.id.bt_edit).performClick();
		Intent edit = shadowOf(info).getNextStartedActivity();
		UserEditActivity a = Robolectric.buildActivity(UserEditActivity.class, edit).setup().get();
		assertTrue(((RadioButton) a.findViewById(R.id.male)).isChecked());
		assertEquals("13800138000", text(a, R.id.et_phone));
		assertEquals("1990-01-02", text(a, R.id.et_birth));
		((EditText) a.findViewById(R.id.et_email)).setText("new@example.com");
		((RadioButton) a.findViewById(R.id.female)).performClick();
		backend.answer("v_euinfo", "{\"v_status\":\"00\",\"v_data\":{\"uid\":\"42\",\"uname\":\"zhang\",\"phone\":\"13800138000\"}}");
		a.findViewById(R.id.bt_save).performClick();
		assertTrue(Backend.waitFor(toast("修改成功")));
		assertEquals("new@example.com", backend.sent("v_euinfo", "v_email"));
		// Unchanged fields are posted too, so the full ID number goes out as v_pid even though
		// only the email and sex were edited.
		assertEquals("110101199001011237", backend.sent("v_euinfo", "v_pid"));
		assertEquals("2", backend.sent("v_euinfo", "v_sex"));
		assertTrue(a.isFinishing());
		// Saving closes the info screen as well and starts a new UserInfoActivity in its place.
		assertTrue(info.isFinishing());
		assertEquals(UserInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changesThePassword() {
		UserInfoActivity info = shown();
		info.findViewById(R.id.bt_pass).performClick();
		UserPassActivity a = Robolectric.buildActivity(UserPassActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		((EditText) a.findViewById(R.id.et_old)).setText("old123");
		((EditText) a.findViewById(R.id.et_now)).setText("new456");
		((EditText) a.findViewById(R.id.et_comfir)).setText("new457");
		a.findViewById(R.id.bt_save).performClick();
		// The new password and its confirmation differ (new456 and new457), so saving is refused
		// with a toast; the v_epawd answer is only registered after this step.
		assertEquals("信息输入有误", ShadowToast.getTextOfLatestToast());

		backend.answer("v_epawd", "{\"v_status\":\"00\"}");
		((EditText) a.findViewById(R.id.et_comfir)).setText("new456");
		a.findViewById(R.id.bt_save).performClick();
		assertTrue(Backend.waitFor(toast("修改成功")));
		// v_type 3 marks a password change made while logged in. The account is named by the phone
		// from v_uinfo, and the old password goes in v_data.
		assertEquals("3", backend.sent("v_epawd", "v_type"));
		assertEquals("13800138000", backend.sent("v_epawd", "v_name"));
		assertEquals("old123", backend.sent("v_epawd", "v_data"));
		assertEquals("new456", backend.sent("v_epawd", "v_pass"));
		assertTrue(a.isFinishing());
	}
}
