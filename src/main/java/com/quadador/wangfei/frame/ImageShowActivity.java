/*
 * Shows a full-screen image whose address arrives in the "url" extra, handing it and the
 * TouchImageView to ImageUtils.loadImage.
 */
package com.quadador.wangfei.frame;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.utils.ImageUtils;
import com.quadador.wangfei.view.TouchImageView;

/**
 *
 * @Description:图片显示
 * @file:ImageShowActivity.java
 * @package:com.quadador.wangfei.frame
 */
public class ImageShowActivity extends Activity{
	double nLenStart=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageshower);
		TouchImageView ivImage= (TouchImageView)findViewById(R.id.bt_image);
		ImageUtils.loadImage(getIntent().getStringExtra("url"), ivImage);
	}
	/**
	 * Any touch event that reaches the activity closes it, and returning true marks the event as
	 * handled.
	 */
	public boolean onTouchEvent(MotionEvent event)   
	{
		finish();
		return true;
	}
}
