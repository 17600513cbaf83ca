/*
 * Tests the user centre tab of FrameActivity for a visitor and for a signed-in user. userCentre
 * builds the frame, clicks the centre tab and idles the looper so the fragment is showing;
 * answerTheUser sets the profile, the ticket list and the three badge checks that the tab asks for
 * once a user is known. The visitor test logs in through LoginActivity and then pauses and resumes
 * the frame to see the profile fill in; the signed-in test checks each entry's target screen and
 * that signing out clears the stored user.
 */
package com.quadador.wangfei.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.discuss.WorldActivity;
import com.quadador.wangfei.product.integral.IntegralLogActivity;
import com.quadador.wangfei.product.integral.IntegralRecordActivity;
import com.quadador.wangfei.product.rebate.RebateActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.user.PassengerLActivity;
import com.quadador.wangfei.user.UserInfoActivity;
import com.quadador.wangfei.user.introduce.IntroduceActivity;
import com.quadador.wangfei.user.order.OrderListActivity;
import com.quadador.wangfei.user.order.refund.CFRefundActivity;
import com.quadador.wangfei.user.sign.SignCalcActivity;
import com.quadador.wangfei.user.sign.SignListActivity;
import com.quadador.wangfei.user.ticket.LTTicketActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.view.NumImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.Backend;

/** The fourth tab, the user centre. */
@RunWith(RobolectricTestRunner.class)
public class UCenterActivityTest {
	@Rule
	public Backend backend = new Backend();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the number that NumImageView holds; the tests compare it with -1.
	 */
	private static int badge(Activity a, int id) {
		return ((NumImageView) a.findViewById(id)).getNum();
	}

