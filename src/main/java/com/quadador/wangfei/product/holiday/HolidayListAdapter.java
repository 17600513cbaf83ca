/*
 * Draws one row per map in the given list: the line name, view count, price with a currency sign,
 * an optional struck-through original price, and a photo loaded by ImageLoader. Row views are
 * reused through a ViewHolder kept in each view's tag. Tapping a row's photo opens
 * HolidayInfoActivity with that row's id.
 */
package com.quadador.wangfei.product.holiday;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;

public class HolidayListAdapter extends BaseAdapter{	
	private LayoutInflater mInflater;
	private Context mContext;
	Bitmap iconBitmap;
	/**
	 * Starts at -1 and nothing in this class changes it, so no position matches the selection
	 * check in getView.
	 */
	private int selectIndex = -1;
	private List<Map<String,String>> listmap;
	public HolidayListAdapter(Context context,List<Map<String,String>> listmap){
		this.mContext = context;
		this.listmap=listmap;
		this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return listmap.size();	
	}

	/**
	 * Returns the position itself, not the row's map; callers must read the data from the list
	 * directly.
	 */
	@Override
	public Object getItem(int x) {
		return x;
	}

	@Override
	public long getItemId(int x) {
		return x;
	}	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// A row view is inflated only when the list has no view to reuse; the holder saves
		// repeated findViewById lookups on reused views.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.holiday_adapter, null);
			holder.mImage=(ImageView)convertView.findViewById(R.id.image_preview);
			holder.description=(TextView)convertView.findViewById(R.id.tv_linename);
			holder.look_num =(TextView)convertView.findViewById(R.id.tv_number);
			holder.price=(TextView)convertView.findViewById(R.id.tv_price);
			holder.aprice=(TextView)convertView.findViewById(R.id.tv_aprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		 }
		if(position==1){
			convertView.setSelected(true);
		}
		// Every row has its selected state set again here, so a reused view does not keep the
		// state of the row it showed before.
		if(position==selectIndex){
			convertView.setSelected(true);
		}else{
			convertView.setSelected(false);
		}
		
		holder.description.setText((String)listmap.get(position).get("name"));
		// The price is read as a String; a missing price is shown as "￥null".
		String price=(String)listmap.get(position).get("price");
		holder.price.setText("￥"+price);
		holder.look_num.setText(listmap.get(position).get("view"));
		// A row with a non-empty oprice shows it struck through at size 10. For example, oprice
		// "99" shows "￥99" crossed out.
		if(listmap.get(position).get("oprice")!=null&&!"".equals(listmap.get(position).get("oprice"))){
			String aprice=(String)listmap.get(position).get("oprice");
			holder.aprice.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG );
			holder.aprice.setTextSize(10);
			holder.aprice.setText("￥"+aprice);
			holder.aprice.setVisibility(View.VISIBLE);
		}else{
			holder.aprice.setText("");
			holder.aprice.setVisibility(View.VISIBLE);
		}
		// The listener is set again on every bind so it captures this call's position and opens
		// this row's product, not the one a reused view showed before.
		holder.mImage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, HolidayInfoActivity.class);
				intent.putExtra("id", listmap.get(position).get("id"));
				mContext.startActivity(intent);
			}
		});
		// The photo URL comes from the row's "photo" value and is loaded into the holder's image
		// view.
		ImageLoader.getInstance().displayImage( listmap.get(position).get("photo"), holder.mImage, new SimpleImageLoadingListener(){

		});
		return convertView;
	}
	private static class ViewHolder {		
		private TextView description;
		private TextView look_num;
		private TextView price;
		private TextView aprice;
		private ImageView mImage;
	}
	
}
