/*
 * Turns a list of order maps into rows of the order_item layout, one row per map. Each row shows
 * the "osn", "price", "atime", "status" and "cname" values, and a ViewHolder kept in the view tag
 * avoids repeated findViewById on recycled rows.
 */
package com.quadador.wangfei.user.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.List;
import java.util.Map;

public class OrderListAdapter extends BaseAdapter{

	private Context context;
	private List<Map<String, Object>>  listmap;


	@Override
	public int getCount() {
		return listmap.size();
	}
	public OrderListAdapter(Context context,List<Map<String, Object>>  listmap) {
		this.context = context;
		this.listmap = listmap;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the row map; callers read rows from their own list, as
		// OrderListActivity does.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// saved in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_item, null);
			holder = new ViewHolder();
			holder.et_osn = (TextView) convertView.findViewById(R.id.et_osn);
			holder.et_price = (TextView) convertView.findViewById(R.id.et_price);
			holder.et_time = (TextView) convertView.findViewById(R.id.et_time);
			holder.tv_status =  (TextView) convertView.findViewById(R.id.tv_status);
			holder.et_gname =  (TextView) convertView.findViewById(R.id.et_gname);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row map must contain all five keys, since toString is called on each value.
		holder.et_osn.setText(listmap.get(position).get("osn").toString());
		holder.et_price.setText(listmap.get(position).get("price").toString());
		holder.et_time.setText(listmap.get(position).get("atime").toString());
		holder.tv_status.setText(listmap.get(position).get("status").toString());
		holder.et_gname.setText(listmap.get(position).get("cname").toString());
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView et_osn;//订单号
		TextView et_price;//订单总金额
		TextView et_time;//时间
		TextView tv_status;//状态
		/**
		 * Shows the order's "cname" value.
		 */
		TextView et_gname;
	 }
}
