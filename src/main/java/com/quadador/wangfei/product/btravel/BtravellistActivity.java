/*
 * Loads the list of travel items with one request and shows them in a ListView. A progress dialog
 * covers the request and is dismissed in both callbacks. On success the "v_data" list feeds the
 * adapter, and tapping a row opens BtravelInfoActivity with that row's "id". Each row shows the
 * name, the price, the opening hours, an optional struck-through original price and a photo.
 */
package com.quadador.wangfei.product.btravel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BtravellistActivity extends Activity {
	private ListView listView;
	private TravellistAdapter adapter;
	/**
	 * Holds the same list the adapter displays, so the click listener can index it by the row
	 * position.
	 */
	private List<Map<String,String>> listMap;
	/**等待加载框*/
	private ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 this.setContentView(R.layout.travel_list);
		listView=(ListView)this.findViewById(R.id.lv_listview);
		this.query();
	}
	public void query(){
		Map<String,Object> postMap=new TreeMap<String,Object>();
		postMap.put 		("v_act", "v_travelbus");
		postMap.put 		("v_mid", "10001");
		String url=CommonUtil.iterserver+"?"+CommonUtil.getUrl(postMap);

		// Cancelable, so the user can dismiss it. Both callbacks also dismiss it.
		pDialog = ProgressDialog.show(this, "请稍后", "数据加载中");
		pDialog.setCancelable(true);
		HttpUtils.getClient().
				url(url).
				onExecute(new StringCallBack() {
					@Override
					public void onFailed(Throwable exception) {
						pDialog.dismiss();
						HttpUtils.showToast(BtravellistActivity.this,HttpUtils.getErrMsgStr(exception.getMessage()));
					}

					@Override
					public void onSucceed(String result) {
						pDialog.dismiss();
						Map<String,Object> resultMap = JSON.parseObject(result,new TypeReference<Map<String, Object>>(){});
						// With any other status the dialog closes but nothing is shown, and the
						// list stays empty.
						if("00".equals(resultMap.get("v_status"))){
							listMap = new ArrayList<Map<String,String>> ();
							// The ArrayList created on the line above is replaced by the response
							// list.
							listMap=(List<Map<String, String>>)resultMap.get("v_data");
							adapter = new TravellistAdapter(listMap,BtravellistActivity.this);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent=new Intent(BtravellistActivity.this,BtravelInfoActivity.class);
									// The position matches the adapter order, so it indexes the
									// same entry the row shows.
									intent.putExtra("id",listMap.get(position).get("id"));
									startActivity(intent);
								}
							});
						}
					}
				});
	}
	class TravellistAdapter extends BaseAdapter{
		private List<Map<String,String>> listmap;
		private Context context;
		@Override
		public int getCount() {
			return listmap.size();
		}
		public TravellistAdapter(List<Map<String,String>> listmap,Context context){
			this.context=context;
			this.listmap=listmap;
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map.
			return position;
		}
		private class ViewHolder{
			TextView tv_name;
			TextView tv_aprice;
			TextView tv_price;
			TextView tv_yyrq;
			ImageView iv_pic;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams") @Override
		public View getView(int position,  View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Inflates and caches the child views only for a new row; a recycled row gets its
			// holder back from the tag.
			if(convertView==null){
                holder=new ViewHolder();
                view=LayoutInflater.from(context).inflate(R.layout.travel_list_item,null);
				holder.tv_name=(TextView)view.findViewById(R.id.tv_name);
				holder.tv_price=(TextView)view.findViewById(R.id.tv_price);
				holder.tv_aprice=(TextView)view.findViewById(R.id.tv_aprice);
				holder.tv_yyrq=(TextView)view.findViewById(R.id.tv_yyrq);
				holder.iv_pic=(ImageView)view.findViewById(R.id.iv_pic);
				view.setTag(holder);
			}else {
				view=convertView;
				holder=(ViewHolder) view.getTag();
			}
			// name, price and yytime are read with toString(), so every row needs all three.
			holder.tv_name.setText(listmap.get(position).get("name").toString());
			holder.tv_price.setText("￥"+listmap.get(position).get("price").toString());
			holder.tv_yyrq.setText("营业时间："+listmap.get(position).get("yytime").toString());
			// An oprice such as "120" is shown as "￥120", struck through at size 10. A null or
			// empty oprice gives blank text instead.
			if(listmap.get(position).get("oprice")!=null&&!"".equals(listmap.get(position).get("oprice"))){
				holder.tv_aprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_aprice.setTextSize(10);
				holder.tv_aprice.setText("￥"+listmap.get(position).get("oprice"));
				holder.tv_aprice.setVisibility(View.VISIBLE);
			}else {
				// The text is cleared so that a recycled row does not show the previous row's
				// original price.
				holder.tv_aprice.setText("");
				holder.tv_aprice.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(listmap.get(position).get("photo"), holder.iv_pic, new SimpleImageLoadingListener() {});
			return view;

		}
	}
}
