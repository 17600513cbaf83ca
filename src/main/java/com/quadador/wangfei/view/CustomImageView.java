package com.quadador.wangfei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView that shows a picture from a URL (through Universal Image Loader).
 */
public class CustomImageView extends ImageView {

	private String url;

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		this.url = url;
		if (url != null && url.length() > 0) {
			ImageLoader.getInstance().displayImage(url, this);
		}
	}

	public String getImageUrl() {
		return url;
	}
}
