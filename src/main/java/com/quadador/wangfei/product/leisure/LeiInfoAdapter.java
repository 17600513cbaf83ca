/*
 * Adapts string maps to rows with a heading, an HTML body and an optional picture, holding each
 * row's views in a ViewHolder tag. Pictures load through Universal Image Loader's shared instance,
 * which has to be initialised before displayImage is called.
 */
package com.quadador.wangfei.product.leisure;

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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;

/**
 * The information rows under a leisure line: each map's "name" as the heading, its "info"
 * rendered as HTML and, where the map has a "url", that picture (the boarding place's photo),
 * in the same row layout as BtravelInfoActivity's attribute list.
 */
public class LeiInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> listmap;
	private LayoutInflater mInflater;

	public LeiInfoAdapter(Context context, List<Map<String, String>> listmap) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			// Uses the same row layout as the holiday attribute rows.
			convertView = mInflater.inflate(R.layout.holiday_infoadpter, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.iv_dt);
			holder.description = (WebView) convertView.findViewById(R.id.tv_info);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> row = listmap.get(position);
		holder.name.setText(row.get("name"));
		holder.description.loadDataWithBaseURL(null, row.get("info"), "text/html", "utf-8", null);
		// Hidden first on every bind, so a recycled row that showed a picture doesn't keep it for
		// a row without url.
		holder.mImage.setVisibility(View.GONE);
		// The key's presence decides, not its value: a url entry that is null or empty still makes
		// the image view visible.
		if (row.containsKey("url")) {
			holder.mImage.setVisibility(View.VISIBLE);
			// The empty listener subclass adds no behaviour of its own.
			ImageLoader.getInstance().displayImage(row.get("url"), holder.mImage, new SimpleImageLoadingListener() {
			});
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView name;
		private ImageView mImage;
		private WebView description;
	}
}
