/*
 * Feeds a list of maps into rows built from R.layout.map_adapter, one row per entry. Each row
 * shows the entry's "site" and "jhtime" values and picks an icon from its "state" code. Row views
 * are cached in a ViewHolder stored as the row's tag, so recycled rows skip findViewById.
 */
package com.dalmevo.bjbus.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.List;
import java.util.Map;

public class Mapadapters extends BaseAdapter
{
	/**
	 * Stored by the constructor; not read anywhere in this class.
	 */
	private MarkerActivitys activity;

	private List<Map<String, Object>> list;
	private Context context = null;

	public Mapadapters(List<Map<String, Object>> list, Context context,
			MarkerActivitys activity)
	{
		this.list = list;
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}
	@Override
	public Object getItem(int position)
	{
		// Returns the entry map itself, while the item id is just the position.
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	class ViewHolder
	{
		ImageView iv_tp;
		TextView tv_endstation,tv_time;
	}

	@SuppressWarnings("null")

	@Override
	public View getView(final int index, View convertView, ViewGroup parent)
	{
		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// holder attached with setTag. Otherwise the holder is read back from the tag.
		View view = null;
		ViewHolder holder=null;
		if (convertView == null)
		{
			view = LayoutInflater.from(context).inflate(
					R.layout.map_adapter, null);
			holder = new ViewHolder();
			holder.iv_tp = (ImageView) view.findViewById(R.id.iv_tp);
			holder.tv_endstation = (TextView) view
					.findViewById(R.id.tv_endstation);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(holder);

		}
		else
		{
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		// site, jhtime and state must be non-null in every entry, because toString() is called on
		// each.
		Map<String, Object> mmpi = list.get(index);
		holder.tv_endstation.setText(mmpi.get("site").toString());
		holder.tv_time.setText(mmpi.get("jhtime").toString());
		// state "0" to "3" selects shi, shang, xia or zhong, in that order. Any other value sets
		// no image here.
		if("0".equals(mmpi.get("state").toString()))
		{
			holder.iv_tp.setImageResource(R.drawable.shi);
			
			holder.tv_time.setText(mmpi.get("jhtime").toString());
		}
		else
			if("1".equals(mmpi.get("state").toString()))
			{
				holder.iv_tp.setImageResource(R.drawable.shang);
				
				holder.tv_time.setText(mmpi.get("jhtime").toString());
			}
			else
				if("2".equals(mmpi.get("state").toString()))
				{
					holder.iv_tp.setImageResource(R.drawable.xia);
					
					holder.tv_time.setText(mmpi.get("jhtime").toString());
				}
				else
					if("3".equals(mmpi.get("state").toString()))
					{
						holder.iv_tp.setImageResource(R.drawable.zhong);
						
						holder.tv_time.setText(mmpi.get("jhtime").toString());
					}
		
		
		holder.tv_endstation.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				
			}
		});


		return view;
	}

}
