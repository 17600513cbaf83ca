/*
 * onCreate reads the order map from the intent, shows price, order number and line name, and
 * starts paying at once. pay runs the SDK's blocking payV2 on a new thread and sends its result
 * map to mHandler on the main thread. mHandler shows a toast and, only when paid, opens the
 * order's detail screen. orderInfo picks the detail screen by order type, passes the order id, and
 * closes this screen either way.
 */
package com.quadador.wangfei.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.product.qrcode.LogAvtivity;
import com.quadador.wangfei.user.order.BtravelOinfoActivity;
import com.quadador.wangfei.user.order.CommunityOinfoActivity;
import com.quadador.wangfei.user.order.DirectOinfoActivity;
import com.quadador.wangfei.user.order.DynamicOinfoActivity;
import com.quadador.wangfei.user.order.GardenOinfoActivity;
import com.quadador.wangfei.user.order.HolidayOinfoActivity;
import com.quadador.wangfei.user.order.SWOinfoActivity;
import com.quadador.wangfei.user.order.TrainOinfoActivity;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付: pays one order with Alipay. The caller hands "almap": price, oid, osn, busname,
 * paykey (the signed order string the server made), state "1" and the order "type" (12 commuter
 * bus when missing, as in the WeChat PayActivity). After paying, or from the order-details
 * button, it opens that order's detail screen.
 */
public class AliPayActivity extends Activity {

	private static final int SDK_PAY_FLAG = 1;

	private ImageButton leftButton;
	private TextView tv_title, zj, ddh, tv_lx, tv_gg;
	private Button bt_ddxq;
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Parsed from the map's "type" text as a decimal number and matched against the list in
	 * orderInfo.
	 */
	private int type = 12;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != SDK_PAY_FLAG) {
				return;
			}
			@SuppressWarnings("unchecked")
			Map<String, String> result = (Map<String, String>) msg.obj;
			// A null result map counts as not paid.
			String resultStatus = result == null ? null : result.get("resultStatus");
			// "9000" is paid; "8000" is still being confirmed by Alipay; anything else is not paid.
			if (TextUtils.equals(resultStatus, "9000")) {
				ToastUtils.makeText(AliPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				orderInfo();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				// The screen stays open and opens no order; only "9000" leads on to the details.
				ToastUtils.makeText(AliPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else {
				ToastUtils.makeText(AliPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wxpay_pay_external);

		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单支付");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		map = (Map<String, String>) getIntent().getSerializableExtra("almap");
		// A present type must be a decimal number string; "18", for example, leads to
		// HolidayOinfoActivity.
		if (map.containsKey("type")) {
			type = Integer.parseInt(map.get("type").toString());
		}

		zj = (TextView) findViewById(R.id.zj);
		ddh = (TextView) findViewById(R.id.ddh);
		tv_lx = (TextView) findViewById(R.id.tv_lx);
		tv_gg = (TextView) findViewById(R.id.tv_gg);
		zj.setText(value("price"));
		ddh.setText(value("osn"));
		tv_lx.setText(value("busname"));
		// The notice line is the WeChat payment tip; Alipay has none.
		tv_gg.setVisibility(View.GONE);

		/** 订单详情 **/
		bt_ddxq = (Button) findViewById(R.id.bt_ddxq);
		bt_ddxq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderInfo();
			}
		});

		// Payment starts as soon as the screen is built; the order-details button still works
		// while it runs.
		pay();
	}

	private String value(String key) {
		Object v = map.get(key);
		return v == null ? "" : v.toString();
	}

	/**
	 * Hands the signed order to Alipay off the main thread; the answer comes back to mHandler.
	 */
	private void pay() {
		final String orderInfo = value("paykey");
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(AliPayActivity.this);
				// payV2 blocks until the user is done in the Alipay screens, which is why it runs
				// on its own thread.
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The result travels as msg.obj, tagged with SDK_PAY_FLAG so handleMessage ignores
				// any other message.
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Opens the detail screen of the order's type with its id, and closes this screen.
	 */
	private void orderInfo() {
		Class<?> cls = null;
		// A type not in this list opens nothing, but the screen still closes.
		if (type == 12) {
			cls = SWOinfoActivity.class;
		} else if (type == 18) {
			cls = HolidayOinfoActivity.class;
		} else if (type == 20) {
			cls = DirectOinfoActivity.class;
		} else if (type == 22) {
			cls = TrainOinfoActivity.class;
		} else if (type == 24) {
			cls = CommunityOinfoActivity.class;
		} else if (type == 26) {
			cls = BtravelOinfoActivity.class;
		} else if (type == 28) {
			cls = DynamicOinfoActivity.class;
		} else if (type == 30) {
			cls = LogAvtivity.class;
		} else if (type == 34) {
			cls = GardenOinfoActivity.class;
		}
		if (cls != null) {
			Intent intent = new Intent(AliPayActivity.this, cls);
			// Every detail screen gets the order id as text under "id" and "zfdd" under "type".
			intent.putExtra("id", value("oid"));
			intent.putExtra("type", "zfdd");
			startActivity(intent);
		}
		finish();
	}
}
