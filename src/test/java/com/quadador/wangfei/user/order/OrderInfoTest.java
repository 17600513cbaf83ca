/*
 * Opens each kind of order-info screen with an "id" extra and answers that screen's info request
 * with a JSON order. It then reads the fields off the screen and checks the intent each button
 * starts, such as payment (values in an "almap" map), refund, invoice, comment or map. ORDER holds
 * the fields shared by all order kinds, and each test appends the fields of its own kind. open()
 * waits until the order number shows, which tells the test that the asynchronous load has
 * finished. The controller it keeps lets one test pause and resume the same activity to force a
 * reload.
 */
package com.quadador.wangfei.user.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The order info screens the order list opens (extra "id"), each read off the screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest {
	/**
	 * A JSON fragment without braces, so a test can append fields that start with a comma and
	 * open() can wrap the result in the v_data object. Status "待支付" with ostate and pstate "0" is
	 * the unpaid case. The reload test rewrites these three values to make the order paid.
	 */
	private static final String ORDER = "\"oid\":\"o1\",\"osn\":\"SN1\",\"status\":\"待支付\",\"oprice\":\"30\","
			+ "\"iprice\":\"30\",\"istatus\":\"1\",\"ostate\":\"0\",\"pstate\":\"0\",\"title\":\"线路\",\"paykey\":\"KEY\","
			+ "\"ckxx\":[{\"title\":\"班次一\",\"price\":\"15\",\"yysj\":\"07:30\",\"num\":\"2\",\"sdate\":\"2026-12-20\"}]";
	/**
	 * Starts with a comma so it can follow ORDER directly. Its sid is what the share request
	 * sends, and its things value is what the luggage line shows.
	 */
	private static final String DYNAMIC = ",\"payid\":\"1\",\"rstate\":\"1\",\"start_station\":\"A\",\"end_station\":\"B\","
			+ "\"start_time\":\"08:00\",\"people\":\"1\",\"cposition\":\"A->B\",\"things\":\"2\",\"sid\":\"s1\",\"buyid\":\"\",\"id\":\"d1\"";

	@Rule
	public Backend backend = new Backend();
	/**
	 * Set by open() or assigned directly. text() and click() read it, so they only work after one
	 * of these has run.
	 */
	private Activity activity;
	private ActivityController<? extends Activity> controller;

	@Before
	public void logIn() {
		// This class only adds entries to the application's user map and never clears it.
		BjbusApplication.getUsermap().put("v_uid", "u1");
		BjbusApplication.getUsermap().put("v_tel", "13900000000");
	}

	/**
	 * The answer is registered before setup(), because creating and resuming the screen sends the
	 * info request. Screens show the order number in different views (tv_osn or tv_ddh), so the
	 * caller names the view. The last check confirms the "id" extra is sent as v_oid.
	 */
	private void open(Class<? extends Activity> screen, String act, String data, final int osnView) {
		backend.answer(act, "{\"v_status\":\"00\",\"v_data\":{" + data + "}}");
		controller = Robolectric.buildActivity(screen, new Intent().putExtra("id", "o1")).setup();
		activity = controller.get();
		assertTrue(Backend.waitFor(() -> "SN1".equals(text(osnView))));
		assertEquals("o1", backend.sent(act, "v_oid"));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the view and gives the screen it opened. */
	private Intent click(int id, Class<?> next) {
		View v = activity.findViewById(id);
		// Checks visibility first, because performClick still runs the listener of a hidden view
		// and would let a hidden button pass.
		assertEquals(View.VISIBLE, v.getVisibility());
		v.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> almap(Intent intent) {
		return (Map<String, String>) intent.getSerializableExtra("almap");
	}

	/**
	 * ORDER sets both oprice and iprice to "30", so this check cannot tell which one the screen
	 * forwards as "price".
	 */
	private void invoice() {
		Intent in = click(R.id.invoice, EinvoiceActivity.class);
		assertEquals("o1", in.getStringExtra("id"));
		assertEquals("30", in.getStringExtra("price"));
	}

	@Test
	public void commuterOrderShowsPassengersPaysWithWechatRefundsAndInvoices() {
		open(SWOinfoActivity.class, "v_swoinfo", ORDER + ",\"bdate\":\"2026-12-20\",\"bname\":\"班车\",\"bprice\":\"15\","
				+ "\"bnum\":\"2\",\"bstime\":\"07:30\",\"bid\":\"b1\",\"rstate\":\"1\",\"hstate\":\"1\",\"opay\":\"0\",\"ostyle\":\"0\","
				+ "\"payid\":\"9\",\"wxulr\":null,\"oblist\":[{\"id\":\"p1\",\"obname\":\"张三\",\"obtel\":\"13912345678\","
				+ "\"obcard\":\"1101\",\"obs\":\"西站\",\"obdate\":\"2026-12-20\",\"msg\":\"\"}]", R.id.tv_osn);
		assertEquals("班车", text(R.id.tv_bname));
		ListView passengers = (ListView) activity.findViewById(R.id.lv_pinformation);
		View row = passengers.getAdapter().getView(0, null, passengers);
		assertEquals("张三", ((TextView) row.findViewById(R.id.et_name)).getText().toString());
		// The edit control inside a passenger row starts an activity that gets the passenger's id
		// as "obid".
		row.findViewById(R.id.li_edithtz).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals("p1", edit.getStringExtra("obid"));

		// Across these tests payid picks the payment screen: "9" leads to the wxpay PayActivity
		// and "1" to AliPayActivity. The almap state carries payid here ("9").
		Map<String, String> pay = almap(click(R.id.bt_conpay, com.quadador.wangfei.pay.wxpay.PayActivity.class));
		assertEquals("9", pay.get("state"));
		assertEquals("SN1", pay.get("osn"));
		assertEquals("o1", click(R.id.bt_refund, com.quadador.wangfei.user.order.refund.SWRefundActivity.class).getStringExtra("id"));
		invoice();
	}

	@Test
	public void directOrderPaysWithAlipay() {
		open(DirectOinfoActivity.class, "v_zdoinfo", ORDER + ",\"payid\":\"1\"", R.id.tv_osn);
		Map<String, String> pay = almap(click(R.id.bt_conpay, com.quadador.wangfei.pay.alipay.AliPayActivity.class));
		// Each screen puts its own type into almap: direct 20, holiday 18, community 24, travel
		// 26, garden 34.
		assertEquals("20", pay.get("type"));
		assertEquals("KEY", pay.get("paykey"));
		invoice();
	}

	@Test
	public void holidayOrderPaysWithWechat() {
		open(HolidayOinfoActivity.class, "v_bjoinfo", ORDER + ",\"type\":\"1\",\"payid\":\"9\",\"wxulr\":\"W\"", R.id.tv_ddh);
		Map<String, String> pay = almap(click(R.id.bt_conpay, com.quadador.wangfei.pay.wxpay.PayActivity.class));
		assertEquals("18", pay.get("type"));
		assertEquals("W", pay.get("wxulr"));
		invoice();
	}

	@Test
	public void leisureOrderContinuesPaymentOnTheWeb() {
		// This screen reads its own field set instead of ORDER. utel is shown with its middle four
		// digits masked.
		open(LeisureOinfoActivity.class, "v_lyoinfo", "\"osn\":\"SN1\",\"price\":\"30\",\"status\":\"待支付\",\"sdate\":\"2026-12-20\","
				+ "\"title\":\"郊游\",\"num\":\"2\",\"ckxx\":\"成人2\",\"utel\":\"13912345678\",\"jxzf\":\"pay?id=o1\"", R.id.tv_osn);
		assertEquals("139****5678", text(R.id.tv_call));
		Intent web = click(R.id.bt_jxzf, com.quadador.wangfei.frame.WebActivity.class);
		// The jxzf value is passed to WebActivity unchanged under the extra key "pramate".
		assertEquals("pay?id=o1", web.getStringExtra("pramate"));
	}

	@Test
	public void trainOrderPaysOpensTheTrainAndRefunds() {
		open(TrainOinfoActivity.class, "v_trainoinfo", ORDER + ",\"payid\":\"1\",\"rstate\":\"1\",\"id\":\"t1\",\"cposition\":\"北京-承德\"", R.id.tv_ddh);
		Intent alipay = click(R.id.bt_conpay, com.quadador.wangfei.pay.alipay.AliPayActivity.class);
		assertEquals("1", almap(alipay).get("state"));
		// paid, the intercity order screen opens again
		PayTask.setPaymentsSucceed(true);
		try {
			final Activity pay = Robolectric.buildActivity(com.quadador.wangfei.pay.alipay.AliPayActivity.class, alipay).setup().get();
			// A successful payment finishes the pay screen and reopens TrainOinfoActivity for the
			// same order id.
			assertTrue(Backend.waitFor(() -> pay.isFinishing()));
			Intent order = shadowOf(pay).getNextStartedActivity();
			assertEquals(TrainOinfoActivity.class.getName(), order.getComponent().getClassName());
			assertEquals("o1", order.getStringExtra("id"));
		} finally {
			PayTask.setPaymentsSucceed(false);
		}
		// The train detail screen gets the order's own "id" field (t1), not the oid.
		assertEquals("t1", click(R.id.tv_cposition, com.quadador.wangfei.product.train.TrainDetailActivity.class).getStringExtra("id"));
		assertEquals("o1", click(R.id.bt_refund, com.quadador.wangfei.user.order.refund.TrainRefundActivity.class).getStringExtra("id"));
		invoice();
	}

	@Test
	public void travelOrderPaysWithAlipay() {
		open(BtravelOinfoActivity.class, "v_traveloinfo", ORDER + ",\"payid\":\"1\"", R.id.tv_ddh);
		assertEquals("26", almap(click(R.id.bt_conpay, com.quadador.wangfei.pay.alipay.AliPayActivity.class)).get("type"));
		invoice();
	}

	@Test
	public void communityOrderPaysRefundsIsCommentedAndLocated() {
		// criticism and gpswhere are "1" here, and click() asserts that the comment and location
		// buttons are visible.
		open(CommunityOinfoActivity.class, "v_communityoinfo", ORDER + ",\"payid\":\"9\",\"rstate\":\"1\",\"criticism\":\"1\",\"gpswhere\":\"1\"", R.id.tv_ddh);
		assertEquals("24", almap(click(R.id.bt_conpay, com.quadador.wangfei.pay.wxpay.PayActivity.class)).get("type"));
		assertEquals("o1", click(R.id.bt_refund, com.quadador.wangfei.user.order.refund.TrainRefundActivity.class).getStringExtra("id"));
		assertEquals("o1", click(R.id.bt_comment, com.quadador.wangfei.user.comment.ComPostActivity.class).getStringExtra("id"));
		assertEquals("o1", click(R.id.bt_where, com.quadador.wangfei.product.ssline.CommunityMapLineActivty.class).getStringExtra("id"));
		invoice();
	}

	@Test
	public void dynamicOrderIsRefundedSharedAndPaid() {
		open(DynamicOinfoActivity.class, "v_dynamicoinfo", ORDER + DYNAMIC, R.id.tv_ddh);
		// things "2" from DYNAMIC is shown as "超规行李2件".
		assertEquals("超规行李2件", text(R.id.tv_things));
		assertEquals("A->B", almap(click(R.id.bt_conpay, com.quadador.wangfei.pay.alipay.AliPayActivity.class)).get("busname"));

		backend.answer("v_dynamicrsave", "{\"v_status\":\"00\"}");
		// Refund asks for confirmation in a dialog. Pressing btn_pos sends v_dynamicrsave, and the
		// screen then sends v_dynamicoinfo a second time, which is the request being waited for.
		activity.findViewById(R.id.bt_refund).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertTrue(Backend.waitFor(() -> backend.server().requests("v_dynamicoinfo").size() == 2));
		assertEquals("o1", backend.sent("v_dynamicrsave", "v_oid"));

		backend.answer("v_shareurl", "{\"v_status\":\"00\",\"v_data\":{\"id\":\"a9\"}}");
		activity.findViewById(R.id.bt_share).performClick();
		// peekNextStartedActivity waits without removing the intent, so getNextStartedActivity
		// below still returns it. The id from the share reply becomes that intent's "id".
		assertTrue(Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertEquals("s1", backend.sent("v_shareurl", "v_sid"));
		assertEquals("a9", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
	}

	/** Back from paying: each screen reloads in onResume and a paid order no longer offers 立即付款. */
	@Test
	public void paidOrderLosesThePayButtonOnReload() {
		// Each row holds the screen, its info action, the order-number view, the status view and
		// the extra fields that kind needs.
		Object[][] screens = {{DirectOinfoActivity.class, "v_zdoinfo", R.id.tv_osn, R.id.tv_status, ""},
				{BtravelOinfoActivity.class, "v_traveloinfo", R.id.tv_ddh, R.id.tv_ddzt, ""},
				{CommunityOinfoActivity.class, "v_communityoinfo", R.id.tv_ddh, R.id.tv_ddzt, ""},
				{DynamicOinfoActivity.class, "v_dynamicoinfo", R.id.tv_ddh, R.id.tv_ddzt, DYNAMIC},
				{HolidayOinfoActivity.class, "v_bjoinfo", R.id.tv_ddh, R.id.tv_ddzt, ",\"type\":\"1\""},
				{TrainOinfoActivity.class, "v_trainoinfo", R.id.tv_ddh, R.id.tv_ddzt, ",\"id\":\"t1\",\"cposition\":\"北京-承德\""}};
		for (Object[] s : screens) {
			open((Class<? extends Activity>) s[0], (String) s[1], ORDER + s[4], (Integer) s[2]);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_conpay).getVisibility());
			// The reload must get the paid reply, so it is registered before pause and resume. The
			// status text and both state flags are switched together.
			backend.answer((String) s[1], "{\"v_status\":\"00\",\"v_data\":{" + (ORDER + s[4]).replace("待支付", "已支付")
					.replace("\"ostate\":\"0\",\"pstate\":\"0\"", "\"ostate\":\"1\",\"pstate\":\"1\"") + "}}");
			// Pausing and resuming runs onResume again, and that is what sends the second info
			// request.
			controller.pause().resume();
			assertTrue(Backend.waitFor(() -> "已支付".equals(text((Integer) s[3]))));
			// The screen class is the assertion message, so a failure names the screen that kept
			// its pay button.
			assertEquals(s[0].toString(), View.GONE, activity.findViewById(R.id.bt_conpay).getVisibility());
		}
	}

	@Test
	public void gardenOrderPaysWithWechat() {
		// The literal string "null" in wxulr reaches almap as an empty string.
		open(GardenOinfoActivity.class, "v_gardenoinfo", ORDER + ",\"payid\":\"9\",\"wxulr\":\"null\"", R.id.tv_osn);
		Map<String, String> pay = almap(click(R.id.bt_conpay, com.quadador.wangfei.pay.wxpay.PayActivity.class));
		assertEquals("34", pay.get("type"));
		assertEquals("", pay.get("wxulr"));
		invoice();
	}

	@Test
	public void invoiceIsAskedForAndItsTitleKept() {
		// No id or price comes from an order screen here, so the intent supplies them directly.
		backend.answer("v_einvoice", "{\"v_status\":\"00\"}");
		activity = Robolectric.buildActivity(EinvoiceActivity.class,
				new Intent().putExtra("id", "o1").putExtra("price", "30")).setup().get();
		assertEquals("30", text(R.id.tv_price));
		((TextView) activity.findViewById(R.id.et_gsmc)).setText("某公司");
		((TextView) activity.findViewById(R.id.et_duty)).setText("9111");
		((TextView) activity.findViewById(R.id.et_email)).setText("a@b.cn");
		activity.findViewById(R.id.bt_submit).performClick();
		assertTrue(Backend.waitFor(() -> activity.isFinishing()));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("o1", backend.sent("v_einvoice", "v_oid"));
		assertEquals("a@b.cn", backend.sent("v_einvoice", "v_email"));
		// A fresh EinvoiceActivity with an empty intent still shows the company name from the
		// earlier submission, so the title is kept between instances.
		activity = Robolectric.buildActivity(EinvoiceActivity.class, new Intent()).setup().get();
		assertEquals("某公司", text(R.id.et_gsmc));
	}
}
