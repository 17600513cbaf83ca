/*
 * Starts WXEntryActivity twice per case and reads the WeChat SDK's request log. The first start,
 * with a type extra, must send a request to WeChat and finish. The intent it then starts at itself
 * is run as a second activity, which must show 取消操作 and finish. The cases check the login
 * request's scope and state, and a link shared to Moments.
 */
package com.dalmevo.bjbus.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Started by the login screen and the share window; WeChat's answer comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	@Rule
	public Backend backend = new Backend();

	@After
	public void reset() {
		// The SDK's sent-request log is static. Clearing it after each test keeps one test's
		// requests out of the next.
		WXAPIFactory.clearSentRequests();
	}

	/**
	 * Returns the latest request in the log once both starts have finished. The caller casts it to
	 * the request type its type extra should produce.
	 */
	private BaseReq sentAndAnswered(Intent start) {
		Activity activity = Robolectric.buildActivity(WXEntryActivity.class, start).setup().get();
		assertTrue(activity.isFinishing());
		List<BaseReq> sent = WXAPIFactory.getSentRequests();
		Intent answer = shadowOf(activity).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		Activity answered = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		// This toast shows that the answer was handled as a cancel.
		assertEquals("取消操作", ShadowToast.getTextOfLatestToast());
		assertTrue(answered.isFinishing());
		return sent.get(sent.size() - 1);
	}

	@Test
	public void signInAsksWechatAndItsCancelIsShown() {
		SendAuth.Req req = (SendAuth.Req) sentAndAnswered(new Intent().putExtra("type", "login"));
		assertEquals("snsapi_userinfo", req.scope);
		assertEquals("login_state", req.state);
	}

	@Test
	public void linkIsSharedToMomentsAndItsCancelIsShown() {
		SendMessageToWX.Req req = (SendMessageToWX.Req) sentAndAnswered(new Intent().putExtra("type", "shareUrl")
				.putExtra("isTimeline", "true").putExtra("name", "定制公交").putExtra("url", "http://dingzhi.bjbus.com/a")
				.putExtra("desc", "好用"));
		// The isTimeline extra "true" must select the Moments scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("定制公交", req.message.title);
		assertEquals("http://dingzhi.bjbus.com/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}
}
