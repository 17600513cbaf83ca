/*
 * Fetches a train timetable from the server and lists it, one row per entry with name, total time,
 * departure and arrival stations and times. onCreate sets the title and back button and calls
 * getLine, which shows a cancelable progress dialog, requests v_trtable, and on a "00" status
 * wraps v_data in GroupAdapter. onDestroy closes the dialog if it is still showing when the
 * activity goes away.
 */
package com.quadador.wangfei.product.train;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 火车时刻表列表
 */
public class TrainTableActivity extends Activity {
	private GroupAdapter groupdapter;
	private ListView line_list;
	private ImageButton leftButton;
	private TextView listtitle;
	private Button bt_hcsk;
	private List<Map<String, String>> listMap;
	private ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.train_table_lines);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		listtitle = (TextView) findViewById(R.id.listtitle);
		listtitle.setText("火车时刻表");
		line_list = (ListView) findViewById(R.id.line_list);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bt_hcsk=(Button) findViewById(R.id.bt_hcsk);
		bt_hcsk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});
		getLine();
	}
	public void getLine() {
		Map<String,String> zmap = new TreeMap<String,String>();
		// Only v_act and v_mid are sent; TreeMap passes them to CommonUtil.getUrl in key order.
		zmap.put("v_act", "v_trtable");
		zmap.put("v_mid", "10001");
		String url = CommonUtil.iterserver + "?"
				+ CommonUtil.getUrl(zmap);
		pDialog = ProgressDialog.show(
				TrainTableActivity.this, "请稍后", "数据加载中");
		// Cancelling only closes the dialog; the request still completes and its callback calls
		// dismiss again.
		pDialog.setCancelable(true);
		HttpUtils.getClient()
				.url(url)
				.onExecute(new StringCallBack() {
					@Override
					public void onFailed(Throwable throwable) {
						pDialog.dismiss();
						HttpUtils.showToast(
								TrainTableActivity.this, HttpUtils
										.getErrMsgStr(throwable
												.getMessage()));
					}

					@Override
					public void onSucceed(String arg0) {
						pDialog.dismiss();
						TypeReference<Map<String,Object>> type_value = new TypeReference<Map<String,Object>>(){};
						Map<String,Object> getvalue = JSON.parseObject(arg0, type_value);
						// Any other status leaves the list without an adapter and shows no
						// message.
						if ("00".equals(getvalue
								.get("v_status"))) {
							listMap = new ArrayList<Map<String, String>>();
							listMap = (List<Map<String, String>>) getvalue.get("v_data");
							groupdapter = new GroupAdapter(
									listMap,
									TrainTableActivity.this);
							line_list.setAdapter(groupdapter);
						}
					}
				});
	}
	@Override
	protected void onDestroy() {
		// The activity can finish before the response arrives; closing a still-showing dialog here
		// keeps it from outliving its window.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}
	class GroupAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> listmap;

		public GroupAdapter(
			List<Map<String, String>> list, Context context) {
			this.context = context;
			this.listmap=list;
		}
		/**
		 * getItem and getItemId both return the position, so rows are identified by position in
		 * listmap.
		 */
		public int getCount() {
			return listmap.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A single layout means any recycled convertView is a train_table_item that already
			// carries its ViewHolder in the tag.
			if (convertView == null) {
				convertView = (View) LayoutInflater.from(context)
						.inflate(R.layout.train_table_item, null);
				holder = new ViewHolder();
				holder.tv_trainname = (TextView) convertView
						.findViewById(R.id.tv_trainname);
				holder.tv_sstation = (TextView) convertView
						.findViewById(R.id.tv_sstation);
				holder.tv_estation = (TextView) convertView
						.findViewById(R.id.tv_estation);
				holder.tv_stime = (TextView) convertView
						.findViewById(R.id.tv_stime);
				holder.tv_etime = (TextView) convertView
						.findViewById(R.id.tv_etime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For example, name "G1" and total_time "4:30" give "G1(4:30)"; all six keys read
			// below must be present because toString() is called on each.
			holder.tv_trainname.setText(listmap.get(position).get("name").toString()+"("+listmap.get(position).get("total_time").toString()+")");
			holder.tv_sstation.setText(listmap.get(position).get("departure_station").toString());
			holder.tv_estation.setText(listmap.get(position).get("arrival_station").toString());
			holder.tv_stime.setText(listmap.get(position).get("departure_time").toString());
			holder.tv_etime.setText(listmap.get(position).get("arrival_time").toString());
			return convertView;
		}
		/**
		 * Cached on the row through setTag so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView tv_trainname;
			TextView tv_sstation;
			TextView tv_estation;
			TextView tv_stime;
			TextView tv_etime;
		}
	}
}
