/*
 * Shows a list of maps as rows of the openline_item layout, putting each map's "name1" and "name2"
 * values into two text views and reusing recycled rows through a holder kept on the view tag.
 */
package com.dalmevo.bjbus.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.List;
import java.util.Map;

class MyAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> listmap;
	@Override
	public int getCount() {
		return listmap.size();
	}
	public MyAdapter(List<Map<String, Object>> listmap, Context context) {
		super();
		this.context = context;
		this.listmap = listmap;
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map, so callers must index the list for data.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int index, View view,
			ViewGroup parent) {
		ViewHolder viewHolder = null;
		// No recycled row, so inflate one and cache both text views in a tag-held holder to skip
		// lookups on reuse.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.openline_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_lineto = (TextView) view.findViewById(R.id.tv_lineto);
			viewHolder.tv_linefrom = (TextView) view.findViewById(R.id.tv_linefrom);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Each map needs non-null "name1" and "name2" values since toString is called; "name1"
		// fills tv_linefrom, "name2" fills tv_lineto.
		viewHolder.tv_linefrom.setText(listmap.get(index).get("name1").toString());
		viewHolder.tv_lineto.setText(listmap.get(index).get("name2").toString());
		return view;
	}
	private class ViewHolder {
		TextView tv_lineto, tv_linefrom;
	}
}
