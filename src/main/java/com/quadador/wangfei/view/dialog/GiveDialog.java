/*
 * Shows the dialog_enroll layout in a centred DialogView with the image loaded from the given URL.
 * Tapping the close icon dismisses it and also finishes the current LoginActivity.
 */
package com.quadador.wangfei.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.user.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class GiveDialog {
	private Context mContext;
	private DialogView mDialogView;
	private  ImageView share_btn;
	private String url;
    private ImageView image;
	public GiveDialog(Context context,String url){
		mContext = context;
		this.url=url;
		init();
	}

	private void init(){
		
		View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_enroll, null);
		share_btn = (ImageView) mView.findViewById(R.id.image_delete);
		image=(ImageView) mView.findViewById(R.id.image);
		mDialogView = new DialogView(mContext,
				mView, R.style.share_dialog_animation);
		mDialogView.setGravity(Gravity.CENTER);
		mDialogView.setFullWidth(false);
		mDialogView.setCanceledOnTouchOutside(true);
		mDialogView.setDimBehind(true);
		share_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// LoginActivity.instance must be set by the time the close icon is tapped, because
				// it is finished together with the dialog.
				LoginActivity.instance.finish();
				
			}
		});
		// An empty URL leaves the image view showing whatever the layout defines.
		if (!"".equals(url)) {
			ImageLoader.getInstance().displayImage(url, image, new SimpleImageLoadingListener() {});
			
		}
		
		
	}
	
	public void show(){
		if(mDialogView != null){
			mDialogView.showDialog();
		}
	}
	
	public void dismiss(){
		if(mDialogView != null){
			mDialogView.dismissDialog();
		}
	}
}
