/*
 * Lists the lines from one request and chains two child screens to build a trip choice. onCreate
 * wires the back button and row taps, then calls query. query shows a cancelable progress dialog,
 * stores v_data in listmap and binds it through LineAdapter. A row tap starts GardenMapActivity
 * with request code 1. onActivityResult reacts to the result code, not the request code: 20 fills
 * tv_where and opens GardenCalcActivity with request code 2, and 21 fills tv_date.
 */
package com.quadador.wangfei.product.garden;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lines of the garden-expo bus (世园会, home menu "syh"): one request with v_act
 * "v_gardenline"; rows of "v_data" show "name". Tapping a row opens GardenMapActivity for that
 * line ("id", an empty "where", "status" "1": a boarding point); its answer 20 ("name",
 * "linename") is shown and GardenCalcActivity is opened for the day, whose answer 21 ("date",
 * "stime", "etime") is shown too.
 */
public class GardenLineActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title;
	private TextView tv_where;
	private TextView tv_date;
	private ListView lv_line;
	private ProgressDialog pDialog;
	/**
	 * Set only by a successful answer; taps index into it by position, which lines up because the
	 * adapter shows this same list object.
	 */
	private List<Map<String, Object>> listmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.garden_line);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_where = (TextView) findViewById(R.id.tv_where);
		tv_date = (TextView) findViewById(R.id.tv_date);
		lv_line = (ListView) findViewById(R.id.lv_line);
		tv_title.setText("世园会专线");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_line.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GardenLineActivity.this, GardenMapActivity.class);
				// The row's id is passed as a string whatever its JSON type.
				intent.putExtra("id", listmap.get(position).get("id").toString());
				intent.putExtra("where", "");
				intent.putExtra("status", "1");
				// Request codes 1 and 2 are never checked; onActivityResult decides by result code
				// alone.
				startActivityForResult(intent, 1);
			}
		});
		query();
	}

	private void query() {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_gardenline");
		params.put("v_mid", "10001");
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		pDialog = ProgressDialog.show(this, "请稍后", "数据加载中");
		// Cancelable, so back closes the dialog while the request still runs; both callbacks
		// dismiss it anyway.
		pDialog.setCancelable(true);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				pDialog.dismiss();
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				// Any other status shows v_scontent when present and otherwise leaves the list as
				// it was.
				if ("00".equals(map.get("v_status"))) {
					listmap = (List<Map<String, Object>>) map.get("v_data");
					lv_line.setAdapter(new LineAdapter(GardenLineActivity.this, listmap));
				} else if (map.get("v_scontent") != null) {
					HttpUtils.showToast(GardenLineActivity.this, map.get("v_scontent").toString());
				}
			}

			@Override
			public void onFailed(Throwable e) {
				pDialog.dismiss();
				HttpUtils.showToast(GardenLineActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child closed without a result sends no data, so neither text changes.
		if (data == null) {
			return;
		}
		// A station pick fills the place line and at once asks for the day, so the two texts are
		// filled in that order.
		if (resultCode == 20) {
			// GardenMapActivity: the chosen station and its line.
			tv_where.setText(data.getStringExtra("name") + " " + data.getStringExtra("linename"));
			startActivityForResult(new Intent(this, GardenCalcActivity.class), 2);
		} else if (resultCode == 21) {
			// GardenCalcActivity: the day and the time span ("stime"/"etime" are CharSequences).
			tv_date.setText(data.getStringExtra("date") + " " + data.getCharSequenceExtra("stime")
					+ "-" + data.getCharSequenceExtra("etime"));
		}
	}

	/**
	 * Row adapter over the activity's own list; it reuses convertView and shows empty text when a
	 * row has no name.
	 */
	static class LineAdapter extends BaseAdapter {
		private final Context context;
		private final List<Map<String, Object>> list;

		LineAdapter(Context context, List<Map<String, Object>> list) {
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
			// Inflates only when there is no recycled row; the text is set on every bind, so a
			// reused row never keeps a stale name.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.garden_line_item, null);
			}
			Object name = list.get(position).get("name");
			((TextView) convertView.findViewById(R.id.tv_linename)).setText(name == null ? "" : name.toString());
			return convertView;
		}
	}
}
