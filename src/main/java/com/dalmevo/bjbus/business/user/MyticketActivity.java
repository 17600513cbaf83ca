/*
 * Shows the user's tickets and lets them filter the list by keyword. onCreate reuses the order
 * layout, retitles it, reveals the search bar and loads the full list through initData. Typing
 * shows the search button only while the trimmed text is nonempty, and pressing the button calls
 * query. Both requests sign their parameters with MD5 and read rows from "list" in the first
 * element of a JSON array. initData replaces listmap and attaches a new adapter. query refills the
 * existing listmap in place and notifies the adapter, and leaves the current rows untouched when
 * nothing matches.
 */
package com.dalmevo.bjbus.business.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的车票
 */
public class MyticketActivity extends Activity {

	private ImageButton leftButton = null;
	private ListView order_listview = null;
	private MyLvAdapter adapter;
	/**
	 * The adapter's only data source. initData replaces this reference, while query clears and
	 * refills the same list object.
	 */
	private List<Map<String, Object>> listmap = null;
	/**
	 * Holds the latest search result; it is copied into listmap only when nonempty.
	 */
	private List<Map<String, Object>> listmapcx = null;
	private ProgressDialog pDialog;
	private LinearLayout layout_wait = null;
	private RelativeLayout rl_ssk = null;
	private EditText et_searchcpmc;// 车票查询
	private TextView bt_cx;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Uses the same layout as the order screen, so the title and search bar are adjusted
		// below.
		setContentView(R.layout.myorder);

		layout_wait = (LinearLayout) findViewById(R.id.layout_wait);
		
