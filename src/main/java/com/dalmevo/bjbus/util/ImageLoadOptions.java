/*
 * Builds Universal Image Loader display options: the ad3 drawable for loading, empty-URI and
 * failed images, memory and disk caching, EXIF orientation, ARGB_8888 bitmaps, a view reset before
 * loading and a 100 ms fade-in. A new object is built on each call.
 */
package com.dalmevo.bjbus.util;

import android.graphics.Bitmap;

import com.dalmevo.bjbus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/*** 缺省加载图片的背景 */
public class ImageLoadOptions {

    public static DisplayImageOptions getOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ad3)
                .showImageForEmptyUri(R.drawable.ad3)
                .showImageOnFail(R.drawable.ad3)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();
        return options;
    }
}
