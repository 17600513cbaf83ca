/*
 * Shows an order form for a tour. onCreate fills the labels, three unit prices, three counts and a
 * running total from the map passed as the intent's "map" extra. onClick then moves one count and
 * the total together for each plus or minus button. The count fields and sumer are the shared
 * state: clicks change them at once and post message 9, which the handler uses about 100 ms later
 * to copy them into the text views.
 */
package com.dalmevo.bjbus.business.tour;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.widget.BaseThemeActivity;

import java.util.Map;

public class TourOrderSellActivity extends BaseThemeActivity implements View.OnClickListener {
	private TextView tv_price_cr, tv_price_xs, tv_price_lr, tv_jia_cr, tv_jia_xs, tv_jia_lr, tv_description, tv_date,
			tv_sumer;
	private Button bt_jian_cr, bt_jian_xs, bt_jian_lr, bt_jia_cr, bt_jia_xs, bt_jia_lr, bt_submit;
	/**
	 * Per-category ticket counts. Each stays in step with its minus button, which is enabled only
	 * while the count is above zero, so a count never drops below zero through these buttons.
	 */
	private int nubmercr = 0, nubmerxs = 0, nubmerlr = 0;
	/**
	 * Unit prices are read once in onCreate. sumer is the running total, which every click moves
	 * by exactly one unit price instead of recomputing it from the counts.
	 */
	private double pricecr = 0, pricexs = 0, pricelr = 0, sumer = 0;

	/**
	 * Message 9 redraws the three counts and the total from the fields, so any change to those
	 * fields shows on screen only after 9 is posted.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9:
				tv_jia_cr.setText(nubmercr + "");
				tv_jia_xs.setText(nubmerxs + "");
				tv_jia_lr.setText(nubmerlr + "");
				tv_sumer.setText(sumer + "");
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_order_sell);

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

		// Every key read below must be present in this map, because each value is dereferenced
		// with toString. Counts go through Double.parseDouble and then a cast, so a value of "2.0"
		// becomes 2.
		Map<String, Object> mapxx = (Map<String, Object>) getIntent().getSerializableExtra("map");

		tv_description.setText(mapxx.get("name").toString());
		tv_date.setText(mapxx.get("date").toString());

		// The label shows the raw map value after the currency sign, while the parsed double is
		// kept for the arithmetic.
		tv_price_cr.setText("￥" + mapxx.get("ocprice"));
		pricecr = Double.valueOf(mapxx.get("ocprice").toString());

		tv_price_xs.setText("￥" + mapxx.get("oxprice"));
		pricexs = Double.valueOf(mapxx.get("oxprice").toString());

		tv_price_lr.setText("￥" + mapxx.get("olprice"));
		pricelr = Double.valueOf(mapxx.get("olprice").toString());

		tv_jia_cr.setText(mapxx.get("nubmercr").toString());
		tv_jia_xs.setText(mapxx.get("nubmerxs").toString());
		tv_jia_lr.setText(mapxx.get("nubmerlr").toString());
		nubmercr = (int) Double.parseDouble(mapxx.get("nubmercr").toString());
		nubmerxs = (int) Double.parseDouble(mapxx.get("nubmerxs").toString());
		nubmerlr = (int) Double.parseDouble(mapxx.get("nubmerlr").toString());
		// Minus buttons start enabled only for categories whose initial count is above zero.
		bt_jian_cr.setEnabled(nubmercr > 0);
		bt_jian_xs.setEnabled(nubmerxs > 0);
		bt_jian_lr.setEnabled(nubmerlr > 0);

		// The total is taken as given and not recomputed from counts times prices, so the map has
		// to supply a sumer that matches them.
		tv_sumer.setText(mapxx.get("sumer").toString());
		sumer = Double.valueOf(mapxx.get("sumer").toString());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Example: with pricecr 50, nubmercr 1 and sumer 50, a tap sets the count to 0 and the
		// total to 0.0. It also disables this button, and the labels refresh about 100 ms later.
		case R.id.bt_jian_cr:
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
			// After an increment the count is at least 1, so this condition always holds and the
			// minus button is re-enabled.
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
		}
	}

	@Override
	public int setThemeType() {
		return 1;
	}

	@Override
	public String setTitle() {
		return "订单填写";
	}
}
