/*
 * Collects a direct-bus booking: date, seat count, an optional round trip and a payment method. It
 * keeps a live price quote and submits the order. Every change to the date, the seat count or the
 * round-trip box calls ksii, whose reply sets aprice and the two price labels. order sends aprice
 * as the order price, so the total is whatever the latest quote reply left. Nothing is sent until
 * the user is logged in, a payment method is picked and a date and direction are set. A successful
 * order opens the matching payment screen with the server's order details.
 */
package com.quadador.wangfei.product.direct;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quadador.wangfei.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Order form of a direct-bus line, opened by DirectInfoActivity with "map": "date" (the sale
 * dates, comma separated), "num" (the most seats one order may take), "bstate" (1 or 2: the
 * direction; 4: both, with a round-trip choice) and "bid" (the line). It works like the
 * holiday order (HolidayIOrderActivity): the price comes from "v_ksii" (v_type "2", the direct
 * lines' type) for the date, seats and trip; the order goes to "v_bjiorder" with v_btype "20",
 * the direct-bus order type the payment screens know; its answer opens Alipay (payment 1) or
 * WeChat Pay (payment 9) with the order's price, oid, osn and paykey.
 */
public class DirectlIOrderActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title;
	private Spinner sp_date;
	private TextView tv_rs;
	private TextView tv_dj;
	private TextView tv_zj;
	private Button bt_jia;
	private Button bt_jian;
	private CheckBox cb_all;
	private RadioGroup rg_dd_zffs;
	private Button bt_order;
	private ProgressDialog pDialog;

	private String bid;
	/**
	 * Upper bound for peoplenum, read from the passed "num"; peoplenum starts at 1, and bt_jia and
	 * bt_jian keep it within 1..maxnum.
	 */
	private int maxnum = 1;
	/**
	 * Sent as v_ctype. It stays 0 when bstate is anything other than 1, 2 or 4, and order then
	 * stops at the date prompt.
	 */
	private int direction = 0;
	/**
	 * 1 for a round trip, 0 otherwise; sent as v_fstate to both the quote and the order.
	 */
	private int istwo = 0;
	private int peoplenum = 1;
	/**
	 * 0 until a payment radio button is checked; 1 and 9 are the only values ever set.
	 */
	private int payId = 0;
	/**
	 * The last total price from ksii, sent as v_oprice; 0 until a quote succeeds.
	 */
	private double aprice = 0;
	/**
	 * The selected sale date; empty when nothing is selected, which order treats as no date
	 * chosen.
	 */
	private String checkdate = "";
	private final List<String> dates = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.direct_iorder);
		// The intent must carry "map" with "bid", "num", "bstate" and "date"; a missing or
		// non-numeric num or bstate makes parseInt throw here.
		Map<String, String> requery = (Map<String, String>) getIntent().getSerializableExtra("map");
		bid = requery.get("bid");
		maxnum = Integer.parseInt(requery.get("num"));
		int bstate = Integer.parseInt(requery.get("bstate"));
		// Blank parts are dropped and the rest are trimmed, so "d1, d2,," gives the two dates d1
		// and d2.
		for (String date : requery.get("date").split(",")) {
			if (!"".equals(date.trim())) {
				dates.add(date.trim());
			}
		}
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		sp_date = (Spinner) findViewById(R.id.sp_date);
		tv_rs = (TextView) findViewById(R.id.tv_rs);
		tv_dj = (TextView) findViewById(R.id.tv_dj);
		tv_zj = (TextView) findViewById(R.id.tv_zj);
		bt_jia = (Button) findViewById(R.id.bt_jia);
		bt_jian = (Button) findViewById(R.id.bt_jian);
		cb_all = (CheckBox) findViewById(R.id.cb_all);
		rg_dd_zffs = (RadioGroup) findViewById(R.id.rg_dd_zffs);
		bt_order = (Button) findViewById(R.id.bt_order);
		tv_title.setText("直通车预订");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (bstate == 1 || bstate == 2) {
			direction = bstate;
		} else if (bstate == 4) {
			// With both directions on offer, direction 1 goes with the order, and the round-trip
			// box is made visible.
			direction = 1;
			cb_all.setVisibility(View.VISIBLE);
		}
		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				istwo = isChecked ? 1 : 0;
				// Re-quotes right away, because the round-trip flag is part of the quote.
				ksii();
			}
		});
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dates);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Setting a non-empty adapter makes the Spinner select position 0 by itself and call
		// onItemSelected, which sets checkdate and fetches the first quote. With no dates nothing
		// is selected, and checkdate stays empty.
		sp_date.setAdapter(adapter);
		sp_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				checkdate = dates.get(position);
				ksii();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				checkdate = "";
			}
		});
		tv_rs.setText(String.valueOf(peoplenum));
		bt_jia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cap is checked before incrementing, so a tap at maxnum changes nothing and
				// sends no request.
				if (peoplenum < maxnum) {
					peoplenum++;
					tv_rs.setText(String.valueOf(peoplenum));
					ksii();
				}
			}
		});
		bt_jian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the count from going below one seat.
				if (peoplenum > 1) {
					peoplenum--;
					tv_rs.setText(String.valueOf(peoplenum));
					ksii();
				}
			}
		});
		rg_dd_zffs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.wxzf) {
					payId = 9;
				} else if (checkedId == R.id.zfb) {
					payId = 1;
				}
			}
		});
		bt_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				order();
			}
		});
	}

	/** Unit and total price for the date, seats and trip. */
	private void ksii() {
		// Runs without a progress dialog. Each successful reply overwrites aprice and both labels,
		// so the price shown and later sent comes from whichever reply arrived last.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_ksii");
		params.put("v_mid", "10001");
		params.put("v_bid", bid);
		params.put("v_type", "2");
		// v_num, v_date and v_fstate are the same values order later sends, so the quote matches
		// what is booked.
		params.put("v_num", "" + peoplenum);
		params.put("v_date", checkdate);
		params.put("v_fstate", "" + istwo);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(DirectlIOrderActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				if ("00".equals(map.get("v_status"))) {
					Map<String, Object> data = (Map<String, Object>) map.get("v_data");
					tv_dj.setText("单价：￥" + data.get("unit_price"));
					// total_price must be present and numeric. aprice keeps the full parsed value
					// for the order, while the label shows it through CommonUtil.two_zero.
					aprice = Double.parseDouble(data.get("total_price").toString());
					tv_zj.setText("总价：￥" + CommonUtil.two_zero(aprice));
				} else if (map.get("v_scontent") != null) {
					ToastUtils.makeText(DirectlIOrderActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void order() {
		// Both values are cast from the shared user map, and an empty uid or tel counts as not
		// logged in.
		final String uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if ("".equals(uid) || "".equals(tel)) {
			Intent intent = new Intent(this, LoginActivity.class);
			// This form is not finished here, so it stays beneath the login screen.
			intent.putExtra("type", "finish");
			startActivity(intent);
			return;
		}
		// The checks run in order: login, then payment method, then date and direction. Only the
		// first one that fails is reported.
		if (payId < 1) {
			ToastUtils.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(checkdate) || direction < 1) {
			ToastUtils.makeText(this, "请选择出行时间", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_bjiorder");
		params.put("v_mid", "10001");
		params.put("v_bid", bid);
		params.put("v_uid", uid);
		params.put("v_btype", "20");
		params.put("v_bdate", checkdate);
		params.put("v_otype", "2");
		params.put("v_ctype", "" + direction);
		params.put("v_num", "" + peoplenum);
		params.put("v_oin", "");
		params.put("v_ointitle", "");
		params.put("v_oincontent", "");
		params.put("v_ocontent", "");
		// The price is not computed here but taken from the last quote reply; if no quote has
		// succeeded, it is sent as "0.0".
		params.put("v_oprice", "" + aprice);
		params.put("v_opay", "" + payId);
		params.put("v_fstate", "" + istwo);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		pDialog = ProgressDialog.show(this, "请稍后", "数据加载中");
		pDialog.setCancelable(true);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable e) {
				pDialog.dismiss();
				HttpUtils.showToast(DirectlIOrderActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				pDialog.dismiss();
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				// price, oid, osn and paykey must all be in v_data, since toString is called on
				// each of them.
				if ("00".equals(map.get("v_status"))) {
					Map<String, Object> data = (Map<String, Object>) map.get("v_data");
					Map<String, String> almap = new HashMap<String, String>();
					almap.put("price", data.get("price").toString());
					almap.put("oid", data.get("oid").toString());
					almap.put("osn", data.get("osn").toString());
					almap.put("paykey", data.get("paykey").toString());
					// The type "20" matches the v_btype sent with the order.
					almap.put("type", "20");
					almap.put("busname", "直通车");
					Intent intent;
					// By now payId is 1 or 9, so anything other than 1 goes to PayActivity; only
					// the Alipay branch adds state "1".
					if (payId == 1) {
						almap.put("state", "1");
						intent = new Intent(DirectlIOrderActivity.this, AliPayActivity.class);
					} else {
						intent = new Intent(DirectlIOrderActivity.this, PayActivity.class);
					}
					intent.putExtra("almap", (Serializable) almap);
					// This form is not finished, so it stays beneath the payment screen.
					startActivity(intent);
				} else if (map.get("v_scontent") != null) {
					ToastUtils.makeText(DirectlIOrderActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