		rl_ssk = (RelativeLayout) findViewById(R.id.rl_ssk);
		et_searchcpmc = (EditText) findViewById(R.id.et_searchcpmc);
		bt_cx= (TextView) findViewById(R.id.bt_cx);
		
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		order_listview = (ListView) findViewById(R.id.order_listview);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的车票");
		rl_ssk.setVisibility(View.VISIBLE);
		
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyticketActivity.this.finish();
			}
		});
		
		et_searchcpmc.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String et_searchcpm = et_searchcpmc.getText().toString().trim();
				if(et_searchcpm==null||"".equals(et_searchcpm)){
					bt_cx.setVisibility(View.GONE);
				}else{
					bt_cx.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {		
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		bt_cx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String et_searchcpm = et_searchcpmc.getText().toString().trim();
				// Passes the trimmed text, so leading and trailing spaces are never sent or
				// signed.
				query(et_searchcpm);	
					
		    }
		});
		initData();

	}

	public void initData() {
		pDialog = ProgressDialog.show(MyticketActivity.this, "请稍等", "数据加载中");
		pDialog.setCancelable(true);

		SharedPreferences sharedPreferences = Utils.getSharedPreferences(this);
	    String v_uid = sharedPreferences.getString("v_uid", "");
		// The MD5 input lists the parameters alphabetically (action, key, method, mid, uid), with
		// the key placed between action and method. The URL uses a different order and leaves the
		// key out.
		String urlString = "http://tickets.example/dzApi/dzApi?action=showCodeList&method=POST&mid=YOUR_MERCHANT_ID&uid="+v_uid+"&signMsg="
				+ CommonUtil.getMd5Str("action=showCodeList&key=YOUR_API_KEY&method=POST&mid=YOUR_MERCHANT_ID&uid="+v_uid);

		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				pDialog.dismiss();
				// The response is a JSON array; only the first element's "list" is read, and any
				// further elements are ignored.
				List<Map<String, Object>> list = JSON.parseObject(content,
						new TypeReference<List<Map<String, Object>>>() {
						});
				listmap = new ArrayList<Map<String, Object>>();
				listmap = (List<Map<String, Object>>) list.get(0).get("list");
				// A missing "list" becomes an empty list, so getCount returns 0 and a toast
				// reports no results.
				if (null == listmap) {
					listmap = new ArrayList<Map<String, Object>>();
				}
				if (listmap.size() == 0) {
					Toast.makeText(MyticketActivity.this, "无查询结果",
							Toast.LENGTH_LONG).show();
				}
				adapter = new MyLvAdapter(MyticketActivity.this);
				order_listview.setAdapter(adapter);
			}

			@Override
			public void onFailure(Throwable error) {
				layout_wait.setVisibility(View.GONE);
			}

			@Override
			public void onFinish() {
				layout_wait.setVisibility(View.GONE);
			}
		});
	}

	// 按关键字查询车票
	public void query(String keyword) {
		pDialog = ProgressDialog.show(MyticketActivity.this, "请稍等", "数据加载中");
		pDialog.setCancelable(true);

		SharedPreferences sharedPreferences = Utils.getSharedPreferences(this);
	    String v_uid = sharedPreferences.getString("v_uid", "");
		// The keyword is URL-encoded in the query but hashed as typed. A keyword such as "a b" is
		// sent as "a%20b", while the signed string contains "keyword=a b", placed between key and
		// method.
		String urlString = "http://tickets.example/dzApi/dzApi?action=showCodeList&keyword="+Uri.encode(keyword)+"&method=POST&mid=YOUR_MERCHANT_ID&uid="+v_uid+"&signMsg="
				+ CommonUtil.getMd5Str("action=showCodeList&key=YOUR_API_KEY&keyword="+keyword+"&method=POST&mid=YOUR_MERCHANT_ID&uid="+v_uid);
		
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
			
				pDialog.dismiss();
				List<Map<String, Object>> list = JSON.parseObject(content,
						new TypeReference<List<Map<String, Object>>>() {
						});
				
				listmapcx = (List<Map<String, Object>>) list.get(0).get("list");
				
				// An empty or missing result only shows a toast, so the previously shown tickets
				// stay on screen.
				if (null == listmapcx || listmapcx.size() == 0) {
					Toast.makeText(MyticketActivity.this, "无查询结果",
							Toast.LENGTH_LONG).show();
				} else {
					// listmap may still be null if the search response arrives before initData's
					// response.
					if (listmap == null) {
						listmap = new ArrayList<Map<String, Object>>();
					}
					// Clearing and refilling keeps the list object the adapter already reads, so
					// notifyDataSetChanged is enough to redraw it.
					listmap.clear();
					listmap.addAll(listmapcx);
					// No adapter exists yet if initData has not succeeded, so one is attached
					// here.
					if (adapter == null) {
						adapter = new MyLvAdapter(MyticketActivity.this);
						order_listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				layout_wait.setVisibility(View.GONE);
			}

			@Override
			public void onFinish() {
				layout_wait.setVisibility(View.GONE);
			}
		});
	}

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
						R.layout.myticket, null);
				viewholder = new ViewHolder();
				viewholder.view = (View) view.findViewById(R.id.cx);
				viewholder.tv_name = (TextView) view
						.findViewById(R.id.tv_name);
				viewholder.tv_ddh = (TextView) view
						.findViewById(R.id.tv_ddh);
				viewholder.tv_cphone = (TextView) view
						.findViewById(R.id.tv_cphone);
				viewholder.tv_scdd = (TextView) view.findViewById(R.id.tv_scdd);
				viewholder.tv_ccrq = (TextView) view.findViewById(R.id.tv_ccrq);
				viewholder.iv_syqk = (ImageView) view
						.findViewById(R.id.iv_syqk);
				viewholder.bt_ck = (Button) view.findViewById(R.id.bt_ck);
				view.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) view.getTag();
			}

			// Each row must have non-null pbname, posn, ptel, parea, pstime and pstate values,
			// since each one is converted with toString.
			viewholder.tv_name.setText((listmap.get(index).get("pbname")
					.toString()));
			viewholder.tv_ddh.setText((listmap.get(index).get("posn")
					.toString()));
			viewholder.tv_cphone.setText((listmap.get(index).get("ptel")
					.toString()));

			viewholder.tv_scdd.setText(Html.fromHtml(listmap.get(index)
					.get("parea").toString()));
			viewholder.tv_ccrq.setText(Html.fromHtml(listmap.get(index)
					.get("pstime").toString()));

			String opay = listmap.get(index).get("pstate").toString();
			
			// pstate "1" selects wsy and "2" selects ysy; every other value, including an empty
			// one, falls through to ygq.
			if("1".equals(opay)){
				viewholder.iv_syqk.setImageResource(R.drawable.wsy);
			}else if("2".equals(opay)){
				viewholder.iv_syqk.setImageResource(R.drawable.ysy);
			}else{
				viewholder.iv_syqk.setImageResource(R.drawable.ygq);
			}

			// The cx view is hidden on the first row only.
			if (index == 0) {
				viewholder.view.setVisibility(View.GONE);
			} else {
				viewholder.view.setVisibility(View.VISIBLE);
			}

			viewholder.bt_ck.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the row at click time, so after a search refill the button opens
					// whatever ticket now occupies this index. TicketInfo receives that row's posn
					// and ptel.
					Map<String, Object> map = listmap.get(index);
					Intent intent = new Intent(MyticketActivity.this, TicketInfo.class);
					intent.putExtra("posn", map.get("posn").toString());
					intent.putExtra("ptel", map.get("ptel").toString());
					MyticketActivity.this.startActivity(intent);
					
				}
			});
			return view;
		}

		private class ViewHolder {

			View view;
			TextView tv_name;
			TextView tv_ddh;
			TextView tv_cphone;
			TextView tv_scdd;
			TextView tv_ccrq;
			ImageView iv_syqk;
			Button bt_ck;
			
		}
	}

}
