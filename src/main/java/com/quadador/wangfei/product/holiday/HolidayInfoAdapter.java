/*
 * Adapts a list of string maps to rows that each have a heading and an HTML body in a WebView.
 * Each row's views are cached in a ViewHolder stored as the view's tag. The layout's image view is
 * hidden on every bind.
 */
package com.quadador.wangfei.product.holiday;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.List;
import java.util.Map;

/**
 * The attribute rows under a holiday line: each map's "name" as the heading and its "info"
 * rendered as HTML, in the same row layout as BtravelInfoActivity's attribute list (whose image
 * these rows do not use).
 */
public class HolidayInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> listmap;
	private LayoutInflater mInflater;

	public HolidayInfoAdapter(Context context, List<Map<String, String>> listmap) {
		this.mContext = context;
		this.listmap = listmap;
		mInflater = LayoutInflater.from(mContext);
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
		// New rows look up their three views once; recycled rows get them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.holiday_infoadpter, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.iv_dt);
			holder.description = (WebView) convertView.findViewById(R.id.tv_info);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on each bind rather than at inflate time, so the image stays hidden whatever state a
		// recycled view carries.
		holder.mImage.setVisibility(View.GONE);
		holder.name.setText(listmap.get(position).get("name"));
		// No base URL is given, so relative links in info have nothing to resolve against; the
		// text is read as UTF-8 HTML.
		holder.description.loadDataWithBaseURL(null, listmap.get(position).get("info"), "text/html", "utf-8", null);
		return convertView;
	}

	private static class ViewHolder {
		private TextView name;
		private ImageView mImage;
		private WebView description;
	}
}
