/*
 * Lists discussion items fetched from the server and opens ThingsInfoActivity for the tapped one.
 * onCreate starts query(). On a "00" status its callback stores v_data in listmap, hands the same
 * list to ThingsListAdapter and installs a click listener that passes the entry's "id" string as
 * the extra. The adapter draws each entry's title and either its image or its description.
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
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ThingslistAcitivity extends Activity {

	private ImageButton leftButton;
	private ListView lv_line;
	private ThingsListAdapter adapter;
	/**
	 * Shared with the adapter by reference; the item click handler looks up the tapped entry by
	 * its position in this list.
	 */
	private List<Map<String, Object>> listmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		setContentView(R.layout.things_list);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_line = (ListView) findViewById(R.id.lv_things);
		query();

	}

	/**
	 * Requests the list with v_act v_commentlist. The parameters go into a TreeMap so they reach
	 * CommonUtil.getUrl in sorted key order. A failure shows an error toast, and a status other
	 * than "00" shows the server's v_scontent.
	 */
	public void query() {
		Map<String, String> iparams = new TreeMap<String, String>();
		iparams.put("v_act", "v_commentlist");
		iparams.put("v_mid", "10001");
		String msg = CommonUtil.getUrl(iparams);
		String url = CommonUtil.iterserver + "?" + msg;
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(ThingslistAcitivity.this, HttpUtils.getErrMsgStr(e.getMessage()));

			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> resmap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {});
				Object statuscod = resmap.get("v_status");
				if ("00".equals(statuscod)) {
					listmap = (List<Map<String, Object>>) resmap.get("v_data");
					adapter = new ThingsListAdapter(ThingslistAcitivity.this, listmap);
					lv_line.setAdapter(adapter);
					lv_line.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							Intent intent = new Intent(ThingslistAcitivity.this, ThingsInfoActivity.class);
							intent.putExtra("id", listmap.get(position).get("id").toString());
							startActivity(intent);
						}
					});
				} else {
					ToastUtils.makeText(ThingslistAcitivity.this, resmap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			};
		});
	}

	/**
	 * Adapter over the server's item maps with one row per entry. getItem and getItemId both
	 * return the position rather than the map.
	 */
	public class ThingsListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private List<Map<String, Object>> listmap;

		public ThingsListAdapter(Context mContext, List<Map<String, Object>> listmap2) {
			this.mContext = mContext;
			this.listmap = listmap2;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return listmap.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.things_list_adapter, null);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				viewHolder.im_desc = (ImageView) convertView.findViewById(R.id.im_desc);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_title.setText(listmap.get(position).get("title").toString());
			// An entry with a non-empty img shows only the image; otherwise desc is shown.
			// INVISIBLE, unlike GONE, keeps the hidden view's space in the row.
			if (listmap.get(position).get("img") != null && !"".equals(listmap.get(position).get("img"))) {
				viewHolder.im_desc.setVisibility(View.VISIBLE);
				viewHolder.tv_desc.setVisibility(View.INVISIBLE);
				ImageLoader.getInstance().displayImage(listmap.get(position).get("img").toString(), viewHolder.im_desc, new SimpleImageLoadingListener() {

				});
			} else {
				viewHolder.tv_desc.setText(listmap.get(position).get("desc").toString());
				viewHolder.tv_desc.setVisibility(View.VISIBLE);
				viewHolder.im_desc.setVisibility(View.INVISIBLE);
			}

			viewHolder.im_desc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			return convertView;
		}

		/**
		 * Caches the three row views found when the row is inflated.
		 */
		private class ViewHolder {
			private TextView tv_title, tv_desc;
			private ImageView im_desc;
		}
	}

}
