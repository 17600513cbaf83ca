/*
 * Shows the signed-in user's travel orders as a tappable list. onCreate reads the stored uid and
 * phone from shared preferences, then initData sends them in an asynchronous GET request with a
 * cancelable progress dialog showing. On success, the JSON "v_data" array becomes listmap, and the
 * inner adapter reads listmap by position to fill each row with order number, price, time, route
 * title and a combined order and payment status. Tapping a row's order area opens
 * TravelOInfoActivity with the order's oid, and tapping its route area opens TravelInfoActivity
 * with the route id.
 */
package com.dalmevo.bjbus.business.bjtravel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TravelOListActivity extends Activity {
	private ImageButton leftButton = null;
	private ListView order_listview = null;
	MyLvAdapter adapter;
	List<Map<String, Object>> listmap = null;
	private LinearLayout layout_wait = null;
	private ProgressDialog pDialog;
	private String v_uid = "";
	private String v_utel = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travelorders);
		layout_wait = (LinearLayout) findViewById(R.id.layout_wait);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		order_listview = (ListView) findViewById(R.id.order_listview);
		// Keys that were never stored come back as an empty string, and that is still sent as a
		// request parameter.
		v_uid = Utils.getSharedPreferences(this).getString("v_uid", "");
		v_utel = Utils.getSharedPreferences(this).getString("v_utel", "");
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initData sends v_uid and v_utel, so it has to run after both are read above.
		initData();
	}

	public void initData() {
		// A TreeMap iterates in key order, so Utils.getUrl receives the parameters as v_act,
		// v_mid, v_tel, v_uid every time.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_bjolist");
		map.put("v_mid", "10001");
		map.put("v_tel", v_utel);
		map.put("v_uid", v_uid);
		String REQUEST_RUL = "http://api.transit.example/api/Interface.php?"
				+ Utils.getUrl(map);
		pDialog = ProgressDialog.show(this, "请稍等", "数据加载中");
		// The back key can close the dialog, but the request keeps running and its callbacks still
		// fire.
		pDialog.setCancelable(true);
		HttpUtil.getClient().get(REQUEST_RUL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				pDialog.dismiss();

				// The body must be a JSON object, and the order rows are expected under "v_data"
				// as a list of string-keyed maps.
				Map<String, Object> map = JSON.parseObject(content,
						new TypeReference<Map<String, Object>>() {
						});
				listmap = new ArrayList<Map<String, Object>>();

				// Unchecked cast: if "v_data" is absent, listmap becomes null and getCount reports
				// zero rows.
				listmap = (List<Map<String, Object>>) map.get("v_data");
				if (listmap == null || listmap.size() == 0) {
					// 无查询结果
					Toast.makeText(TravelOListActivity.this, "无查询结果",
							Toast.LENGTH_LONG).show();
				}
				// A new adapter is attached even when the result is empty, so rows from an earlier
				// load are cleared from the list.
				adapter = new MyLvAdapter(TravelOListActivity.this);
				order_listview.setAdapter(adapter);

			}

			// 请求失败
			@Override
			public void onFailure(Throwable error) {
				layout_wait.setVisibility(View.GONE);
			}

			@Override
			public void onFinish() {
				// The async-http handler calls onFinish after either success or failure, so the
				// wait layout is hidden in both cases.
				layout_wait.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Reads the outer listmap field directly instead of keeping its own copy, so initData attaches
	 * a fresh adapter after each load.
	 */
	class MyLvAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listmap == null ? 0 : listmap.size();
		}

		private Context context;

		public MyLvAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public Object getItem(int position) {

			// Returns the index, not the row map; getView reads row data from listmap itself.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Inflates a row only when no recycled view is offered, and caches the child lookups in a
		 * ViewHolder stored as the view's tag.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int index, View view, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.travelorderitem, null);
				viewHolder = new ViewHolder();

				viewHolder.view = view.findViewById(R.id.cx);
				viewHolder.et_ddh = (TextView) view.findViewById(R.id.et_ddh);
				viewHolder.et_ddje = (TextView) view.findViewById(R.id.et_ddje);
				viewHolder.et_xdsj = (TextView) view.findViewById(R.id.et_xdsj);
				viewHolder.et_ddzt = (TextView) view.findViewById(R.id.et_ddzt);
				viewHolder.et_xlxx = (TextView) view.findViewById(R.id.et_xlxx);
				viewHolder.ddxx = (LinearLayout) view.findViewById(R.id.ddxx);
				viewHolder.xlxx = (RelativeLayout) view.findViewById(R.id.xlxx);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Each row must carry osn, price, oatime, title, pstate and ostate; a missing key
			// gives null and toString throws.
			viewHolder.et_ddh.setText(listmap.get(index).get("osn").toString());
			viewHolder.et_ddje.setText(listmap.get(index).get("price")
					.toString());
			viewHolder.et_xdsj
					.setText(listmap.get(index).get("oatime").toString());
			viewHolder.et_xlxx
					.setText(listmap.get(index).get("title").toString());
			String opay = listmap.get(index).get("pstate").toString();
			// The cx view is hidden for the first row only, and the else branch restores it
			// because a recycled view may still carry GONE from row 0.
			if (index == 0) {
				viewHolder.view.setVisibility(View.GONE);
			} else {
				viewHolder.view.setVisibility(View.VISIBLE);
			}

			// ostate codes 0 to 4 map to unconfirmed, confirmed, cancelled, invalid and refund,
			// and any other code leaves the label empty. For example, ostate "1" with pstate "2"
			// shows "已确定 已付款".
			String styet = listmap.get(index).get("ostate").toString();
			String styets = "";
			if ("0".equals(styet)) {
				styets = "未确定";
			} else if ("1".equals(styet)) {
				styets = "已确定";
			} else if ("2".equals(styet)) {
				styets = "已取消";
			} else if ("3".equals(styet)) {
				styets = "无效";
			} else if ("4".equals(styet)) {
				styets = "退款";
			}
			String opays = "";
			// Only pstate "2" counts as paid; every other value, including "1", reads as unpaid.
			if ("2".equals(opay)) {
				opays = "已付款";
			} else {
				opays = "未付款";
			}
			viewHolder.et_ddzt.setText(styets + " " + opays);
			// Listeners are set again on every bind so that a recycled view opens the order for
			// its current index, which is captured as final.
			viewHolder.ddxx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(TravelOListActivity.this,
							TravelOInfoActivity.class);
					intent.putExtra("oid", listmap.get(index).get("oid")
							.toString());
					startActivity(intent);
				}
			});
			viewHolder.xlxx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(TravelOListActivity.this,
							TravelInfoActivity.class);
					intent.putExtra("id", listmap.get(index).get("id")
							.toString());
					startActivity(intent);
				}
			});
			return view;
		}

		private class ViewHolder {
			View view;
			TextView et_ddh;
			TextView et_ddje;
			TextView et_xdsj;
			TextView et_ddzt;
			TextView et_xlxx;
			LinearLayout ddxx;
			RelativeLayout xlxx;
		}

	}

}
