/*
 * Each row is bound to the "name" value of its map. The list is held by reference, so changes the
 * caller makes to it appear after notifyDataSetChanged.
 */
package com.quadador.wangfei.view.listview;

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
 * Right column of a two-level choice: the children of the selected branch, one row per "name".
 */
public class SecondListViewAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;

	public SecondListViewAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are reused through convertView. Only the text is bound, so nothing else carries
			// over between rows.
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_second_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		// A missing "name" key shows as the text "null".
		name.setText(String.valueOf(list.get(position).get("name")));
		return convertView;
	}
}
