/*
 * Renders each holiday-line map as a row with the line name, the price prefixed by ￥, the view
 * count, and a photo loaded asynchronously through the shared ImageLoader. Rows are recycled
 * through a ViewHolder stored in the view tag. A per-row spinner is shown while the photo loads.
 * The constructor initialises the loader and builds one DisplayImageOptions that every row uses.
 * Tapping a photo opens TravelInfoActivity with that row's id.
 */
package com.dalmevo.bjbus.business.bjtravel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;

public class BjTravelAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views so that a recycled convertView skips the findViewById lookups.
	 */
	private static class ViewHolder {
		private ImageView mImage;
		private TextView description;
		private TextView look_num;
		private TextView price;
		private ProgressBar spinner;
	}
	private Context mContext;
	private List<Map<String, String>> listmap;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	Bitmap iconBitmap;
	private ImageLoader imageLoader;
	/**
	 * Stays -1 in the shown code, so the check in getView clears the selected state on every row.
	 */
	private int selectIndex = -1;
	public  BjTravelAdapter (Context context,
			List<Map<String, String>> titles, ImageLoader imageLoader) {
		this.mContext = context;
		this.listmap = titles;
		this.imageLoader = imageLoader;
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this.mContext);
		this.imageLoader.init(config);
		// Empty or failing photo URIs show ic_launcher. resetViewBeforeLoading clears a recycled
		// row's old photo. RGB_565 uses two bytes per pixel instead of four for ARGB_8888. Each
		// image fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher) 
				.showImageOnFail(R.drawable.ic_launcher)
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))  
				.build();
		mInflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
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
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ViewHolder holder1;
		// A null convertView means a fresh row must be inflated; otherwise the holder stored in
		// its tag is reused.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mInflater.inflate (R.layout.bjtravel_adapter, null);
			holder.mImage = (ImageView) convertView.findViewById (R.id.image_preview);
			holder.description = (TextView) convertView.findViewById(R.id.tv_linename);
			holder.look_num = (TextView) convertView.findViewById(R.id.tv_number);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.spinner = (ProgressBar) convertView.findViewById(R.id.loading);
			convertView.setTag (holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position==1) {
			 convertView.setSelected(true);
		}
		if (position==selectIndex) {
			 convertView.setSelected(true);
		}else {
			convertView.setSelected(false);
		}
		// Every field is rewritten on each bind, because a recycled row still shows the previous
		// item's values.
		holder.description.setText(listmap.get(position).get("name"));
		holder.price.setText("￥"+listmap.get(position).get("price"));
		holder.look_num.setText(listmap.get(position).get("view"));
		// A new listener is set on each bind and captures this call's position, so a recycled
		// image opens the item it currently shows.
		holder.mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,TravelInfoActivity.class);
				intent.putExtra("id", listmap.get(position).get("id"));
				mContext.startActivity(intent);
			}
		});
		// The anonymous loading listener can capture only a final variable, so holder is copied
		// into one here.
		holder1= holder; 
		// The callbacks toggle this row's spinner: visible when loading starts, gone on failure or
		// on completion.
		imageLoader.displayImage(listmap.get(position).get("photo"), holder.mImage, options, new SimpleImageLoadingListener() {
							public void onLoadingStarted(String arg0,View arg1) {
								holder1.spinner.setVisibility(View.VISIBLE);
							}
							public void onLoadingFailed(String arg0,View menu,FailReason reason) {
					             holder1.spinner.setVisibility(View.GONE);
							}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder1.spinner.setVisibility(View.GONE);
							}
		});
		return convertView;
	}

}
