/*
 * Order screen for a tour: it reads the tour map passed in the "map" extra, shows its name, date
 * and three unit prices, and lets the user change three ticket counts with plus and minus buttons.
 * Each click updates a count and the running total at once, then posts a delayed message whose
 * handler redraws the counts and the total. Submit requires a stored user id, looks up the t_p_id
 * for the tour date and sends the order as a GET request; a "00" status opens FwggActivity on the
 * returned url.
 */
package com.dalmevo.bjbus.business.tour;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bjbus.applog.MobclickAgent;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.entrance.LoginActivity;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.TreeMap;

public class OrderActivity extends BaseThemeActivity implements
		View.OnClickListener {
	private TextView tv_price_cr;
	private TextView tv_price_xs;
	private TextView tv_price_lr;
	private TextView tv_jia_cr;
	private TextView tv_jia_xs;
	private TextView tv_jia_lr;
	private TextView tv_sumer;

	private Button bt_jian_cr;
	private Button bt_jian_xs;
	private Button bt_jian_lr;
	private Button bt_jia_cr;
	private Button bt_jia_xs;
	private Button bt_jia_lr;
	private Button bt_submit;
	private TextView tv_description;
	private TextView tv_date;
	private Map<String, Object> listmap;
	private String v_uid = "";
	/**
	 * Ticket counts; getInfo sends them as man, kid and old, in that order.
	 */
	private int nubmercr = 0;
	private int nubmerxs = 0;
	private int nubmerlr = 0;
	private double pricecr = 0.0;
	private double pricexs = 0.0;
	private double pricelr = 0.0;
	/**
	 * Running total kept incrementally, as each click adds or subtracts one unit price, so it
	 * tracks the sum of count times price. Example: prices 50 and 25 with two and one tickets give
	 * 125.0, shown as "125.00".
	 */
	private double sumer = 0.0;
	/**
	 * At least one integer digit and exactly two decimals: 0.5 formats as "0.50".
	 */
	DecimalFormat df = new DecimalFormat("#####0.00");
	private Map<String, Object> mapxx;
	private ProgressDialog pDialog;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 9 redraws all three counts and the total from the fields, so several queued
			// messages just repeat the same current values.
			case 9:
				tv_jia_cr.setText(new StringBuilder(String.valueOf(nubmercr))
						.toString());
				tv_jia_xs.setText(new StringBuilder(String.valueOf(nubmerxs))
						.toString());
				tv_jia_lr.setText(new StringBuilder(String.valueOf(nubmerlr))
						.toString());
				tv_sumer.setText(df.format(sumer));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_order);
		tv_price_cr = (TextView) findViewById(R.id.tv_price_cr);
		tv_price_xs = (TextView) findViewById(R.id.tv_price_xs);
		tv_price_lr = (TextView) findViewById(R.id.tv_price_lr);
		tv_jia_cr = (TextView) findViewById(R.id.tv_jia_cr);
		tv_jia_xs = (TextView) findViewById(R.id.tv_jia_xs);
		tv_jia_lr = (TextView) findViewById(R.id.tv_jia_lr);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_sumer = (TextView) findViewById(R.id.tv_sumer);
		bt_jian_cr = (Button) findViewById(R.id.bt_jian_cr);
		bt_jian_xs = (Button) findViewById(R.id.bt_jian_xs);
		bt_jian_lr = (Button) findViewById(R.id.bt_jian_lr);
		bt_jia_cr = (Button) findViewById(R.id.bt_jia_cr);
		bt_jia_xs = (Button) findViewById(R.id.bt_jia_xs);
		bt_jia_lr = (Button) findViewById(R.id.bt_jia_lr);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_jian_cr.setOnClickListener(this);
		bt_jian_xs.setOnClickListener(this);
		bt_jian_lr.setOnClickListener(this);
		bt_jia_cr.setOnClickListener(this);
		bt_jia_xs.setOnClickListener(this);
		bt_jia_lr.setOnClickListener(this);
		bt_submit.setOnClickListener(this);

		// 得到activity传过来的map
		mapxx = (Map<String, Object>) getIntent().getSerializableExtra("map");
		// tq_infos maps each date string to a map carrying t_p_id; onClick looks it up with the
		// same date.
		listmap = (Map<String, Object>) mapxx.get("tq_infos");
		tv_description.setText(mapxx.get("name").toString());
		tv_date.setText(mapxx.get("date").toString());
		tv_price_cr.setText("￥" + mapxx.get("ocprice"));
		// Double.valueOf throws NumberFormatException if a price is not numeric, ending onCreate.
		pricecr = Double.valueOf(mapxx.get("ocprice").toString());
		tv_price_xs.setText("￥" + mapxx.get("oxprice"));
		pricexs = Double.valueOf(mapxx.get("oxprice").toString());
		tv_price_lr.setText("￥" + mapxx.get("olprice"));
		pricelr = Double.valueOf(mapxx.get("olprice").toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:

			SharedPreferences sp = Utils
					.getSharedPreferences(context);
			v_uid = sp.getString("v_uid", "");
			// "".endsWith(v_uid) is true only for an empty id, which sends the user to the login
			// screen with type "sy" instead of ordering.
			if ("".endsWith(v_uid) || v_uid == null) {

				Intent i = new Intent(context, LoginActivity.class);
				i.putExtra("type", "sy");
				startActivity(i);

			} else {
				// A total of zero means no tickets are chosen, so a toast is shown instead of a
				// request.
				if (sumer != 0) {
					String t_p_id = (String) ((Map<String, Object>) listmap
							.get(mapxx.get("date").toString())).get("t_p_id");
					getInfo(t_p_id);
				} else {
					Toast.makeText(context, "您还未选择票数", Toast.LENGTH_SHORT)
							.show();
				}

			}

			break;
		case R.id.bt_jian_cr:
			nubmercr--;
			sumer = sumer - pricecr;
			// Minus is disabled when its count reaches zero and is enabled again by the matching
			// plus button.
			if (nubmercr == 0) {
				bt_jian_cr.setEnabled(false);
			}
			// The redraw runs 100 ms later through the handler; the fields are already updated by
			// then.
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

		default:
			break;
		}

	}

	public void getInfo(String id) {
		// Example: two, one and zero tickets give "man:2|kid:1|old:0".
		String num = "man:" + nubmercr + "|kid:" + nubmerxs + "|old:"
				+ nubmerlr;
		// TreeMap iterates its keys in sorted order when the parameters are turned into the query
		// string.
		Map<String, String> map = new TreeMap<>();
		map.put("v_act", "v_lysorder");
		map.put("v_mid", "10001");
		map.put("v_id", mapxx.get("id").toString());
		map.put("v_date", mapxx.get("date").toString());
		map.put("v_tqid", id);
		map.put("v_data", num);
		map.put("v_uid", v_uid);
		String parameter = "http://booking.transit.example/api/Interface.php?" + Utils.getUrl(map);
		// Every "|" in the finished address, including those in v_data, is replaced with its
		// percent-encoding %7c.
		String urlString = parameter.replace("|", "%7c");
		pDialog = ProgressDialog.show(OrderActivity.this, "请稍后", "数据加载中");
		// Cancelable, so the user can dismiss the wait dialog before the response arrives.
		pDialog.setCancelable(true);

		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				pDialog.dismiss();
				Map<String, Object> map = JSON.parseObject(content,
						new TypeReference<Map<String, Object>>() {
						});
				// Only status "00" leads anywhere; any other status closes the dialog with no
				// message.
				if ("00".equals(map.get("v_status"))) {
					Map<String, String> maps = (Map<String, String>) map
							.get("v_data");
					MobclickAgent.onEvent(context, "clickInXxlyzx");
					Intent intent = new Intent(context, FwggActivity.class);
					intent.putExtra("name", "lyxx");
					intent.putExtra("pramate", maps.get("url"));
					startActivity(intent);
				}

			}

			@Override
			public void onFailure(Throwable error) {
				pDialog.dismiss();
				Toast.makeText(OrderActivity.this, "连接超时", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public String setTitle() {

		return "订单填写";
	}

	@Override
	public int setThemeType() {
		return 1;
	}
}
