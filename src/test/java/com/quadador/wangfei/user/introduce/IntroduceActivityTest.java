/*
 * Drives the user-centre menu screen and checks where each row leads: two AboutUsActivity pages,
 * an update check that ends in a dialog, and an opinion form. The tests click a menu row and take
 * the intent it started. They then build the target activity from that intent, so the menu's
 * extras decide what the target shows. Backend answers named requests and records what was sent.
 * An answer must be registered before the click that fires its request, and Backend.waitFor polls
 * until an asynchronous result appears.
 */
package com.quadador.wangfei.user.introduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.Backend;

/** The user centre's 关于我们: about, version notes, feedback. */
@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {
	@Rule
	public Backend backend = new Backend();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view and returns the intent it started. getNextStartedActivity removes that
	 * intent from the shadow's queue, so a second call for the same click returns null.
	 */
	private static Intent next(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsAboutAndTheVersionNotes() {
		IntroduceActivity a = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
		assertEquals("关于公交", text(a, R.id.tv_title));
		// Both rows open the same AboutUsActivity class and only the intent differs, so the title
		// and the text are checked for each page.
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next(a, R.id.rl_aboutus)).setup().get();
		assertEquals("关于公交", text(about, R.id.tv_title));
		assertEquals(a.getString(R.string.about_bjbus), text(about, R.id.tv_text));
		AboutUsActivity notes = Robolectric.buildActivity(AboutUsActivity.class, next(a, R.id.rl_introduction)).setup().get();
		assertEquals("版本介绍", text(notes, R.id.tv_title));
		assertEquals(a.getString(R.string.app_update), text(notes, R.id.tv_text));

		// The reply's info field is split on ";" into lines: "更快;更稳" must show in the dialog as
		// "更快\n更稳".
		backend.answer("getApk", "{\"verson\":\"9.9\",\"url\":\"\",\"info\":\"更快;更稳\"}");
		a.findViewById(R.id.rl_checkupdate).performClick();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}));
		assertEquals("更快\n更稳", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void sendsAnOpinion() {
		IntroduceActivity menu = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
		final OpinionActivity a = Robolectric.buildActivity(OpinionActivity.class, next(menu, R.id.rl_suggestions)).setup().get();
		assertEquals("意见反馈", text(a, R.id.tv_title));
		a.findViewById(R.id.bt_submit).performClick();
		// With the opinion empty, idling the main looper runs any posted work, and still no
		// v_feedBack request may reach the server.
		ShadowLooper.idleMainLooper();
		assertTrue(backend.server().requests("v_feedBack").isEmpty());

		backend.answer("v_feedBack", "{\"v_status\":\"00\",\"v_data\":{\"result\":\"0\"}}");
		((EditText) a.findViewById(R.id.et_opinion)).setText("班车很准时\n谢谢");
		a.findViewById(R.id.bt_submit).performClick();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}));
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		// The typed newline is sent as "...": "班车很准时\n谢谢" goes out as "班车很准时...谢谢".
		assertEquals("班车很准时...谢谢", backend.sent("v_feedBack", "v_content"));
	}
}
