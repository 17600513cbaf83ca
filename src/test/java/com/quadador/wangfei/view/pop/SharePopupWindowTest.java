/*
 * Robolectric tests for the SharePopupWindow activity. It is started with a title and a URL, and a
 * tap on a grid channel finishes it and starts that channel's entry activity. The test then builds
 * that activity from the started intent so it hands the share to WXAPIFactory or Tencent. Those
 * keep what they were given, which the tests clear first and read afterwards. The shared
 * preferences keep the share type and URL.
 */
package com.quadador.wangfei.view.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.wxapi.WXEntryActivity;
import com.quadador.wangfei.three.qq.QQEntryActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SharePopupWindowTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Built on CommonUtil.sharserver and compared verbatim with what each channel receives.
	 */
	private static final String URL = CommonUtil.sharserver + "?a=circle&c=61&d=Nw==";

	/** Opens the share window as a screen's share button does, taps a channel, runs what it starts. */
	private static SharePopupWindow tap(int position, Class<? extends Activity> entry) {
		SharePopupWindow w = Robolectric.buildActivity(SharePopupWindow.class, new Intent()
				.putExtra("name", "线路调整").putExtra("url", URL)).setup().get();
		GridView grid = w.findViewById(R.id.gridview);
		// The item's own view is passed along with the position, which also serves as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// The window finishes itself as soon as a channel is tapped.
		assertTrue(w.isFinishing());
		Intent next = shadowOf(w).getNextStartedActivity();
		assertEquals(entry.getName(), next.getComponent().getClassName());
		// Building the entry activity from the started intent is what makes it send the share.
		Robolectric.buildActivity(entry, next).setup();
		return w;
	}

	@Test
	public void sharesToWeChatFriends() {
		// The sent requests are kept across tests, so they are cleared before this one.
		WXAPIFactory.clearSentRequests();
		SharePopupWindow w = tap(0, WXEntryActivity.class);
		List<BaseReq> sent = WXAPIFactory.getSentRequests();
		// Only the newest request is read; WXSceneSession is the chat scene, and position 0 stores
		// share_type 1.
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(sent.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("线路调整", req.message.title);
		assertEquals(URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("1", CommonUtil.getSharedPreferences(w).getString("share_type", ""));
	}

	@Test
	public void sharesToQQ() {
		Tencent.clearShares();
		// Position 2 is the QQ channel; besides the share, the URL is stored in the preferences.
		SharePopupWindow w = tap(2, QQEntryActivity.class);
		Tencent.Share share = Tencent.getShares().get(0);
		assertEquals("qq", share.target);
		assertEquals(URL, share.params.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		assertEquals("线路调整", share.params.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals(URL, CommonUtil.getSharedPreferences(w).getString("share_url", ""));
	}
}
