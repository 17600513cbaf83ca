/*
 * Lists tour lines: each row shows a photo, the line name and a price prefixed with the yuan sign,
 * read from maps with the keys "photo", "name", "price" and "id". The constructor initialises the
 * passed ImageLoader and builds one DisplayImageOptions used for every row. getView binds the
 * texts, a photo click that opens TourInfoActivity with the row's id, and an asynchronous image
 * load whose listener shows the row's spinner while loading and hides it when loading ends.
 */
package com.dalmevo.bjbus.business.tour;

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

public class TourAdapter extends BaseAdapter {
    private Context mContext;
	Bitmap iconBitmap;
    private List<Map<String,String>> listmap;
    private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public TourAdapter(Context context, List<Map<String,String>> titles,ImageLoader imageLoader) {
        mContext = context;
        listmap = titles;
		this.imageLoader = imageLoader;  
		
		// The loader is initialised here so that displayImage in getView has a configuration to
		// work with.
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));  
        // Empty URIs and failed loads show the launcher icon; resetting before loading keeps a
        // recycled row from showing the previous photo; RGB_565 uses 2 bytes per pixel instead of
        // 4; the photo fades in over 300 ms.
        options = new DisplayImageOptions.Builder()
		  .showImageForEmptyUri(R.drawable.ic_launcher)
		  .showImageOnFail(R.drawable.ic_launcher)
		  .resetViewBeforeLoading(true)
		  .cacheOnDisc(true)
		  .imageScaleType(ImageScaleType.EXACTLY)
		  .bitmapConfig(Bitmap.Config.RGB_565)
		  .considerExifParams(true)
		  .displayer(new FadeInBitmapDisplayer(300))
		  .build();
        // Kept from construction so getView can inflate rows without looking the service up each
        // time.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return listmap.size();
    }

   /**
    * Returns the position itself, not the row map; row data has to be read from listmap.
    */
   public Object getItem(int position) {
         return position;
   }

    public long getItemId(int position) {
             return position;
    }
  
  private int selectIndex = -1;
  
    private LayoutInflater mInflater;
    public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // convertView is null only for a new row; a recycled row reuses the holder stored in
            // its tag.
            if (convertView == null  ) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.toursadapter,null);
                holder.mImage = (ImageView) convertView.findViewById(R.id.image_preview);
                holder.description = (TextView) convertView.findViewById(R.id.tv_linename);
                holder.price = (TextView)convertView.findViewById(R.id.tv_price);
                holder.spinner = (ProgressBar)convertView.findViewById(R.id.loading);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //初始化状态
            if(position==1){
            	convertView.setSelected(true);
            }
              
            if(position == selectIndex)
            	convertView.setSelected(true);
            else
            	convertView.setSelected(false);
            // A missing "price" prints as "￥null", because concatenating a null value gives that
            // text.
            holder.description.setText(listmap.get(position).get("name"));
            holder.price.setText("￥"+listmap.get(position).get("price"));
            // The listener is replaced on every bind, and the final position makes a click open
            // the record the row shows now.
            holder.mImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,TourInfoActivity.class);
					intent.putExtra("id", listmap.get(position).get("id"));
					mContext.startActivity(intent);
				}
			});
            // The callbacks capture this holder, so they always toggle the spinner that sits in
            // the same row as the ImageView being loaded.
            imageLoader.displayImage(listmap.get(position).get("photo"), holder.mImage,options, new SimpleImageLoadingListener() {  
                @Override  
                public void onLoadingStarted(String imageUri, View view) {  
                    holder.spinner.setVisibility(View.VISIBLE);  
                }
                @Override  
                public void onLoadingFailed(String imageUri, View view,  
                        FailReason failReason) {  
                    switch (failReason.getType()) {  
                        case IO_ERROR:  
                            break;  
                        default:  
                            break;  
                    }  
                    // Every failure reason ends the same way: the spinner hides and the fail image
                    // from options stays shown.
                    holder.spinner.setVisibility(View.GONE);  
                }  
            
                @Override   
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
                    // On success the spinner hides after the photo is handed to the fade-in
                    // displayer.
                    holder.spinner.setVisibility(View.GONE);
                }  
            });  
    		return convertView;
    }
    
    
    private static class ViewHolder {  
    	private ImageView mImage;
        private TextView description;
        private TextView price;
        private ProgressBar spinner;
    }
}
