/*
 * Shows one community-bus line and passes it on to the station-picking and ordering screens.
 * onCreate wires the buttons and calls query once; query's callback fills mapInfo and the text
 * views. Until a reply succeeds, both buttons do nothing because mapInfo is still null. The
 * station screen's answer is written back into the same mapInfo, so the map later sent to the
 * order screen carries the chosen station.
 */
package com.quadador.wangfei.product.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A community-bus line, opened with its "id" (from CommunityLActivity and the search results).
 * It asks "v_communityinfo" for the line and keeps its "v_data" as the line map that the
 * community screens pass on as "map": CommunityMapActivity picks the boarding station
 * (answering 20 with "gps" and "station", kept in the map as "u_gps" and "u_where"), and
 * CommunityIOActivity takes the order. Both start empty, as the order screen reads them.
 */
public class CommunityInfoActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title;
	private TextView tv_linename;
	private TextView tv_price;
	private TextView tv_oprice;
	private TextView tv_where;
	private TextView tv_desc;
	private Button bt_station;
	private Button bt_order;
	private ProgressDialog pDialog;
	private String id;
	/**
	 * The server's line data plus the u_gps and u_where keys; it stays null until a reply with
	 * status "00", and both buttons check it before doing anything.
	 */
	private HashMap<String, Object> mapInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_info);
		id = getIntent().getStringExtra("id");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_linename = (TextView) findViewById(R.id.tv_linename);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_oprice = (TextView) findViewById(R.id.tv_oprice);
		tv_where = (TextView) findViewById(R.id.tv_where);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		bt_station = (Button) findViewById(R.id.bt_station);
		bt_order = (Button) findViewById(R.id.bt_order);
		tv_title.setText("社区巴士");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_station.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapInfo != null) {
					Intent intent = new Intent(CommunityInfoActivity.this, CommunityMapActivity.class);
					intent.putExtra("map", (Serializable) mapInfo);
					// Request code 1 is never checked on return; onActivityResult reacts only to
					// the result code.
					startActivityForResult(intent, 1);
				}
			}
		});
		bt_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapInfo != null) {
					Intent intent = new Intent(CommunityInfoActivity.this, CommunityIOActivity.class);
					// The map goes to the order screen as it stands at the tap, including any
					// station chosen before it.
					intent.putExtra("map", (Serializable) mapInfo);
					startActivity(intent);
				}
			}
		});
		query();
	}

	private void query() {
		// A TreeMap keeps the parameters sorted by key when CommonUtil.getUrl turns them into the
		// query string.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_communityinfo");
		params.put("v_mid", "10001");
		params.put("v_id", id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		pDialog = ProgressDialog.show(this, "请稍后", "数据加载中");
		// Cancelling only hides the dialog; nothing here stops the request, so a late reply still
		// fills the screen.
		pDialog.setCancelable(true);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				pDialog.dismiss();
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				// Only status "00" counts as success; any other status shows v_scontent when the
				// server sends it and otherwise stays silent.
				if ("00".equals(map.get("v_status"))) {
					// Copied into a HashMap, the type the intents pass as Serializable, and the
					// two station keys are added to that copy.
					mapInfo = new HashMap<String, Object>((Map<String, Object>) map.get("v_data"));
					// Empty strings, not missing keys, mark that no station has been chosen yet.
					mapInfo.put("u_gps", "");
					mapInfo.put("u_where", "");
					tv_linename.setText(text("name"));
					tv_price.setText("￥" + text("price"));
					// The struck-through original price appears only when "oprice" is present and
					// non-empty; text returns "" for a missing key, so both cases skip it.
					if (!"".equals(text("oprice"))) {
						tv_oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						tv_oprice.setText("￥" + text("oprice"));
					}
					tv_desc.setText(text("desc"));
				} else if (map.get("v_scontent") != null) {
					HttpUtils.showToast(CommunityInfoActivity.this, map.get("v_scontent").toString());
				}
			}

			@Override
			public void onFailed(Throwable e) {
				pDialog.dismiss();
				HttpUtils.showToast(CommunityInfoActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}
		});
	}

	/**
	 * Reads a key of mapInfo as text, giving "" for a missing or null value; it is only called
	 * after mapInfo has been set.
	 */
	private String text(String key) {
		Object value = mapInfo.get(key);
		return value == null ? "" : value.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CommunityMapActivity answers 20 with the chosen station.
		if (resultCode == 20 && data != null && mapInfo != null) {
			// The chosen station replaces the empty placeholders set in query. The label shows the
			// station name.
			mapInfo.put("u_gps", data.getStringExtra("gps"));
			mapInfo.put("u_where", data.getStringExtra("station"));
			tv_where.setText(data.getStringExtra("station"));
		}
	}
}
