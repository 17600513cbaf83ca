/*
 * Builds a ticket order for one product on one date, then sends it and opens the page the server
 * returns. onCreate takes the product map from the map extra and uses codeid to choose the visible
 * panel and the unit prices. Under codeid 2 the price comes from the chosen date's tq_infos entry
 * and the count is capped by number. onClick changes the counts and the running total together and
 * leaves the redraw to the handler. Submit checks login and a nonzero total before getInfo calls
 * the server.
 */
package com.quadador.wangfei.product.leisure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.frame.WebActivity;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.MobclickAgent;
import com.quadador.wangfei.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.TreeMap;

public class LeiIOActivity extends Activity implements OnClickListener {
	private ImageButton leftButton;
	private TextView tv_price_cr;
	private TextView tv_price_xs;
	private TextView tv_price_lr;
	private TextView tv_price_cgr;
	private TextView tv_aprice;
	private TextView tv_jia_cr;
	private TextView tv_jia_xs;
	private TextView tv_jia_lr;
	private TextView tv_jia_cgr;
	private TextView tv_description;
	private TextView tv_date;
	private TextView tv_sumer;
	private Button bt_jian_cr;
	private Button bt_jia_cr;
	private Button bt_jian_xs;
	private Button bt_jia_xs;
	private Button bt_jian_lr;
	private Button bt_jia_lr;
	private Button bt_jian_cgr;
	private Button bt_jia_cgr;
	private Button bt_submit;
	/**
	 * Product data from the map extra. onCreate reads name, date, codeid, xlbz, ocprice, oxprice
	 * and olprice from it with toString, and getInfo reads id, so each key must be present.
	 */
	private Map<String, Object> mapxx;
	/**
	 * tq_infos holds per-date entries keyed by the same string as the date value, each with
	 * c_price and t_p_id.
	 */
	private Map<String, Object> listmap;
	private ProgressDialog pDialog;
	private String v_uid = "";
	private String v_tel = "";
	private LinearLayout li_code1;
	private LinearLayout li_code2;
	/**
	 * Counts the first ticket type under codeid 1 and the single ticket type under codeid 2; in
	 * both cases it is sent as man.
	 */
	private int nubmercr = 0;
	private int nubmerxs = 0;
	private int nubmerlr = 0;
	/**
	 * Holds ocprice under codeid 1 and the chosen date's c_price under codeid 2.
	 */
	private double pricecr = 0;
	private double pricexs = 0;
	private double pricelr = 0;
	/**
	 * Running total, moved by one unit price per tap instead of being recomputed from the counts,
	 * so it is only as exact as repeated double addition.
	 */
	private double sumer = 0;
	/**
	 * Always shows two decimals and at least one integer digit, so 0.5 shows as 0.50 and 249.5 as
	 * 249.50.
	 */
	DecimalFormat df = new DecimalFormat("#####0.00");
	private String codeid = "";
	/**
	 * Per-date ticket cap, read only under codeid 2. Otherwise it stays 0, which keeps the codeid
	 * 2 plus button from adding anything.
	 */
	private int number = 0;
	private TextView xlbz;//限乘必知须知

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tour_order);

		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_price_cr = (TextView) findViewById(R.id.tv_price_cr);
		tv_price_xs = (TextView) findViewById(R.id.tv_price_xs);
		tv_price_lr = (TextView) findViewById(R.id.tv_price_lr);
		tv_price_cgr = (TextView) findViewById(R.id.tv_price_cgr);
		tv_aprice = (TextView) findViewById(R.id.tv_aprice);
		tv_jia_cr = (TextView) findViewById(R.id.tv_jia_cr);
		tv_jia_xs = (TextView) findViewById(R.id.tv_jia_xs);
		tv_jia_lr = (TextView) findViewById(R.id.tv_jia_lr);
		tv_jia_cgr = (TextView) findViewById(R.id.tv_jia_cgr);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_sumer = (TextView) findViewById(R.id.tv_sumer);
		bt_jian_cr = (Button) findViewById(R.id.bt_jian_cr);
		bt_jian_xs = (Button) findViewById(R.id.bt_jian_xs);
		bt_jian_lr = (Button) findViewById(R.id.bt_jian_lr);
		bt_jia_cr = (Button) findViewById(R.id.bt_jia_cr);
		bt_jia_xs = (Button) findViewById(R.id.bt_jia_xs);
		bt_jia_lr = (Button) findViewById(R.id.bt_jia_lr);
		bt_jian_cgr = (Button) findViewById(R.id.bt_jian_cgr);
		bt_jia_cgr = (Button) findViewById(R.id.bt_jia_cgr);
		bt_submit = (Button) findViewById(R.id.bt_submit);

		bt_jian_cr.setOnClickListener(this);
		bt_jian_xs.setOnClickListener(this);
		bt_jian_lr.setOnClickListener(this);
		bt_jia_cr.setOnClickListener(this);
		bt_jia_xs.setOnClickListener(this);
		bt_jia_lr.setOnClickListener(this);
		bt_jian_cgr.setOnClickListener(this);
		bt_jia_cgr.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		mapxx = (Map<String, Object>) getIntent().getSerializableExtra("map");
		listmap = (Map<String, Object>) mapxx.get("tq_infos");
		tv_description.setText(mapxx.get("name").toString());
		tv_date.setText(mapxx.get("date").toString());
		codeid = mapxx.get("codeid").toString();
		li_code1 = (LinearLayout) findViewById(R.id.li_code1);
		li_code2 = (LinearLayout) findViewById(R.id.li_code2);
		// Only codeid 1 or 2 makes a panel visible here, but the xs and lr prices below are read
		// for every codeid.
		if ("1".equals(codeid)) {
			li_code1.setVisibility(View.VISIBLE);
			tv_price_cr.setText("￥" + mapxx.get("ocprice"));
			pricecr = Double.valueOf(mapxx.get("ocprice").toString());
		}
		if ("2".equals(codeid)) {
			li_code2.setVisibility(View.VISIBLE);
			// The chosen date's tq_infos entry supplies the codeid 2 price, and its c_price is
			// cast to String.
			Map<String, Object> map = (Map<String, Object>) listmap.get(mapxx.get("date").toString());
			tv_price_cgr.setText("￥" + (String) map.get("c_price"));
			pricecr = Double.valueOf(((String) map.get("c_price")).toString());
			// When the prices are equal the extra price line is left empty; otherwise ocprice is
			// shown struck through at size 10 beside the date's c_price.
			if (mapxx.get("ocprice").toString().equals(((String) map.get("c_price")).toString())) {
				tv_aprice.setText("");
				tv_aprice.setVisibility(View.VISIBLE);
			} else {
				tv_aprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
				tv_aprice.setTextSize(10);
				tv_aprice.setText("￥" + mapxx.get("ocprice").toString());
				tv_aprice.setVisibility(View.VISIBLE);
				tv_price_cgr.setText("￥" + (String) map.get("c_price"));
			}
			number = Integer.parseInt(mapxx.get("number").toString());
		}
		xlbz = (TextView) findViewById(R.id.xlbz);
		xlbz.setText(mapxx.get("xlbz").toString());

		tv_price_xs.setText("￥" + mapxx.get("oxprice"));
		pricexs = Double.valueOf(mapxx.get("oxprice").toString());
		tv_price_lr.setText("￥" + mapxx.get("olprice"));
		pricelr = Double.valueOf(mapxx.get("olprice").toString());
	}

	/**
	 * Counts and total reach the screen through this handler 100 ms after each tap. Message 9
	 * redraws the three codeid 1 counters, message 10 the codeid 2 counter, and both redraw the
	 * total.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9:
				tv_jia_cr.setText("" + nubmercr + "");
				tv_jia_xs.setText("" + nubmerxs + "");
				tv_jia_lr.setText("" + nubmerlr + "");
				tv_sumer.setText(df.format(sumer));
				break;
			case 10:
				tv_jia_cgr.setText("" + nubmercr + "");
				tv_sumer.setText(df.format(sumer));
				break;
			}
		}
	};

	/**
	 * Each counting branch changes one count and the total at the same time and then queues the
	 * redraw, so the total follows the counts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_jian_cr:
			// Minus buttons start disabled (the counts start at 0) and are disabled again at 0.
			nubmercr--;
			sumer = sumer - pricecr;
			if (nubmercr == 0) {
				bt_jian_cr.setEnabled(false);
			}
			handler.sendEmptyMessageDelayed(9, 100);
			break;

		case R.id.bt_jia_cr:
			nubmercr++;
			sumer = sumer + pricecr;
			if (nubmercr != 0) {
				bt_jian_cr.setEnabled(true);
			}
			handler.sendEmptyMessageDelayed(9, 100);
			break;

		case R.id.bt_jian_xs:
			nubmerxs--;
			sumer = sumer - pricexs;
			if (nubmerxs == 0) {
				bt_jian_xs.setEnabled(false);
			}
			handler.sendEmptyMessageDelayed(9, 100);
			break;

		case R.id.bt_jia_xs:
			nubmerxs++;
			sumer = sumer + pricexs;
			if (nubmerxs != 0) {
				bt_jian_xs.setEnabled(true);
			}
			handler.sendEmptyMessageDelayed(9, 100);
			break;

		case R.id.bt_jian_lr:
			nubmerlr--;
			sumer = sumer - pricelr;
			if (nubmerlr == 0) {
				bt_jian_lr.setEnabled(false);
			}
			handler.sendEmptyMessageDelayed(9, 100);
			break;

		case R.id.bt_jia_lr:
			nubmerlr++;
			sumer = sumer + pricelr;
			if (nubmerlr != 0) {
				bt_jian_lr.setEnabled(true);
			}
			handler.sendEmptyMessageDelayed(9, 100);
			break;

		case R.id.bt_jian_cgr:
			// Minus acts only while the count is above 1, so this button never takes the codeid 2
			// count below 1.
			if (nubmercr > 1) {
				nubmercr--;
				sumer = sumer - pricecr;
				if (nubmercr == 0) {
					bt_jian_cgr.setEnabled(false);
				}
				handler.sendEmptyMessageDelayed(10, 100);
			}
			break;

		case R.id.bt_jia_cgr:
			// Plus acts only while the count is below the cap; with number 3 the count stops at 3.
			if (number > 0) {
				if (number > nubmercr) {
					nubmercr++;
					sumer = sumer + pricecr;
					if (nubmercr != 0) {
						bt_jia_cgr.setEnabled(true);
					}
					if (nubmercr >= 1) {
						bt_jian_cgr.setEnabled(true);
					}
					handler.sendEmptyMessageDelayed(10, 100);
				}
			}
			break;

		case R.id.bt_submit:
			// Both uid and phone must be non-empty in the application's user map. Otherwise login
			// opens with type finish and no order is sent.
			v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
			v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
			if (!"".equals(v_uid) && !"".equals(v_tel)) {
				if (sumer == 0) {
					ToastUtils.makeText(LeiIOActivity.this, "您还未选择票数", Toast.LENGTH_SHORT).show();
				} else {
					// The tq id is the t_p_id of the chosen date's tq_infos entry, or empty when
					// there is no tq_infos map.
					getInfo(listmap == null ? "" : (String) ((Map<String, Object>) listmap.get(mapxx.get("date").toString()))
							.get("t_p_id"));
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("type", "finish");
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Sends the order with the current counts. When v_status is 00 it opens the returned url in
	 * WebActivity and closes this screen and the earlier ones; any other status shows v_scontent
	 * in a toast.
	 */
	public void getInfo(String ocid) {
		// For example, 2 of the first type, 1 xs and no lr give man:2|kid:1|old:0.
		String man = "man:" + nubmercr + "|kid:" + nubmerxs + "|old:" + nubmerlr;
		// The TreeMap hands the parameters to CommonUtil.getUrl in key order.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_lysorder");
		params.put("v_mid", "10001");
		params.put("v_id", mapxx.get("id").toString());
		params.put("v_date", mapxx.get("date").toString());
		params.put("v_tqid", ocid);
		params.put("v_data", man);
		params.put("v_uid", v_uid);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		// Percent-encodes the pipe separators of v_data as %7c in the finished URL.
		String bb = url.replace("|", "%7c");
		// The dialog can be cancelled by the user, and both callbacks dismiss it.
		pDialog = ProgressDialog.show(LeiIOActivity.this, "请稍后", "数据加载中");
		pDialog.setCancelable(true);
		HttpUtils.getClient().url(bb).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable e) {
				pDialog.dismiss();
				HttpUtils.showToast(LeiIOActivity.this,
						HttpUtils.getErrMsgStr(e.getMessage()));
			}

			@Override
			public void onSucceed(String response) {
				pDialog.dismiss();
				Map<String, Object> map = JSON.parseObject(response,
						new TypeReference<Map<String, Object>>() {
						});
				if ("00".equals(map.get("v_status"))) {
					// v_data holds the page address under url, which is passed to WebActivity as
					// pramate.
					Map<String, String> mapInfo = (Map<String, String>) map.get("v_data");
					MobclickAgent.onEvent(LeiIOActivity.this, "clickInXxlyzx");
					Intent intent = new Intent(LeiIOActivity.this, WebActivity.class);
					intent.putExtra("name", "xxlyzx");
					intent.putExtra("pramate", (String) mapInfo.get("url"));
					startActivity(intent);
					finish();
					// The calendar and the product were opened on the way here. The list was not
					// when the product came from search, a banner or a link: its instance is null.
					LeiCalActivity.instance.finish();
					LeiInfoActivity.instance.finish();
					if (LeisureActivity.instance != null) {
						LeisureActivity.instance.finish();
					}
				} else {
					ToastUtils.makeText(LeiIOActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
