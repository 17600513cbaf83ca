/*
 * Fetches the signed-in user's track list from the server and shows it in a list whose rows open a
 * detail screen chosen by each item's type. onCreate wires the back button and the list view, then
 * calls query. query either sends a v_tracklist request built from the stored v_uid and v_tel, or
 * opens LoginActivity when either value is empty. On a successful reply the v_data list is stored
 * in listmap and handed to TracklistAdapter. The click handler reads that same listmap by row
 * index, so the rows shown and the rows clicked come from one list.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.product.business.SWInfoActivity;
import com.quadador.wangfei.product.direct.DirectInfoActivity;
import com.quadador.wangfei.product.holiday.HolidayInfoActivity;
import com.quadador.wangfei.product.leisure.LeiInfoActivity;
import com.quadador.wangfei.product.train.TrainInfoActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.RoundRectImageView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TracklistAcitivity extends Activity{

	/**
	 * The views must be looked up before query runs, because the success callback sets the adapter
	 * on lv_line.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; the platform rejects it once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.track_list);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TracklistAcitivity.this.finish();
			}
		});
		lv_line = (ListView)findViewById(R.id.lv_line);
		query();
	}
	public void query() {
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// Only the empty string counts as logged out here. With both values non-empty the request
		// is sent; otherwise LoginActivity is opened with the extra type "finish" and no request
		// is made.
		if(!"".equals(v_uid)&&!"".equals(v_tel)){
			// The TreeMap keeps the keys in sorted order (v_act, v_mid, v_tel, v_uid) when they
			// are handed to CommonUtil.getUrl.
			Map<String, String> params = new TreeMap<String, String>();
			params.put("v_act", "v_tracklist");
			params.put("v_mid", "10001");
			params.put("v_uid", v_uid);
			params.put("v_tel", v_tel);
			String v_str = CommonUtil.iterserver + "?"
					+ CommonUtil.getUrl(params);
			HttpUtils.getClient().url(v_str).onExecute(new StringCallBack() {

				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(TracklistAcitivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
				}

				@Override
				public void onSucceed(String s) {
					// The reply is parsed as a generic map. A v_status of "00" takes the list
					// path; any other status shows v_scontent in a short toast.
					Map<String, Object> resultmap = JSON.parseObject(s,new TypeReference<Map<String,Object>>(){});
					if ("00".equals(resultmap.get("v_status"))) {
						// The adapter and the click listener are both replaced on every successful
						// reply, so a repeated query swaps in the new list.
						listmap = (List<Map<String, Object>>) resultmap.get("v_data");
						adapter = new TracklistAdapter(TracklistAcitivity.this, listmap);
						lv_line.setAdapter(adapter);
						lv_line.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int i, long id) {
								// Every row needs "type" and "id" entries, and toString fails on a
								// missing one. Type "2" passes the id under the key "bid", the
								// other types pass it under "id", and a type outside 1–5 does
								// nothing on click. For example, the row {type:"3", id:"42"} opens
								// HolidayInfoActivity with the extra id="42".
								String status = listmap.get(i).get("type").toString();
								String id_name = listmap.get(i).get("id").toString();
								if("1".equals(status)){
									Intent intent = new Intent(TracklistAcitivity.this,SWInfoActivity.class);
									intent.putExtra("id", id_name);
									startActivity(intent);
								}else if("2".equals(status)){
									Intent intent = new Intent(TracklistAcitivity.this,DirectInfoActivity.class);
									intent.putExtra("bid", id_name);
									startActivity(intent);
								}else if("3".equals(status)){
									Intent intent = new Intent(TracklistAcitivity.this,HolidayInfoActivity.class);
									intent.putExtra("id", id_name);
									startActivity(intent);
								}else if("4".equals(status)){
									Intent intent = new Intent(TracklistAcitivity.this,LeiInfoActivity.class);
									intent.putExtra("id", id_name);
									startActivity(intent);
								}else if("5".equals(status)){
									Intent intent = new Intent(TracklistAcitivity.this,TrainInfoActivity.class);
									intent.putExtra("id", id_name);
									startActivity(intent);
								}
							}
						});
					}else{
						ToastUtils.makeText(TracklistAcitivity.this, resultmap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
					}
				}
				
			});
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
	}
	private TracklistAdapter adapter;
	private ImageButton leftButton;
	private List<Map<String,Object>> listmap;
	private ListView lv_line;
	/**
	 * Turns each map in the list into one row. It keeps its own reference to the list it is given,
	 * which is the same list the activity's listmap holds.
	 */
	class TracklistAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		private List<Map<String,Object>> listmap;
		
		public TracklistAdapter(Context mContext,List<Map<String,Object>> listmap) {
			this.mContext = mContext;
			this.listmap = listmap;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return listmap.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Recycles rows: a row is inflated, and its three views cached in a ViewHolder tag, only
		 * when convertView is null. The icon is set only for types 1 through 5, so a recycled row
		 * with any other type keeps the previous row's icon. Every row must have "name" and
		 * "info". The lint suppression covers inflating with a null parent.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.track_adapter, null);
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
				holder.im_type = (RoundRectImageView)convertView.findViewById(R.id.im_type);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			if("1".equals(listmap.get(position).get("type").toString())){
				holder.im_type.setImageResource(R.drawable.tb_shangwu);
			}else if("2".equals(listmap.get(position).get("type").toString())){
				holder.im_type.setImageResource(R.drawable.tb_zhida);
			}else if("3".equals(listmap.get(position).get("type").toString())){
				holder.im_type.setImageResource(R.drawable.tb_jieri);
			}else if("4".equals(listmap.get(position).get("type").toString())){
				holder.im_type.setImageResource(R.drawable.tb_xiuxian);
			}else if("5".equals(listmap.get(position).get("type").toString())){
				holder.im_type.setImageResource(R.drawable.tb_huoche);
			}
			holder.tv_name.setText(listmap.get(position).get("name").toString());
			holder.tv_desc.setText(listmap.get(position).get("info").toString());
			return convertView;
		}
		
		private class ViewHolder{
			private TextView tv_name,tv_desc;
			private RoundRectImageView im_type;
		}
		/**
		 * Item ids are simply row positions.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
