/*
 * Fetches the user's order list from a web endpoint and shows it in a list whose rows open order
 * details or line information. onCreate wires the back button and calls initData. initData signs a
 * query built from two values in shared preferences and sends it asynchronously. On success it
 * stores the parsed rows in listmap and attaches a new MyLvAdapter. The adapter reads listmap
 * directly rather than a copy, so rows render only after that callback has set it. Each row's
 * status text combines the payment flag opay with the state code ostyle.
 */
package com.dalmevo.bjbus.business.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.home.OpenLineInfo;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单
 */
public class MyOrderActivity extends Activity {

	private ImageButton leftButton = null;
	private ListView order_listview = null;
	MyLvAdapter adapter;
	/**
	 * Set only in the success callback; the adapter's getCount and getView read it, so it stays
	 * null until the first response arrives.
	 */
	List<Map<String, Object>> listmap = null;
	private ProgressDialog pDialog;
	/**
	 * Hidden by both the onFailure and onFinish callbacks of the request.
	 */
	private LinearLayout layout_wait = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myorder);

		layout_wait = (LinearLayout) findViewById(R.id.layout_wait);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		order_listview = (ListView) findViewById(R.id.order_listview);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyOrderActivity.this.finish();
			}
		});
		initData();

	}

	public void initData() {
		pDialog = ProgressDialog.show(MyOrderActivity.this, "请稍等", "数据加载中");
		// Cancelable, so the user can close the dialog with the back key while the request is
		// still in flight.
		pDialog.setCancelable(true);

		SharedPreferences sharedPreferences = Utils.getSharedPreferences(this);
		// Missing preferences fall back to empty strings, which still go into both the query and
		// the signed string.
		String v_mid = sharedPreferences.getString("v_mid", "");
		String v_uid = sharedPreferences.getString("v_uid", "");
		// The signed string repeats the three query parameters in the same order and then appends
		// v_key. The key is hashed but never sent. For v_mid=7 and v_uid=42, the MD5 input is
		// "v_mid=7&v_uid=42&v_gtype=1&v_key=" followed by the key.
		String urlString = "http://orders.example/MInterface/OList.php?v_mid=" + v_mid
				+ "&v_uid=" + v_uid + "&v_gtype=1&" + "v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=" + v_mid + "&v_uid=" + v_uid
						+ "&v_gtype=1&" + "v_key=YOUR_ORDER_KEY");

		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				pDialog.dismiss();

				// The response is a JSON object whose rows sit under v_llist as a list of maps.
				Map<String, Object> map = JSON.parseObject(content,
						new TypeReference<Map<String, Object>>() {
						});
				listmap = (List<Map<String, Object>>) map.get("v_llist");
				// A missing v_llist becomes an empty list, so getCount returns 0 and the empty
				// list still gets an adapter.
				if (null == listmap) {
					listmap = new ArrayList<Map<String, Object>>();
				}
				if (listmap.size() == 0) {
					Toast.makeText(MyOrderActivity.this, "无查询结果",
							Toast.LENGTH_SHORT).show();
				}
				// A new adapter is built for every response instead of refreshing an existing one.
				adapter = new MyLvAdapter(MyOrderActivity.this);
				order_listview.setAdapter(adapter);
			}

			@Override
			public void onFailure(Throwable error) {
				layout_wait.setVisibility(View.GONE);
			}

			@Override
			public void onFinish() {
				// onFinish runs after either outcome, so the wait layout is hidden whether the
				// request succeeds or fails.
				layout_wait.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Adapts the activity's listmap field directly, so any change to that field shows up the next
	 * time the list is bound.
	 */
	class MyLvAdapter extends BaseAdapter {
		private Context context;

		public MyLvAdapter(Context context) {
			this.context = context;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return listmap.size();
		}

		@Override
		public View getView(final int index, View view, ViewGroup viewgroup) {
			ViewHolder viewholder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.order_item, null);
				viewholder = new ViewHolder();
				viewholder.view = (View) view.findViewById(R.id.cx);
				viewholder.et_cname = (TextView) view
						.findViewById(R.id.et_cname);
				viewholder.et_cphone = (TextView) view
						.findViewById(R.id.et_cphone);
				viewholder.et_cno = (TextView) view.findViewById(R.id.et_cno);
				viewholder.et_gname = (TextView) view
						.findViewById(R.id.et_gname);
				viewholder.tv_cno = (TextView) view.findViewById(R.id.tv_cno);
				viewholder.iv_tuik = (ImageView) view
						.findViewById(R.id.iv_tuik);
				viewholder.ddxx = (LinearLayout) view.findViewById(R.id.ddxx);
				viewholder.xlxx = (RelativeLayout) view.findViewById(R.id.xlxx);
				view.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) view.getTag();
			}

			// Each row must carry non-null osn, oprice, otime, gname and opay values, because
			// toString is called on each of them.
			viewholder.et_cname.setText((listmap.get(index).get("osn")
					.toString()));
			viewholder.et_cphone.setText((listmap.get(index).get("oprice")
					.toString()));

			viewholder.et_cno.setText((listmap.get(index).get("otime")
					.toString()));
			viewholder.et_gname.setText(Html.fromHtml(listmap.get(index)
					.get("gname").toString()));

			String opay = listmap.get(index).get("opay").toString();

			// The cx view is hidden on the first row only and shown on every later row.
			if (index == 0) {
				viewholder.view.setVisibility(View.GONE);
			} else {
				viewholder.view.setVisibility(View.VISIBLE);
			}

			String styet = listmap.get(index).get("ostyle").toString();
			String styets = "";
			// Maps ostyle codes 0 to 4 to status words; any other code leaves the word empty. For
			// example, opay "2" with ostyle "1" shows "已付款 成功", while opay "1" with ostyle "9"
			// shows "未付款 " with a trailing space.
			if ("0".equals(styet)) {
				styets = "未确定";
			} else if ("1".equals(styet)) {
				styets = "成功";
			} else if ("2".equals(styet)) {
				styets = "取消";
			} else if ("3".equals(styet)) {
				styets = "无效";
			} else if ("4".equals(styet)) {
				styets = "退款";
			}

			String opays = "";
			if ("2".equals(opay)) {
				opays = "已付款";
			} else {
				opays = "未付款";
			}

			viewholder.tv_cno.setText(opays + " " + styets);

			viewholder.iv_tuik.setVisibility(View.GONE);

			viewholder.iv_tuik.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyOrderActivity.this,
							SqtkActivity.class);
					startActivity(intent);
				}
			});

			// index is final and captured, so the click reads the row's oid from listmap at click
			// time and sends it with type "myorder".
			viewholder.ddxx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyOrderActivity.this,
							OrderInfoActivity.class);
					intent.putExtra("oid", listmap.get(index).get("oid")
							.toString());
					intent.putExtra("type", "myorder");
					startActivity(intent);
				}
			});

			viewholder.xlxx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyOrderActivity.this,
							OpenLineInfo.class);
					intent.putExtra("id",
							listmap.get(index).get("gid").toString());
					// A btype of "0" opens the line as "ykxl"; any other value opens it as "xxzm".
					if ("0".equals(listmap.get(index).get("btype").toString())) {
						intent.putExtra("type", "ykxl");
					} else {
						intent.putExtra("type", "xxzm");
					}
					startActivity(intent);
				}
			});

			return view;
		}

		/**
		 * Caches the row's child views so rebinding a recycled row skips findViewById.
		 */
		private class ViewHolder {

			View view;
			TextView et_cname;
			TextView et_cphone;
			TextView et_cno;
			TextView et_gname;
			TextView tv_cno;
			ImageView iv_tuik;
			LinearLayout ddxx;
			RelativeLayout xlxx;
		}
	}

}
