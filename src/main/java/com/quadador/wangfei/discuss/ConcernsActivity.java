/*
 * onCreate binds the title bar, the list and its empty view, sets the tap handlers and then calls
 * query once. query reads the signed-in user from BjbusApplication and builds a sorted parameter
 * map. It appends that map to CommonUtil.iterserver and requests the list asynchronously through
 * HttpUtils. The reply is parsed with fastjson, and on success listmap and the adapter are set
 * together, so taps always find the row they index. ConcernsAdapter binds each row map to the
 * service_adapter layout.
 */
package com.quadador.wangfei.discuss;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.nostra13.universalimageloader.core.ImageLoader;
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
 * The service-window messages the user follows (关注), opened from ServiceWindowActivity with an
 * "id" ("" for all of them). Signed out, it opens the login screen instead, like its caller.
 * It asks "v_serWinList" as its caller does, with v_id and v_type "1" (followed), and shows the
 * rows like the caller's list; a tap opens ServiceInfoActivity with the row's "id".
 */
public class ConcernsActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title;
	private TextView tv_empty;
	private ListView lv_service;
	private String id;
	private List<Map<String, Object>> listmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, which the window requires for feature requests.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.concerns_list);
		// id may be null when the caller passes no "id". It is sent as v_id unchanged.
		id = getIntent().getStringExtra("id");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_service = (ListView) findViewById(R.id.lv_service);
		// The empty view shows until a non-empty adapter is set, so it also covers the wait for
		// the reply.
		lv_service.setEmptyView(tv_empty);
		tv_title.setText("我的关注");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_service.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Intent intent = new Intent(ConcernsActivity.this, ServiceInfoActivity.class);
				intent.putExtra("id", listmap.get(position).get("id").toString());
				startActivity(intent);
			}
		});
		query();
	}

	private void query() {
		String uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// An empty uid or tel counts as signed out. In that case the login screen is opened and no
		// request is sent.
		if ("".equals(uid) || "".equals(tel)) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
			return;
		}
		// A TreeMap keeps the parameters sorted by key, so getUrl always receives them in the same
		// order.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_serWinList");
		params.put("v_mid", "10001");
		params.put("v_uid", uid);
		params.put("v_tel", tel);
		params.put("v_id", id);
		params.put("v_type", "1");
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				// Only status "00" loads the list. Any other status shows v_scontent when the
				// reply has one and otherwise does nothing.
				if ("00".equals(map.get("v_status"))) {
					// This unchecked cast relies on fastjson parsing JSON arrays into Lists and
					// JSON objects into Maps.
					listmap = (List<Map<String, Object>>) map.get("v_data");
					lv_service.setAdapter(new ConcernsAdapter(ConcernsActivity.this, listmap));
				} else if (map.get("v_scontent") != null) {
					ToastUtils.makeText(ConcernsActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(Throwable e) {
				// Failures arrive here and are shown as a toast built from the error's message.
				HttpUtils.showToast(ConcernsActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}
		});
	}

	/** A message row: "title", and its "desc" and "img" where present. */
	static class ConcernsAdapter extends BaseAdapter {
		private final Context context;
		private final List<Map<String, Object>> list;

		ConcernsAdapter(Context context, List<Map<String, Object>> list) {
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
			// Rows are recycled, so text and visibility are set on every call, not only when the
			// view is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.service_adapter, null);
			}
			Map<String, Object> map = list.get(position);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			ImageView im_desc = (ImageView) convertView.findViewById(R.id.im_desc);
			// A missing title shows as "null" through String.valueOf.
			tv_title.setText(String.valueOf(map.get("title")));
			// desc and img count only when present and not "". Otherwise their views are hidden.
			boolean hasDesc = map.get("desc") != null && !"".equals(map.get("desc"));
			tv_desc.setText(hasDesc ? map.get("desc").toString() : "");
			tv_desc.setVisibility(hasDesc ? View.VISIBLE : View.GONE);
			boolean hasImg = map.get("img") != null && !"".equals(map.get("img"));
			if (hasImg) {
				ImageLoader.getInstance().displayImage(map.get("img").toString(), im_desc);
			}
			im_desc.setVisibility(hasImg ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
