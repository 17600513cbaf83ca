/*
 * Lists community-bus lines and opens the one the user taps. onCreate sets up the back button and
 * the row clicks, then calls query. Only query's success callback stores the row list and sets a
 * LineAdapter on it. Until then the list has no adapter, so it is empty and no row can be tapped.
 * Rows are the server's maps as they arrived, and the adapter reads their keys each time it draws
 * a row.
 */
package com.quadador.wangfei.product.community;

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
 * List of community-bus lines (社区巴士, home menu "sqbs"): one request with v_act
 * "v_communitylist"; rows of "v_data" show "name" and "price". Tapping a row opens
 * CommunityInfoActivity with the row's "id", as the search results do.
 */
public class CommunityLActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title;
	private ListView lv_line;
	private ProgressDialog pDialog;
	/**
	 * The same list the adapter shows, kept so that a clicked position can be mapped back to its
	 * row's id.
	 */
	private List<Map<String, Object>> listmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_list);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_line = (ListView) findViewById(R.id.lv_line);
		tv_title.setText("社区巴士");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_line.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CommunityLActivity.this, CommunityInfoActivity.class);
				// Every row must have a non-null "id". Its toString is what gets sent, so a
				// numeric id arrives as its decimal text.
				intent.putExtra("id", listmap.get(position).get("id").toString());
				startActivity(intent);
			}
		});
		query();
	}

	private void query() {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_communitylist");
		params.put("v_mid", "10001");
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		pDialog = ProgressDialog.show(this, "请稍后", "数据加载中");
		// Cancelling only hides the dialog; the request and its callback still run.
		pDialog.setCancelable(true);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				pDialog.dismiss();
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				// Any status other than "00" leaves the current list as it was and shows
				// v_scontent when the server sends it.
				if ("00".equals(map.get("v_status"))) {
					// The cast checks only that v_data is a List; that each row is a map is
					// assumed when the adapter and the click handler read it.
					listmap = (List<Map<String, Object>>) map.get("v_data");
					lv_line.setAdapter(new LineAdapter(CommunityLActivity.this, listmap));
				} else if (map.get("v_scontent") != null) {
					HttpUtils.showToast(CommunityLActivity.this, map.get("v_scontent").toString());
				}
			}

			@Override
			public void onFailed(Throwable e) {
				pDialog.dismiss();
				HttpUtils.showToast(CommunityLActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}
		});
	}

	/**
	 * Static, so it holds no hidden reference to the activity beyond the Context it is handed.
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
			// Only a fresh row is inflated. A recycled row keeps its layout, and both texts are
			// set again below, so no old values linger.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.community_list_item, null);
			}
			Map<String, Object> map = list.get(position);
			Object name = map.get("name");
			// A missing name shows as empty text. A missing price shows nothing rather than a lone
			// currency sign. For example, a price of 12 shows as "￥12".
			Object price = map.get("price");
			((TextView) convertView.findViewById(R.id.tv_linename)).setText(name == null ? "" : name.toString());
			((TextView) convertView.findViewById(R.id.tv_price)).setText(price == null ? "" : "￥" + price);
			return convertView;
		}
	}
}
