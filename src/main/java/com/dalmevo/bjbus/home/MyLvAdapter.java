/*
 * Turns a list of string maps into R.layout.search_item_new rows, each showing a route, a "bsn"
 * code in brackets and a price. Rows are recycled through a ViewHolder tag. getItem and getItemId
 * return the position, not the entry.
 */
package com.dalmevo.bjbus.home;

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


	private Context context;

	private List<Map<String, String>> listmap;

 

	@Override
	public int getCount() {

		return listmap.size();
	}

	public MyLvAdapter(List<Map<String, String>> listmap, Context context) {

		this.context = context;
		this.listmap = listmap;
	 

	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {

		ViewHolder holder = null;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.search_item_new, null);

			holder = new ViewHolder();
			holder.tv_lineto = (TextView) view.findViewById(R.id.tv_lineto);
			holder.tv_linefrom = (TextView) view.findViewById(R.id.tv_linefrom);
			holder.tv_xlh = (TextView) view.findViewById(R.id.tv_xlh);
			holder.imageViewicyd = (TextView) view
					.findViewById(R.id.imageViewicyd);
			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();

		}

		// goods_name must contain "---": "A---B" puts A in tv_linefrom and B in tv_lineto. Without
		// the separator, index 1 throws ArrayIndexOutOfBoundsException. Both halves go through
		// Html.fromHtml, so markup is rendered rather than shown as text.
		holder.tv_linefrom.setText(Html.fromHtml(listmap.get(index)
				.get("goods_name").split("---")[0]));

		holder.tv_lineto.setText(Html.fromHtml(listmap.get(index)
				.get("goods_name").split("---")[1]));

		// bsn is wrapped in parentheses, so "123" shows as "(123)".
		holder.tv_xlh
				.setText("("+Html.fromHtml(listmap.get(index).get("bsn").toString())+")");

		// The price is prefixed with the full-width yen sign; a missing "price" shows as "null".
		holder.imageViewicyd.setText("￥"
				+ (String) listmap.get(index).get("price"));

	
		return view;
	}

	private class ViewHolder {
		TextView tv_lineto, tv_linefrom, tv_xlh, imageViewicyd;

	}
}
