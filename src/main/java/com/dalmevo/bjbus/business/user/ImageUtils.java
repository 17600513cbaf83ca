/*
 * Fetches a picture from a path over the network and sets it on an ImageView once the download
 * callback delivers it.
 */
package com.dalmevo.bjbus.business.user;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dalmevo.bjbus.util.ImageDownloader;

public class ImageUtils {
	
	static ImageDownloader loader=null;
	
	/**
	 * 从网络加载指定的图片并设置给imageView
	 * @param picturePath
	 * @param imageView
	 */
	public static void loadImage(String picturePath, final ImageView imageView){
		// One ImageDownloader is created on first use and reused by all later calls.
		if(loader==null) loader=new ImageDownloader();
		loader.loadDrawable(picturePath, new ImageDownloader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                // A null drawable leaves the view's current image unchanged; a non-null one must
                // be a BitmapDrawable for the cast to succeed.
                if (imageDrawable != null) {
                    Bitmap bitmap=((BitmapDrawable)imageDrawable).getBitmap();
                    imageView.setImageBitmap(bitmap);
                }
            }
         });
	}
	
}
