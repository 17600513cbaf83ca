/*
 * Binds a list of maps to rows that show a name, a price, an optional struck-through original
 * price and a photo. getView reuses row views through a ViewHolder kept in the view's tag, loads
 * the "photo" URL with Universal Image Loader, and starts LeiInfoActivity with the row's "id" when
 * the image is tapped. The list is held as passed in, and getCount reads its size on every call.
 */
package com.quadador.wangfei.product.leisure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;

public class LeisureAdapter extends BaseAdapter  {
	
	
	private List<Map<String, String>> listmap;
	private LayoutInflater mInflater;
	private int selectIndex = -1;
	private Context mContext;
	Bitmap iconBitmap;
    
	public LeisureAdapter(Context context,List<Map<String, String>> listmap) {
		this.mContext = context;
		this.listmap = listmap;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return listmap.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int  position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means no recycled row is available: the row is inflated and its child
		// views are looked up once and cached in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.leisure_adapter, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.image_preview);
			
			holder.description = (TextView) convertView.findViewById(R.id.tv_linename);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.aprice = (TextView) convertView.findViewById(R.id.tv_aprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position == 1){
            convertView.setSelected(true);
        }
        if(position == selectIndex){
            convertView.setSelected(true);
        }else{
            convertView.setSelected(false);
        }
		
		holder.description.setText(listmap.get(position).get("name"));
		holder.price.setText("￥"+listmap.get(position).get("price"));
		
		// With price "50" and cprice "40", aprice shows a struck-through "￥50" and price shows
		// "￥40"; a null or empty cprice keeps price as "￥50" and empties aprice.
		if(listmap.get(position).get("cprice") != null && !"".equals(listmap.get(position).get("cprice"))){
			holder.aprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.aprice.setTextSize(10);
			holder.aprice.setText("￥"+listmap.get(position).get("price"));
			holder.aprice.setVisibility(View.VISIBLE);
			holder.price.setText("￥"+listmap.get(position).get("cprice"));
		}else{
			holder.aprice.setText("");
			holder.aprice.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind, so a recycled image view opens the item at its
		// current position, not the one it showed before.
		holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent=new Intent(mContext,LeiInfoActivity.class);
            	intent.putExtra("id", listmap.get(position).get("id"));
            	mContext.startActivity(intent);
            }
        });
		// The image view may be recycled; the loader receives the current row's URL on every bind.
		ImageLoader.getInstance().displayImage(listmap.get(position).get("photo"),
				holder.mImage, new SimpleImageLoadingListener() {
					
		});
		return convertView;
	}
	
	/**
	 * Holds the looked-up child views of one row so that a recycled row skips the findViewById
	 * calls.
	 */
	private static class ViewHolder { 
		private ImageView mImage;
		private TextView description;
		private TextView price;
		private TextView aprice;
	}
}
