/*
 * Runs a two-step exchange that shares one request builder. onCreate reads the record id, wires
 * the views and calls query. query checks sign-in and sends status 4; the answer fills the line,
 * the boarding station and the station list kept in stations. A tap passes that station's id to
 * save, which checks sign-in again and sends status 5 with v_sid; a 00 answer finishes the
 * activity.
 */
package com.quadador.wangfei.product.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A QR-code ride whose alighting station is still open, opened by CodeActivity's scan-record
 * check with the record's "id". Like the other QR-code calls it goes through "v_qrcodedate"
 * (v_uid, v_tel, v_status): v_status "4" with v_id gives the record's "line", its boarding
 * station "sstation" and the line's "station" list ("id", "name"); tapping a station sends
 * v_status "5" with v_id and that station as v_sid, and an answer "00" closes the screen.
 */
public class StationActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title;
	private TextView tv_line;
	private TextView tv_sstation;
	private ListView lv_station;
	private String id;
	/**
	 * Set by the status 4 answer; the list has no rows before then, so no tap can reach it
	 * earlier.
	 */
	private List<Map<String, String>> stations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_station);
		id = getIntent().getStringExtra("id");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_line = (TextView) findViewById(R.id.tv_line);
		tv_sstation = (TextView) findViewById(R.id.tv_sstation);
		lv_station = (ListView) findViewById(R.id.lv_station);
		tv_title.setText("选择下车站点");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_station.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				save(stations.get(position).get("id"));
			}
		});
		query();
	}

	/**
	 * Every call shares these fields; save adds v_sid to the map it gets back.
	 */
	private Map<String, String> params(String status) {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_qrcodedate");
		map.put("v_mid", "10001");
		map.put("v_uid", (String) BjbusApplication.getUsermap().get("v_uid"));
		map.put("v_tel", (String) BjbusApplication.getUsermap().get("v_tel"));
		map.put("v_status", status);
		map.put("v_id", id);
		return map;
	}

	/**
	 * When uid or tel is an empty string, it opens LoginActivity with type "finish" and returns
	 * false, so the caller sends nothing.
	 */
	private boolean signedIn() {
		String uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if ("".equals(uid) || "".equals(tel)) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
			return false;
		}
		return true;
	}

	private void query() {
		// Returning here leaves the list empty; query is only called from onCreate, so coming back
		// from login does not rerun it.
		if (!signedIn()) {
			return;
		}
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params("4"));
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(StationActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> data = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				if ("00".equals(data.get("v_status"))) {
					// Here v_data is a single object, not a list.
					Map<String, Object> record = (Map<String, Object>) data.get("v_data");
					tv_line.setText(String.valueOf(record.get("line")));
					tv_sstation.setText("上车站点：" + record.get("sstation"));
					// Each station entry is read as strings: name is shown through pop_item's
					// title view, and id is taken on tap.
					stations = (List<Map<String, String>>) record.get("station");
					lv_station.setAdapter(new SimpleAdapter(StationActivity.this, stations, R.layout.pop_item,
							new String[] { "name" }, new int[] { R.id.title }));
				} else if (data.get("v_scontent") != null) {
					ToastUtils.makeText(StationActivity.this, data.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void save(String sid) {
		if (!signedIn()) {
			return;
		}
		Map<String, String> map = params("5");
		map.put("v_sid", sid);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(StationActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> data = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				// Only success closes the screen; otherwise the message shows and the user can
				// pick again.
				if ("00".equals(data.get("v_status"))) {
					finish();
				} else if (data.get("v_scontent") != null) {
					ToastUtils.makeText(StationActivity.this, data.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
