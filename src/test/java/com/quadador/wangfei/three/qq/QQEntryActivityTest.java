/*
 * Checks that QQEntryActivity, started with the share-message extras, hands exactly one share to
 * the QQ SDK. That share must carry the page's title, summary and link, and use CommonUtil.weblogo
 * as its image. Tencent keeps the recorded shares in a static list, so the After method empties
 * it; otherwise one test's shares would change another test's count.
 */
package com.quadador.wangfei.three.qq;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.quadador.wangfei.utils.CommonUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** Started by the share window (SharePopupWindow, item "QQ") with the page to share. */
@RunWith(RobolectricTestRunner.class)
public class QQEntryActivityTest {
	@Rule
	public Backend backend = new Backend();

	@After
	public void reset() {
		Tencent.clearShares();
	}

	@Test
	public void linkIsSharedToQQ() {
		// setup() runs the activity through create, start and resume, and the shares are read
		// straight after it without waiting, so the share has to be issued during setup.
		Robolectric.buildActivity(QQEntryActivity.class, new Intent().putExtra("type", "shareMessage")
				.putExtra("name", "定制公交").putExtra("desc", "好用").putExtra("url", "http://dingzhi.bjbus.com/a")).setup();
		List<Tencent.Share> shares = Tencent.getShares();
		assertEquals(1, shares.size());
		Bundle params = shares.get(0).params;
		// The target field separates a share sent to QQ from shares recorded for other
		// destinations.
		assertEquals("qq", shares.get(0).target);
		assertEquals("定制公交", params.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals("好用", params.getString(QQShare.SHARE_TO_QQ_SUMMARY));
		assertEquals("http://dingzhi.bjbus.com/a", params.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		// The intent carries no image extra, so the image URL is expected to be the app's web
		// logo.
		assertEquals(CommonUtil.weblogo, params.getString(QQShare.SHARE_TO_QQ_IMAGE_URL));
	}
}
