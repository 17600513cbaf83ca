/*
 * Adapter for the passenger rows of an order, built on swbc_pinfo items. Each row shows name,
 * phone, card, station, date and message, all parsed from HTML; the phone is always masked and the
 * name only when it looks like a cell number. When ishtz is set, the card field gets an edit icon
 * and tapping its container opens ECodeActivity with the order id and that passenger's id.
 */
package com.quadador.wangfei.user.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.user.ECodeActivity;
import com.quadador.wangfei.utils.NumberUtil;

import java.util.List;
import java.util.Map;

/**
 * 乘客信息适配器
 */
class Pinformation extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list_map;
	/**
	 * Kept as a field rather than a local, and reassigned on every getView call.
	 */
	private ViewHolder holder = null;
	/**
	 * Turns on the edit icon and the click handler that opens ECodeActivity for each row.
	 */
	private boolean ishtz=false;
	/**
	 * Order id passed to ECodeActivity as "id" together with the passenger's own id.
	 */
	private String oid="";

	public Pinformation(List<Map<String, Object>> list_map, Context context,String oid,boolean ishtz) {

		this.context = context;
		this.list_map = list_map;
		this.ishtz=ishtz;
		this.oid=oid;
	}

	@Override
	public int getCount() {
		return list_map.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.swbc_pinfo, null);
			holder = new ViewHolder();
			holder.et_name = (TextView) convertView.findViewById(R.id.et_name);
			holder.et_tel = (TextView) convertView.findViewById(R.id.et_tel);
			holder.et_htz = (TextView) convertView.findViewById(R.id.et_htz);
			holder.et_station = (TextView) convertView
					.findViewById(R.id.et_station);
			holder.tv_cal = (TextView) convertView.findViewById(R.id.tv_cal);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.li_edithtz = (LinearLayout) convertView.findViewById(R.id.li_edithtz);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Html.fromHtml(...).toString() strips markup first, so the cell number check and the
		// masking both see plain text.
		if (NumberUtil.checkCellPhone(Html.fromHtml(list_map.get(position).get("obname").toString()).toString())) {
			holder.et_name.setText(NumberUtil.phoneHidden(Html.fromHtml(list_map.get(position).get("obname").toString()).toString()));
		}else{
			holder.et_name.setText(Html.fromHtml(list_map.get(position).get("obname").toString()));
		}
		// The phone field is always masked, unlike the name, which is masked only when it passes
		// the cell number check.
		holder.et_tel.setText(NumberUtil.phoneHidden(Html.fromHtml(list_map.get(position).get("obtel").toString()).toString()));
		holder.et_htz.setText(Html.fromHtml(list_map.get(position).get("obcard").toString()));
		holder.et_station.setText(Html.fromHtml(list_map.get(position).get("obs").toString()));
		holder.tv_cal.setText(Html.fromHtml(list_map.get(position).get("obdate").toString()));
		holder.tv_msg.setText(Html.fromHtml(list_map.get(position).get("msg").toString()));
		
		// Without ishtz no icon or click listener is set by this method.
		if (ishtz) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.eidticon);
			holder.et_htz.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
			holder.li_edithtz.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ECodeActivity.class);
					intent.putExtra("id", oid);
					// The passenger id is read when the row is tapped, using the final position
					// captured for this getView call.
					intent.putExtra("obid", list_map.get(position).get("id").toString());

					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView et_name, et_tel,et_htz,et_station,tv_cal,tv_msg;
		LinearLayout li_edithtz;
	}

}
