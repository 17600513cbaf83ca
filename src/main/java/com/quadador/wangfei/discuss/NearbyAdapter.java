/*
 * Binds each row map to the nearby_item layout. Views are reused through a ViewHolder kept in each
 * row's tag, so findViewById runs only when a row is first inflated.
 */
package com.quadador.wangfei.discuss;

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
 * Rows of the lines near a place ("v_nearbus"), for NearbyActivity and CustomActivity: each
 * map's "name", and under it its "station" and "distance" (metres) where the row has them.
 */
public class NearbyAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> listmap;

	public NearbyAdapter(Context context, List<Map<String, Object>> listmap) {
		this.mContext = context;
		this.listmap = listmap;
	}

	@Override
	public int getCount() {
		return listmap.size();
	}

	@Override
	public Object getItem(int position) {
		return listmap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.nearby_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = listmap.get(position);
		// String.valueOf shows a missing name as "null".
		holder.tv_name.setText(String.valueOf(map.get("name")));
		// The second line joins whatever is present: station "X" with distance 350 gives
		// "X(350米)", distance alone gives "(350米)", and neither gives "".
		String desc = "";
		if (map.get("station") != null) {
			desc = map.get("station").toString();
		}
		if (map.get("distance") != null) {
			desc += "(" + map.get("distance") + "米)";
		}
		// The text is set even when empty, which clears any value left over from a recycled row.
		holder.tv_desc.setText(desc);
		return convertView;
	}

	/**
	 * Holds a row's two text views so that recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		TextView tv_name;
		TextView tv_desc;
	}
}
