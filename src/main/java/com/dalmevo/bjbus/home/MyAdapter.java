/*
 * Fills a list view from a list of maps, one row per map, showing each map's name1 and name2
 * values in two text views. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.dalmevo.bjbus.home;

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
 * Adapter over openline_item rows: each row shows its line's stations, name1 to name2.
 */
class MyAdapter extends BaseAdapter {

	private Context context;

	private List<Map<String, Object>> listmap;

	@Override
	public int getCount() {

		// The row count is the size of the list passed in; the list is held by reference, not
		// copied.
		return listmap.size();
	}

	public MyAdapter(List<Map<String, Object>> listmap, Context context) {

		this.context = context;
		this.listmap = listmap;

	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself rather than the row's map, so callers must index the list to
		// reach the data.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {

		ViewHolder holder = null;

		// A layout is inflated only when no recycled view is given; the holder stored as its tag
		// lets reused rows skip findViewById.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.openline_item, null);

			holder = new ViewHolder();
			holder.tv_lineto = (TextView) view.findViewById(R.id.tv_lineto);
			holder.tv_linefrom = (TextView) view.findViewById(R.id.tv_linefrom);

			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();
		}
		// Each map must hold non-null name1 and name2 values, since toString is called on both.
		holder.tv_linefrom.setText(listmap.get(index).get("name1").toString());
		holder.tv_lineto.setText(listmap.get(index).get("name2").toString());

		return view;
	}

	private class ViewHolder {
		TextView tv_lineto, tv_linefrom;

	}
}
