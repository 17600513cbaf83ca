/*
 * Lists the user's service-window messages and opens the detail screen for a tapped one. onCreate
 * wires the back button and a button that opens ConcernsActivity with an empty id, then calls
 * query(). query() needs a non-empty v_uid and v_tel, or else it starts LoginActivity. On a "00"
 * status the v_data list is kept in listmap, wrapped in a ServiceWindowAdapter that renders each
 * map's title, desc and img, and handed to the list view. Tapping a row passes that row's id to
 * ServiceInfoActivity.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 服务窗 消息列表
 */
public class ServiceWindowActivity extends Activity {
	private ImageButton leftButton;
	private ListView lv_service;
	
	private Button bt_concerns;
	/**
	 * Rows from the last successful query; the item click listener reads this field at tap time to
	 * find the tapped row's id.
	 */
	private List<Map<String, Object>> listmap;
	
	private ServiceWindowAdapter windowAdatper;
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);   
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_list);
		
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceWindowActivity.this.finish();
			}
		});
		
		bt_concerns = (Button) findViewById(R.id.bt_concerns);
		lv_service = (ListView) findViewById(R.id.lv_service);
		
		bt_concerns.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(ServiceWindowActivity.this, ConcernsActivity.class);
					intent.putExtra("id", "");
					startActivity(intent);
			}
		});
		
		query();
	}
	
	public void query(){
		String id = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if("".equals(id) || "".equals(v_tel)){
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}else{
			// The same sorted parameter map as the detail query but without v_id, since the whole
			// list is requested; keys reach getUrl as v_act, v_mid, v_tel, v_uid.
			Map<String,Object> localMap = new TreeMap<String,Object>();
			localMap.put("v_act", "v_serWinList");
			localMap.put("v_mid", "10001");
			localMap.put("v_uid",id);
			localMap.put("v_tel",v_tel);
			
			String url = CommonUtil.iterserver+"?"+CommonUtil.getUrl(localMap);
			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable throwable) {
					HttpUtils.showToast(ServiceWindowActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
				}
				
				@Override
				public void onSucceed(String obj) {
					Map<String, Object> mapInfo= JSON.parseObject(obj, new TypeReference<Map<String, Object>>() {});
					if("00".equals(mapInfo.get("v_status"))){
						// The cast assumes v_data is a JSON array of objects; the adapter and
						// click listener call toString on each element's title and id.
						listmap = (List<Map<String, Object>>) mapInfo.get("v_data");
						
						windowAdatper = new ServiceWindowAdapter(ServiceWindowActivity.this, listmap);
						lv_service.setAdapter(windowAdatper);
						
						// The listener is set only after data arrives, so taps before the first
						// success do nothing; position indexes listmap directly because no header
						// rows are added here.
						lv_service.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								Intent intent = new Intent(ServiceWindowActivity.this, ServiceInfoActivity.class);
								intent.putExtra("id", listmap.get(position).get("id").toString());
								startActivity(intent);
							}
						});
					}else{
						ToastUtils.makeText(ServiceWindowActivity.this, mapInfo.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * Adapter over a list of message maps; it keeps its own reference to the list passed in and
	 * renders one service_adapter row per map.
	 */
	public class ServiceWindowAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		
		private List<Map<String, Object>> listmap;
		
		public ServiceWindowAdapter(Context mContext,List<Map<String, Object>> listmap) {
			super();
			this.mContext = mContext;
			this.listmap = listmap;
			this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return listmap.size();
		}
		
		/**
		 * getItem and getItemId both return the position itself rather than the map, so callers
		 * that want the data index listmap directly, as the item click listener does.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int id) {
			return id;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int index, View contextView, ViewGroup parent) {
			// Rows are recycled: a new view is inflated and its subviews cached in a ViewHolder
			// tag only when contextView is null; otherwise the cached holder is reused.
			ViewHolder holder = null;
			if(contextView ==null){
				holder = new ViewHolder();
				// Inflating with a null parent, which the InflateParams suppression covers, means
				// the root's layout_ attributes in service_adapter are not applied.
				contextView = mInflater.inflate(R.layout.service_adapter, null);
				
				holder.tv_title = (TextView) contextView.findViewById(R.id.tv_title);
				holder.tv_desc = (TextView) contextView.findViewById(R.id.tv_desc);
				holder.im_desc = (ImageView) contextView.findViewById(R.id.im_desc);
				
				contextView.setTag(holder);
			}else{
				holder = (ViewHolder) contextView.getTag();
			}
			
			holder.tv_title.setText(listmap.get(index).get("title").toString());
			// A message without a description or image hides them, so a recycled row keeps none
			// from an earlier item.
			if(listmap.get(index).get("desc")!=null && !"".equals(listmap.get(index).get("desc"))){
				holder.tv_desc.setText(listmap.get(index).get("desc").toString());
				holder.tv_desc.setVisibility(View.VISIBLE);
			}else{
				holder.tv_desc.setVisibility(View.GONE);
			}
			if(listmap.get(index).get("img")!=null && !"".equals(listmap.get(index).get("img"))){
				// ImageLoader loads the image into im_desc asynchronously; the empty
				// SimpleImageLoadingListener adds no handling of its own.
				ImageLoader.getInstance().displayImage(listmap.get(index).get("img").toString(), holder.im_desc, new SimpleImageLoadingListener(){
				});
				holder.im_desc.setVisibility(View.VISIBLE);
			}else{
				holder.im_desc.setVisibility(View.GONE);
			}
			
			holder.im_desc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			
			return contextView;
		}
		
		/**
		 * Caches the three subviews of a row so a recycled row needs no further findViewById
		 * calls.
		 */
		private class ViewHolder{
			private ImageView im_desc;
			private TextView tv_title;
			private TextView tv_desc;
		}
	}
}
