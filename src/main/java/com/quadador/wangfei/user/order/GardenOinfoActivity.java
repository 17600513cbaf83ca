/*
 * onCreate binds the views and reads the order id. onResume reloads the order through query every
 * time the screen comes back, so a payment or invoice made in a screen opened from here shows on
 * return. query fills the header, shows the pay button and the invoice link as the order's state
 * allows, and lists the rides from "ckxx". The loaded order is kept in mapInfo, which the invoice
 * link and pay read later.
 */
package com.quadador.wangfei.user.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.pay.alipay.AliPayActivity;
import com.quadador.wangfei.pay.wxpay.PayActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.view.NoScrollListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Order detail screen for a garden-line order (order list ctype "10", payment type 34). It
 * shows the order number, status, price and its rides, offers payment while the order is
 * unpaid and the e-invoice once the server allows it; it reloads on every resume.
 */
public class GardenOinfoActivity extends Activity {

	private TextView tv_osn;
	private TextView tv_status;
	private TextView tv_oprice;
	private Button bt_conpay;
	private NoScrollListView lv_pinfo;
	private String id = "";
	private TextView tv_title;
	private TextView invoice;
	private ImageButton leftButton;
	private String v_uid;
	private String v_tel;
	/**
	 * The v_data of the last successful load; null until the first reply arrives.
	 */
	private Map<String, Object> mapInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.direct_oinfo);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单详情");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		tv_osn = (TextView) findViewById(R.id.tv_osn);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_oprice = (TextView) findViewById(R.id.tv_oprice);
		lv_pinfo = (NoScrollListView) findViewById(R.id.lv_pinfo);
		bt_conpay = (Button) findViewById(R.id.bt_conpay);
		invoice = (TextView) findViewById(R.id.invoice);
		if ("".equals(v_uid) || "".equals(v_tel)) {
			Intent intent = new Intent(GardenOinfoActivity.this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
			// Read once; query sends it as v_oid and pay sends it as oid.
			id = this.getIntent().getExtras().getString("id");
			invoice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(GardenOinfoActivity.this, EinvoiceActivity.class);
					// Sends the loaded order's oid and its invoiceable amount iprice; query makes
					// this link visible only after it has set mapInfo.
					intent.putExtra("id", mapInfo.get("oid").toString());
					intent.putExtra("price", mapInfo.get("iprice").toString());
					startActivity(intent);
				}
			});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on resume, so a sign-in made on the login screen takes effect without
		// recreating this screen.
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// Not signed in: the login screen is on its way and there is no order to ask for.
		if ("".equals(v_uid) || "".equals(v_tel)) {
			return;
		}
		query();
	}

	public void query() {
		// Sorted keys, the order getUrl signs them in.
		Map<String, String> maps = new TreeMap<String, String>();
		maps.put("v_act", "v_gardenoinfo");
		maps.put("v_mid", "10001");
		maps.put("v_uid", v_uid);
		maps.put("v_tel", v_tel);
		maps.put("v_oid", id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(maps);

		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable arg0) {
				// A failed load only shows a toast; the screen keeps whatever it showed before.
				HttpUtils.showToast(GardenOinfoActivity.this,
						HttpUtils.getErrMsgStr(arg0.getMessage()));
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed(String arg0) {
				Map<String, Object> maprevc = JSON.parseObject(arg0,
						new TypeReference<Map<String, Object>>() {
						});
				// Any status but "00" leaves the screen as it was, with no message.
				if (!"00".equals(maprevc.get("v_status"))) {
					return;
				}
				mapInfo = (Map<String, Object>) maprevc.get("v_data");
				tv_osn.setText(mapInfo.get("osn").toString());
				tv_status.setText(mapInfo.get("status").toString());
				tv_oprice.setText(mapInfo.get("oprice").toString());
				// Payable while unpaid (pstate "0") and not cancelled (ostate "0" or "1").
				if ("0".equals(String.valueOf(mapInfo.get("pstate")))
						&& ("0".equals(String.valueOf(mapInfo.get("ostate")))
						|| "1".equals(String.valueOf(mapInfo.get("ostate"))))) {
					bt_conpay.setVisibility(View.VISIBLE);
					// The listener is set again on every reload; it does the same thing each time.
					bt_conpay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							pay();
						}
					});
				} else {
					bt_conpay.setVisibility(View.GONE);
				}
				// String.valueOf makes a numeric 1 and the text "1" compare the same, as in the
				// payment check above.
				if ("1".equals(String.valueOf(mapInfo.get("istatus")))) {
					invoice.setVisibility(View.VISIBLE);
				} else {
					invoice.setVisibility(View.GONE);
				}
				// Each ride's title, price, yysj, num and sdate fill the row views in that order;
				// when "ckxx" is missing, the previous list stays on screen.
				List<Map<String, Object>> list = (List<Map<String, Object>>) mapInfo.get("ckxx");
				if (list != null) {
					SimpleAdapter adapter = new SimpleAdapter(
							GardenOinfoActivity.this, list,
							R.layout.direct_qinfo, new String[] { "title", "price",
									"yysj", "num", "sdate" }, new int[] { R.id.tv_bcmc,
									R.id.tv_bcjg, R.id.tv_fcsj, R.id.tv_ccrs,
									R.id.tv_ccrq });
					lv_pinfo.setAdapter(adapter);
				}
			}
		});
	}

	/**
	 * WeChat for payid "9", Alipay otherwise, as on the other order screens.
	 */
	private void pay() {
		HashMap<String, String> maptmp = new HashMap<String, String>();
		// The map AliPayActivity and PayActivity read from the "almap" extra; type is always "34"
		// here, and oid is the id this screen was opened with.
		maptmp.put("price", mapInfo.get("oprice").toString());
		maptmp.put("oid", id);
		maptmp.put("osn", mapInfo.get("osn").toString());
		maptmp.put("busname", mapInfo.containsKey("title") ? mapInfo.get("title").toString() : "");
		maptmp.put("type", "34");
		maptmp.put("paykey", String.valueOf(mapInfo.get("paykey")));
		Intent intent;
		if ("9".equals(String.valueOf(mapInfo.get("payid")))) {
			Object wxulr = mapInfo.get("wxulr");
			// A missing wxulr, or one that came back as the text "null", is sent as "".
			maptmp.put("wxulr", wxulr == null || "null".equals(wxulr.toString()) ? "" : wxulr.toString());
			// state follows payid: "9" on the WeChat path and "1" on the Alipay path.
			maptmp.put("state", "9");
			intent = new Intent(GardenOinfoActivity.this, PayActivity.class);
		} else {
			maptmp.put("state", "1");
			intent = new Intent(GardenOinfoActivity.this, AliPayActivity.class);
		}
		intent.putExtra("almap", maptmp);
		startActivity(intent);
	}
}
