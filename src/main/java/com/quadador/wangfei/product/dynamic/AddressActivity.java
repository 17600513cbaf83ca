/*
 * Looks up places as the user types and returns the tapped one to the calling screen. Each text
 * change sends a fresh v_nrstation request with the whole current text. A successful reply
 * replaces stationamap and the list's adapter, and a row tap reads that same stationamap by
 * position. Clearing the field only hides the list. The screen answers only when a row is tapped;
 * leaving with cancel sets no result.
 */
package com.quadador.wangfei.product.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.view.EditTextWithDel;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Picks the address for a demand-responsive bus ride (DtrainActivity), opened with "where" (the
 * last address, may be empty), "id" (the chosen area) and "status" ("0": the address is where
 * the rider gets off, "1": where the rider gets on). Typing asks "v_nrstation" for places
 * matching the text in that area, as GardenMapActivity does; tapping one answers 20 with its
 * "location" ("longitude,latitude"), its "name" and the "status" it was opened with.
 */
public class AddressActivity extends Activity {
	private EditTextWithDel etkeywords;
	private TextView tv_cancle;
	private ListView mline;
	private String where;
	private String id;
	/**
	 * Passed back unchanged, so the caller can tell which end of the ride the address is for.
	 */
	private String status;
	/**
	 * The rows of the latest successful reply; both the list's adapter and the tap handler index
	 * into it.
	 */
	private List<Map<String, String>> stationamap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dynamic_address);
		where = getIntent().getStringExtra("where");
		id = getIntent().getStringExtra("id");
		status = getIntent().getStringExtra("status");
		etkeywords = (EditTextWithDel) findViewById(R.id.et_keyword);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		mline = (ListView) findViewById(R.id.lv_mline);
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Any status other than "1", including a missing one, gets the drop-off prompt.
		if ("1".equals(status)) {
			etkeywords.setHint("您从哪儿出发？");
		} else {
			etkeywords.setHint("您从哪儿下车？");
		}
		// The earlier address is filled in before the watcher is added, so it is queried once here
		// and not a second time by the watcher.
		if (!TextUtils.isEmpty(where)) {
			etkeywords.setText(where);
			queryAmap(where);
		}
		etkeywords.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keywords = etkeywords.getText().toString();
				// An empty field hides the list without sending a request; the old rows stay in
				// stationamap and the adapter.
				if (!TextUtils.isEmpty(keywords)) {
					queryAmap(keywords);
				} else {
					mline.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mline.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Intent intent = new Intent();
				// Each row map should carry "location" and "name"; a missing one is passed on as
				// null.
				intent.putExtra("location", stationamap.get(position).get("location"));
				intent.putExtra("name", stationamap.get(position).get("name"));
				intent.putExtra("status", status);
				// Answering with 20 and finishing right away hands the pick straight back to the
				// caller.
				setResult(20, intent);
				finish();
			}
		});
	}

	private void queryAmap(String keywords) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_nrstation");
		params.put("v_mid", "10001");
		params.put("v_key", keywords);
		params.put("v_id", id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				// A reply with another status changes nothing and shows no message; only a failed
				// request shows a toast.
				if ("00".equals(map.get("v_status"))) {
					stationamap = (List<Map<String, String>>) map.get("v_data");
					mline.setAdapter(new SimpleAdapter(AddressActivity.this, stationamap,
							R.layout.auto_list_item, new String[] { "name" }, new int[] { R.id.title_tv }));
					mline.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(AddressActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}
		});
	}
}
