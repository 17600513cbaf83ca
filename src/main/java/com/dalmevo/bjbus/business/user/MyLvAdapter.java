/*
 * Renders each entry map as a ccr_itemxx row showing rider name, phone, card number, boarding
 * stop, travel date and the pass message. The row's six text views are looked up once and cached
 * in a ViewHolder stored as the row's tag, so recycled rows are rebound without searching the
 * layout again.
 */
package com.dalmevo.bjbus.business.user;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.List;
import java.util.Map;

class MyLvAdapter extends BaseAdapter {
	private List<Map<String, Object>> list_map;
	private Context context;
	public MyLvAdapter(List<Map<String, Object>> list_map, Context context) {
		this.context = context;
		this.list_map = list_map;
	}

	public int getCount() {
		return list_map.size();
	}

	/**
	 * Returns the position rather than the entry map, so callers must index their own list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Kept as a field, not a local: every getView call overwrites it with the holder of the row
	 * being bound.
	 */
	ViewHolder holder = null;  
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ccr_itemxx, null);
			holder = new ViewHolder();
			holder.et_cname = ((TextView) convertView
					.findViewById(R.id.et_ccrxm));
			holder.et_cphone = ((TextView) convertView
					.findViewById(R.id.et_ccrsj));
			holder.et_cno = ((TextView) convertView.findViewById(R.id.et_yktkh));
			holder.sp_scdd = ((TextView) convertView.findViewById(R.id.et_scdd));
			holder.tv_ccrq = ((TextView) convertView.findViewById(R.id.tv_ccrq));
			holder.tv_ccpz = ((TextView) convertView.findViewById(R.id.tv_ccpz));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All six keys must be present, since toString on a missing value throws; each value goes
		// through Html.fromHtml, so markup in it is rendered as styled text.
		holder.et_cname.setText(Html.fromHtml(list_map.get(position).get("obname").toString()));
		holder.et_cphone.setText(Html.fromHtml(list_map.get(position).get("obtel").toString()));
		holder.et_cno.setText(Html.fromHtml(list_map.get(position).get("obcard").toString()));
		//上车地点
		holder.sp_scdd.setText(Html.fromHtml(list_map.get(position).get("obs").toString()));
		//乘车日期
		holder.tv_ccrq.setText(Html.fromHtml(list_map.get(position).get("obdate").toString()));
		//乘车凭证
		holder.tv_ccpz.setText(Html.fromHtml(list_map.get(position).get("msg").toString()));
		return convertView;
	}

	private class ViewHolder {
		TextView et_cname;//名称
		TextView et_cphone;//电话
		TextView et_cno;//卡号
		
		TextView sp_scdd;//上车地点
		TextView tv_ccrq;//乘车日期
		TextView tv_ccpz;//乘车凭证
		
	}
}
