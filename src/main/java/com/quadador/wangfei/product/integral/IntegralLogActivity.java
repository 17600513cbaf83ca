/*
 * Fetches the signed-in user's point entries once and lists them. onCreate sets the empty view and
 * the title, then calls query. query builds the request from action() and the user map, and a
 * successful answer binds v_data through LogAdapter. title() and action() are the hooks a subclass
 * overrides; both are read during onCreate, so an override is in effect before the first request.
 */
package com.quadador.wangfei.product.integral;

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
 * The user's points log (积分明细), opened from the user centre once signed in: one request with
 * v_act "v_integrallog", v_uid and v_tel; each row of "v_data" shows its "title", "points" and
 * "time". IntegralRecordActivity is the same list for another v_act.
 */
public class IntegralLogActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title;
	private TextView tv_empty;
	private ListView lv_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.integral_list);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_line = (ListView) findViewById(R.id.lv_line);
		// tv_empty shows while there is no adapter or the adapter is empty, which covers a failed
		// request and an empty v_data.
		lv_line.setEmptyView(tv_empty);
		tv_title.setText(title());
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		query();
	}

	/** The screen's title. */
	protected String title() {
		return "积分明细";
	}

	/** The request's v_act. */
	protected String action() {
		return "v_integrallog";
	}

	private void query() {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", action());
		params.put("v_mid", "10001");
		// Read from the application's user map when the request is built, so the answer belongs to
		// whoever is signed in as the screen opens.
		params.put("v_uid", (String) BjbusApplication.getUsermap().get("v_uid"));
		params.put("v_tel", (String) BjbusApplication.getUsermap().get("v_tel"));
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				// Any other status shows v_scontent when present; the list stays as it was.
				if ("00".equals(map.get("v_status"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("v_data");
					// Each answer gets a new adapter over that answer's own list.
					lv_line.setAdapter(new LogAdapter(IntegralLogActivity.this, list));
				} else if (map.get("v_scontent") != null) {
					ToastUtils.makeText(IntegralLogActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(IntegralLogActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}
		});
	}

	static class LogAdapter extends BaseAdapter {
		private final Context context;
		private final List<Map<String, Object>> list;

		LogAdapter(Context context, List<Map<String, Object>> list) {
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
				convertView = LayoutInflater.from(context).inflate(R.layout.integral_item, null);
			}
			Map<String, Object> map = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(text(map, "title"));
			((TextView) convertView.findViewById(R.id.tv_point)).setText(text(map, "points") + " 积分");
			((TextView) convertView.findViewById(R.id.tv_time)).setText(text(map, "time"));
			return convertView;
		}

		/**
		 * Turns a missing key into empty text and any other value into its toString, so points 30
		 * becomes "30".
		 */
		private static String text(Map<String, Object> map, String key) {
			Object value = map.get(key);
			return value == null ? "" : value.toString();
		}
	}
}
