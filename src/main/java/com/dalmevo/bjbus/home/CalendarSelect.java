/*
 * Lets the user pick one or more travel dates for a line and then asks the server for the price.
 * onCreate reads the line's extras, fills a multiple-choice list from the comma-separated
 * "bcalendar" extra and wires the OK button. OK joins the checked dates and calls price, which
 * sends a signed GET through the shared HttpUtil client. On status "00", the server's reply fields
 * and the incoming "state", "busname" and "bscommunity" go on to SubmitOrder.
 */
package com.dalmevo.bjbus.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择乘车日期：列出线路可订的日期（"bcalendar"，逗号分隔），选好后按所选日期取价（同周一预订），
 * 再带着"state"等进入提交订单页；本线路的上车地点（"bscommunity"）留给提交订单页
 */
public class CalendarSelect extends BaseThemeActivity {

	/** 当前线路的上车地点，逗号分隔 */
	public static String bscommunity;

	private ListView lv_calendar;
	/**
	 * Holds the trimmed, non-empty dates in the order given; list positions index into it.
	 */
	private List<String> dates = new ArrayList<String>();
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_select);
		Bundle extras = getIntent().getExtras();
		// Each onCreate overwrites this static field, so it holds the boarding points of the most
		// recently opened line.
		bscommunity = extras.getString("bscommunity");
		((TextView) findViewById(R.id.tv_busname)).setText(extras.getString("busname"));
		String bcalendar = extras.getString("bcalendar");
		if (bcalendar != null) {
			// Example: "a, ,b," splits into a, a blank and b; the blank piece is dropped, leaving
			// a and b.
			for (String d : bcalendar.split(",")) {
				if (!"".equals(d.trim())) {
					dates.add(d.trim());
				}
			}
		}
		lv_calendar = (ListView) findViewById(R.id.lv_calendar);
		lv_calendar.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv_calendar.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, dates));
		Button bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String v_bdate = "";
				// Walking positions in list order keeps the joined string in list order, whatever
				// order the rows were tapped in: rows 0 and 2 checked give "d0,d2".
				SparseBooleanArray checked = lv_calendar.getCheckedItemPositions();
				for (int i = 0; i < dates.size(); i++) {
					if (checked.get(i)) {
						v_bdate += ("".equals(v_bdate) ? "" : ",") + dates.get(i);
					}
				}
				// When nothing is checked, no request is sent.
				if ("".equals(v_bdate)) {
					Toast.makeText(context, "请选择日期", Toast.LENGTH_SHORT).show();
					return;
				}
				price(v_bdate);
			}
		});
	}

	/** 按所选日期取价，成功后进入提交订单页 */
	private void price(String v_bdate) {
		final Bundle extras = getIntent().getExtras();
		String bid = extras.getString("bgoodsid");
		// The signature is an MD5 over the same parameters in the same order, followed by v_key,
		// so any change to the query must be made in both strings.
		String urlString = "http://transit-api.example/MInterface/Oprice.php?v_mid=YOUR_MERCHANT_ID&v_bid="
				+ bid + "&v_bdate=" + v_bdate + "&v_number=1&v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=YOUR_MERCHANT_ID&v_bid=" + bid
						+ "&v_bdate=" + v_bdate + "&v_number=1&v_key=YOUR_SIGN_KEY");
		// Dismissed in both the success and the failure callback.
		pDialog = ProgressDialog.show(context, "请稍等", "数据提交中");
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				pDialog.dismiss();
				Map<String, Object> map = JSON.parseObject(content,
						new TypeReference<Map<String, Object>>() {});
				// Any status other than "00" is reported as sold out.
				if ("00".equals(map.get("v_status"))) {
					Intent intent = new Intent(CalendarSelect.this, SubmitOrder.class);
					intent.putExtra("state", extras.getString("state"));
					// The date and goods id come from the server's reply, not from the selection
					// that was sent.
					intent.putExtra("v_bdate", map.get("v_bdate").toString());
					intent.putExtra("bgoodsid", map.get("v_bid").toString());
					intent.putExtra("price", map.get("price").toString());
					intent.putExtra("shop_price", map.get("shop_price").toString());
					intent.putExtra("shop_rate", map.get("shop_rate").toString());
					intent.putExtra("bscommunity", bscommunity);
					intent.putExtra("busname", extras.getString("busname"));
					startActivity(intent);
				} else {
					Toast.makeText(context, "班次座位已经售罄", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				pDialog.dismiss();
				Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public int setThemeType() {
		return 1;
	}

	@Override
	public String setTitle() {
		return "选择日期";
	}
}
