/*
 * Each row shows the "name" value of its map, and the row's position is compared with
 * selectedPosition to pick its colours; no other state is kept. setSelectedPosition only stores
 * the index, so the caller must call notifyDataSetChanged to repaint. The default of 0 highlights
 * the first row.
 */
package com.quadador.wangfei.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.List;
import java.util.Map;

/**
 * Left column of a two-level choice: one row per branch showing its "name"; the selected branch
 * is highlighted (white on the grey column).
 */
public class FirstListViewAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private int selectedPosition = 0;

	public FirstListViewAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_first_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		// String.valueOf turns a missing "name" key into the text "null" instead of failing.
		name.setText(String.valueOf(list.get(position).get("name")));
		boolean selected = position == selectedPosition;
		// Both colours are set on every bind, because a recycled row still carries the colours of
		// the row it last showed.
		convertView.setBackgroundColor(selected ? Color.WHITE : Color.rgb(0xEE, 0xEE, 0xEE));
		name.setTextColor(selected ? Color.rgb(0xFF, 0x66, 0x00) : Color.DKGRAY);
		return convertView;
	}
}
