/*
 * Fetches the signed-in user's coupons once and lists them. onCreate wires the back button, sets
 * tv_empty as the list's empty view and calls query. A successful answer binds v_data through
 * RebateAdapter. Any other status shows v_scontent when present, and a transport failure shows the
 * error text from HttpUtils.
 */
package com.quadador.wangfei.product.rebate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The user's coupons (优惠券), opened from the user centre once signed in. It asks
 * "v_rebatelist" for v_uid and v_tel, as the price pop-up does, but without that pop-up's
 * v_status and v_type filters, so every coupon is listed with its "yhxx" text and its
 * "start_time"~"end_time" validity.
 */
public class RebateActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title;
	private TextView tv_empty;
	private ListView lv_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rebate_list);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_line = (ListView) findViewById(R.id.lv_line);
		// tv_empty shows while there is no adapter or the adapter has no rows, so a failed request
		// or an empty v_data leaves it visible.
		lv_line.setEmptyView(tv_empty);
		tv_title.setText("优惠券");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		query();
	}

	private void query() {
		// A TreeMap keeps the parameters in key order when getUrl walks them.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_rebatelist");
		params.put("v_mid", "10001");
		params.put("v_uid", (String) BjbusApplication.getUsermap().get("v_uid"));
		params.put("v_tel", (String) BjbusApplication.getUsermap().get("v_tel"));
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				if ("00".equals(map.get("v_status"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("v_data");
					// Each answer gets a new adapter over its own list.
					lv_line.setAdapter(new RebateAdapter(RebateActivity.this, list));
				} else if (map.get("v_scontent") != null) {
					ToastUtils.makeText(RebateActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(RebateActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}
		});
	}

	static class RebateAdapter extends BaseAdapter {
		private final Context context;
		private final List<Map<String, Object>> list;

		RebateAdapter(Context context, List<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.rebate_item, null);
			}
			Map<String, Object> map = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(text(map, "yhxx"));
			((TextView) convertView.findViewById(R.id.tv_time)).setText(text(map, "start_time") + "~" + text(map, "end_time"));
			return convertView;
		}

		/**
		 * Turns a missing key into empty text and any other value into its toString.
		 */
		private static String text(Map<String, Object> map, String key) {
			Object value = map.get(key);
			return value == null ? "" : value.toString();
		}
	}
}
