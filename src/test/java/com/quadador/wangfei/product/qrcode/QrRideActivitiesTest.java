/*
 * Tests the QR ride screens under Robolectric. The agreement screen reports the signing state and
 * sends a signed user on to the ride code, the ride log pays an unpaid ride, and an unsigned user
 * starts WeChat and Alipay signing. Server calls get answers registered with the Backend rule, and
 * the user map is filled first so that requests can carry the user. The Alipay AuthTask answer is
 * static, so the test that changes it restores it in a finally block.
 */
package com.quadador.wangfei.product.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.pay.wxpay.PayActivity;

import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class QrRideActivitiesTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void user() {
		BjbusApplication.getUsermap().put("v_uid", "u1");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
	}

	@Test
	public void signedUserGoesFromAgreementToCode() {
		// Alipay is marked signed ('1') and WeChat is not. With this answer the agreement screen
		// finishes and starts the code screen on its own.
		backend.answer("v_webIinfo", "{'v_status':'00','v_data':{'title':'协议','content':'<p>c</p>'}}")
				.answer("v_scanpayment", "{'v_status':'00','v_data':{'alipay':'1','weixin':'0','status':'1','ispay':'alipay'}}")
				.answer("v_qrcodedate", "{'v_status':'00','v_data':{'ispay':'0','id':'0'}}");
		AgreeActivity agree = Robolectric.buildActivity(AgreeActivity.class, new Intent().putExtra("type", "1")).setup().get();
		assertTrue(Backend.waitFor(() -> agree.isFinishing()));
		assertEquals("已签约", ((TextView) agree.findViewById(R.id.tv_alistatus)).getText().toString());
		Intent next = shadowOf(agree).getNextStartedActivity();
		assertEquals(CodeActivity.class.getName(), next.getComponent().getClassName());

		CodeActivity code = Robolectric.buildActivity(CodeActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3)); // the unpaid-order poll's first run
		TextView paytype = (TextView) code.findViewById(R.id.tv_paytype);
		// tv_paytype shows 支付宝 for the ispay value alipay.
		assertTrue(Backend.waitFor(() -> "支付宝".equals(paytype.getText().toString())));
		assertTrue(backend.waitForRequest("v_usercode"));
		assertEquals("u1", backend.sent("v_usercode", "v_uid"));
		code.findViewById(R.id.rl_log).performClick();
		assertEquals(LogAvtivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unpaidRideIsPaidFromTheLog() throws Exception {
		backend.answer("v_qrcodedate", "{'v_status':'00','v_data':[{'linename':'3路','sstation':'A','estation':'B',"
				+ "'price':'2','rate':'9','status':'0','oid':'77'}]}");
		LogAvtivity log = Robolectric.buildActivity(LogAvtivity.class).setup().get();
		ListView lv = (ListView) log.findViewById(R.id.listView);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null));
		TextView pay = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_pay);
		// A row with status '0' is shown as 未支付.
		assertEquals("未支付", pay.getText().toString());
		// The list and the pay step use the same request name, so the order answer is registered
		// only after the list has loaded. The click's request then gets this answer.
		backend.answer("v_qrcodedate", "{'v_status':'00','v_data':{'oprice':'2','oid':'77','osn':'Q77','payid':'9',"
				+ "'wxulr':null,'paykey':'k'}}");
		lv.performItemClick(null, 0, 0);
		// peekNextStartedActivity leaves the Intent in the queue, so getNextStartedActivity below
		// still finds it.
		assertTrue(Backend.waitFor(() -> shadowOf(log).peekNextStartedActivity() != null));
		assertEquals("2", backend.sent("v_qrcodedate", "v_status"));
		Intent next = shadowOf(log).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Q77", ((HashMap<?, ?>) next.getSerializableExtra("almap")).get("osn"));
	}

	@Test
	public void unsignedUserStartsSigning() {
		backend.answer("v_webIinfo", "{'v_status':'00','v_data':{'title':'协议','content':'<p>c</p>'}}")
				.answer("v_scanpayment", "{'v_status':'00','v_data':{'alipay':'0','weixin':'0','status':'1',"
						+ "'url':'https://sign.example/w'}}");
		AgreeActivity agree = Robolectric.buildActivity(AgreeActivity.class).setup().get();
		TextView ali = (TextView) agree.findViewById(R.id.tv_alistatus);
		assertTrue(Backend.waitFor(() -> "未签约".equals(ali.getText().toString())));
		// The count is taken before the tap, so the new request is found at index sent no matter
		// what earlier tests recorded.
		int sent = WXAPIFactory.getSentRequests().size();
		agree.findViewById(R.id.bing_weixin).performClick();
		assertTrue(Backend.waitFor(() -> WXAPIFactory.getSentRequests().size() == sent + 1));
		// The WeChat request opens the sign url from the scan-payment answer.
		assertEquals("https://sign.example/w", ((OpenWebview.Req) WXAPIFactory.getSentRequests().get(sent)).url);
		// Alipay binding: v_bindAlipay gives the auth string, Alipay's AuthTask answers (cancelled)
		backend.answer("v_bindAlipay", "{'v_status':'00','v_data':{'status':'1','url':'apiname=auth&pid=2088'}}");
		int asked = AuthTask.getAsked().size();
		agree.findViewById(R.id.bing_alipay).performClick();
		assertTrue(Backend.waitFor(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast())));
		// With v_status 0, v_bindAlipay is asked for the auth string, which is then passed
		// unchanged to AuthTask.
		assertEquals("0", backend.sent("v_bindAlipay", "v_status"));
		assertEquals("apiname=auth&pid=2088", AuthTask.getAsked().get(asked));
		// authorised: the user id and auth code Alipay gave go to the server
		Map<String, String> authorised = new HashMap<String, String>();
		authorised.put("resultStatus", "9000");
		// resultStatus 9000, and the result string carries auth_code and user_id, which the screen
		// sends on as v_code and v_ucode.
		authorised.put("result", "result_code=200&auth_code=A7&user_id=2088001");
		AuthTask.answerWith(authorised);
		try {
			agree.findViewById(R.id.bing_alipay).performClick();
			assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		} finally {
			// The default is restored even when the wait fails, so later tests get the cancelled
			// answer again.
			AuthTask.answerWith(null);
		}
		assertEquals("是否下载并安装支付宝完成认证?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("alipay", backend.sent("v_scanpayment", "v_type"));
		assertEquals("2088001", backend.sent("v_scanpayment", "v_ucode"));
		assertEquals("A7", backend.sent("v_scanpayment", "v_code"));
	}
}
