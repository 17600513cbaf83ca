/*
 * Shows a list of articles fetched over HTTP and opens a chosen one in WebActivity. onCreate wires
 * the back button and the list, then showBulletin builds the request URL from the launching
 * intent's "name" and "id" extras. On success the JSON array body becomes listMap and is handed to
 * a BulletinAdapter, which shows each entry's "short_title". A tap reads the same list by position
 * and forwards that entry's "url" and "short_title", plus a normalized "name", to WebActivity.
 */
package com.quadador.wangfei.frame;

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

/**
 *
 * @Description:新闻列表
 * @file:BulletinActivity.java
 * @package:com.quadador.wangfei.frame
 */
public class BulletinActivity extends Activity {
	/**
	 * Set in onCreate to the most recently created instance. The back button finishes whichever
	 * instance this points at.
	 */
	public static BulletinActivity instance = null;
	private ListView listView;
	/**
	 * Null until the request succeeds. The adapter is set only together with this list, so there
	 * are no rows to tap before then.
	 */
	private List<Map<String, Object>> listMap;
	private TextView tv_head;
	private ImageButton leftback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bulletin);
		instance = this;
		tv_head = (TextView) findViewById(R.id.tv_head);
		leftback = (ImageButton) findViewById(R.id.leftback);
		leftback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				instance.finish();
			}
		});
		listView = (ListView) this.findViewById(R.id.lv_bulletin);
		showBulletin();
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes listMap directly, which works because the adapter was built
				// over this exact list.
				Map<String, Object> map = listMap.get(position);
				Intent intent = new Intent(BulletinActivity.this, WebActivity.class);
				intent.putExtra("title", map.get("short_title").toString());
				// Any name other than "fwgg", including null, is forwarded as "ckxz".
				if ("fwgg".equals(getIntent().getExtras().getString("name"))) {
					intent.putExtra("name", "fwgg");
				} else {
					intent.putExtra("name", "ckxz");
				}
				intent.putExtra("pramate", map.get("url").toString());
				startActivity(intent);
			}
		});
	}

	private void showBulletin() {
		// The two checks below run independently. If name matches neither, httpUrl stays empty,
		// tv_head is not set, and the request is made with the empty string.
		String name = getIntent().getExtras().getString("name");
		String httpUrl = "";
		if ("ckxz".equals(name)) {//乘客须知
			String id = getIntent().getExtras().getString("id");
			// The intent's "id" becomes the type query value, while the path id is fixed per name:
			// "ckxz" uses 5 and "fwgg" below uses 4.
			httpUrl = CommonUtil.webserver + "/app_article.php?id=5&type=" + id;
			tv_head.setText("乘客须知");
		} 
		if ("fwgg".equals(name)) {//服务公告
			String id = getIntent().getExtras().getString("id");
			httpUrl = CommonUtil.webserver + "/app_article.php?id=4&type=" + id;
			tv_head.setText("服务公告");
		}
		HttpUtils.getClient()
				.url(httpUrl)
				.onExecute(new StringCallBack() {

					@Override
					public void onSucceed(String body) {
						// The body must be a JSON array of objects, and each element becomes a
						// map. Fields are later read with toString, so an element lacking
						// "short_title" or "url" throws when it is shown or tapped.
						listMap = (List<Map<String, Object>>) JSON.parseObject(
								body,
								new TypeReference<List>() {
								});
						BulletinAdapter bulletinAdapter = new BulletinAdapter(listMap,
								BulletinActivity.this);
						listView.setAdapter(bulletinAdapter);
					}

					@Override
					public void onFailed(Throwable arg0) {
						// Only a toast is shown. showBulletin runs once from onCreate, so the list
						// is left without an adapter.
						HttpUtils.showToast(BulletinActivity.this, HttpUtils.getErrMsgStr(arg0.getMessage()));
					}
				});
	}

	/**
	 * Adapter over the fetched list. It keeps the list reference, so its rows match listMap entry
	 * for entry.
	 */
	class BulletinAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> listmap;

		public BulletinAdapter(List<Map<String, Object>> list, Context context) {
			this.context = context;
			listmap = list;
		}

		public int getCount() {
			return listmap.size();
		}

		public Map<String, Object> getItem(int position) {
			return listmap.get(position);
		}

		/**
		 * The position doubles as the row id.
		 */
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A row is inflated and its TextView cached in a ViewHolder tag
			// only when convertView is null. Otherwise the cached holder is reused, which avoids a
			// findViewById on every bind.
			ViewHolder holder = null;
			if (convertView == null) {
				// A null parent is passed, hence the lint suppression. As a result, the layout
				// params on the row XML's root are not applied.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.bulletin_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = listmap.get(position);
			holder.tv_title.setText(map.get("short_title").toString());
			return convertView;
		}

		private class ViewHolder {
			TextView tv_title;
		}
	}
}