	/** What clicking the view starts. */
	private static String opens(Activity a, int id) {
		a.findViewById(id).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	/**
	 * Returns the controller rather than the activity, so a test can drive pause and resume later.
	 */
	private ActivityController<FrameActivity> userCentre() {
		ActivityController<FrameActivity> frame = Robolectric.buildActivity(FrameActivity.class).setup();
		frame.get().findViewById(R.id.center_layout).performClick();
		// Runs the tab's fragment change, so the centre's views exist before findViewById.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return frame;
	}

	private void answerTheUser() {
		// Profile with name zhang, 120 points and issign 1, shown as 120 积分 and 已签到.
		backend.answer("v_uinfo", "{\"v_status\":\"00\",\"v_data\":{\"head\":\"\",\"uname\":\"zhang\",\"points\":\"120\",\"issign\":\"1\"}}");
		// One ticket and true for the three checks; with these, each of the three badges reads -1.
		backend.answer("v_ihticket", "{\"v_status\":\"00\",\"v_data\":{\"detail\":[{\"id\":\"1\"}]}}");
		backend.answer("v_serWinCheck", "{\"v_status\":\"00\",\"v_data\":{\"ishave\":\"true\"}}");
		backend.answer("v_forumCheck", "{\"v_status\":\"00\",\"v_data\":{\"ishave\":\"true\"}}");
		backend.answer("v_mysignCheck", "{\"v_status\":\"00\",\"v_data\":{\"ishave\":\"true\"}}");
	}

	@Test
	public void aVisitorLogsInAndTheCentreShowsThem() {
		answerTheUser();
		// Login answers uid 42 and a phone, and the later profile and check requests carry exactly
		// these.
		backend.answer("v_login", "{\"v_status\":\"00\",\"v_data\":{\"uid\":\"42\",\"uname\":\"zhang\",\"phone\":\"13800138000\",\"team\":\"0\"}}");
		ActivityController<FrameActivity> frame = userCentre();
		final FrameActivity a = frame.get();
		// Opening the centre while signed out starts LoginActivity at once, with type finish.
		Intent toLogin = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("finish", toLogin.getStringExtra("type"));
		assertEquals("用户中心", text(a, R.id.tv_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_login).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bt_signout).getVisibility());
		// Every entry that needs a user goes to the login instead; only the about-us entry opens
		// without one.
		for (int id : new int[] {R.id.rl_passenger, R.id.rl_userinfo, R.id.li_uname, R.id.rl_myorder, R.id.rl_refund,
				R.id.rl_myticket, R.id.rl_ckfw, R.id.rl_mysign, R.id.rl_rebate, R.id.rl_record, R.id.rl_integral_log, R.id.tv_sign}) {
			assertEquals(LoginActivity.class.getName(), opens(a, id));
		}
		assertEquals(IntroduceActivity.class.getName(), opens(a, R.id.rl_aboutus));

		// The login screen is built from the very intent the centre started, so it gets the type
		// finish extra.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("zhang");
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		((CheckBox) login.findViewById(R.id.ck_reg)).setChecked(true);
		login.findViewById(R.id.loginuser).performClick();
		// Waits until the login screen finishes after the v_login answer.
		assertTrue(Backend.waitFor(finished(login)));

		// The pause and resume cycle is what makes the centre query the profile and the checks for
		// the new user.
		frame.pause().resume();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "zhang".equals(text(a, R.id.tv_uname)) && badge(a, R.id.im_ticket) == -1
						&& badge(a, R.id.im_ckfw) == -1 && badge(a, R.id.im_mysign) == -1;
			}
		}));
		assertEquals("120 积分", text(a, R.id.tv_upoint));
		assertEquals("已签到", text(a, R.id.tv_sign));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_userIamage).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_login).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_signout).getVisibility());
		// The uid comes from the login answer, not from a preset user map.
		assertEquals("42", backend.sent("v_uinfo", "v_uid"));
		assertEquals("13800138000", backend.sent("v_mysignCheck", "v_tel"));
	}

	/**
	 * waitFor condition that holds once the activity is finishing.
	 */
	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	@Test
	public void everyEntryOpensItsScreenAndSigningOutForgetsTheUser() {
		answerTheUser();
		// Signed in before the frame is built, so the centre opens without the login detour.
		Backend.logIn();
		// Settings with censustel all are stored before the frame starts; under them rl_record is
		// shown and rl_scan stays hidden.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("local", 0).edit()
				.putString("local_string", "{\"v_data\":{\"censustel\":\"all\",\"banner\":[{\"id\":\"1\",\"title\":\"t\","
						+ "\"img_url\":\"http://portal.transit.example/b.png\",\"type\":\"news\",\"url\":\"\",\"ctype\":\"\",\"login\":\"0\"}]}}").commit();
		FrameActivity a = userCentre().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_record).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_scan).getVisibility());

		// Each opens call consumes its own started intent, so the order of these checks does not
		// matter.
		assertEquals(UserInfoActivity.class.getName(), opens(a, R.id.rl_userinfo));
		assertEquals(UserInfoActivity.class.getName(), opens(a, R.id.li_uname));
		assertEquals(PassengerLActivity.class.getName(), opens(a, R.id.rl_passenger));
		assertEquals(OrderListActivity.class.getName(), opens(a, R.id.rl_myorder));
		assertEquals(CFRefundActivity.class.getName(), opens(a, R.id.rl_refund));
		assertEquals(LTTicketActivity.class.getName(), opens(a, R.id.rl_myticket));
		assertEquals(WorldActivity.class.getName(), opens(a, R.id.rl_ckfw));
		assertEquals(SignListActivity.class.getName(), opens(a, R.id.rl_mysign));
		assertEquals(RebateActivity.class.getName(), opens(a, R.id.rl_rebate));
		assertEquals(IntegralRecordActivity.class.getName(), opens(a, R.id.rl_record));
		assertEquals(IntegralLogActivity.class.getName(), opens(a, R.id.rl_integral_log));
		assertEquals(SignCalcActivity.class.getName(), opens(a, R.id.tv_sign));
		assertEquals(IntroduceActivity.class.getName(), opens(a, R.id.rl_aboutus));

		// Signing out starts the login and empties v_uid in the user map and v_tel in the app's
		// shared preferences.
		assertEquals(LoginActivity.class.getName(), opens(a, R.id.bt_signout));
		assertEquals("", BjbusApplication.getUsermap().get("v_uid"));
		assertEquals("", CommonUtil.getSharedPreferences(a).getString("v_tel", null));
	}
}
