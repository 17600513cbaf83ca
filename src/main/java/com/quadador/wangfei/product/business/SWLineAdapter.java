/*
 * Binds a list of string maps to rows of line_layout, filling four text views from the info,
 * sstation, estation and desc keys of the map at each position.
 */
package com.quadador.wangfei.product.business;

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

/**
 * 线路列表的公共adapter
 */

public class SWLineAdapter extends BaseAdapter {
	
	private Context context;
	private List<Map<String, String>> listmap;
	
	/**
	 * The list is kept by reference, so changes to it show once the adapter is told its data
	 * changed.
	 */
	public SWLineAdapter (List<Map<String, String>> listversion, Context context) {
		this.context = context;
		listmap=listversion;
	}

	@Override
	public int getCount() {

		return listmap.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position rather than the map, so callers must look up the row data in the
		// list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View  convertView, ViewGroup  parent) {
		ViewHolder holder;
		// Recycled rows reuse their holder. Every field is set, empty when its key is missing.
		if (convertView == null) {
			// Inflating with a null parent means the root's layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate (R.layout.line_layout,null);
			holder = new ViewHolder ();
			holder.tv_info = (TextView) convertView.findViewById (R.id.tv_info);
			holder.tv_sstation = (TextView) convertView.findViewById (R.id.tv_sstation);
			holder.tv_estation = (TextView) convertView.findViewById (R.id.tv_estation);
			holder.tv_desc = (TextView) convertView.findViewById (R.id.tv_desc);
			
			convertView.setTag (holder);
		} else {
			holder = (ViewHolder) convertView.getTag ();
		}

        // A missing key clears the text left over from the recycled row.
        holder.tv_info.setText(listmap.get(position).get("info"));
        holder.tv_sstation.setText(listmap.get(position).get("sstation"));
		holder.tv_estation.setText(listmap.get(position).get("estation"));
		holder.tv_desc.setText (listmap.get (position).get ("desc"));

		return convertView;
		
	}
	
	/**
	 * Caches a row's four text views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tv_info;
		TextView tv_sstation;
        TextView tv_estation;
        TextView tv_desc;
	}

}
