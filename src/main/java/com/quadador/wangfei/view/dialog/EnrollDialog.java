/*
 * Wraps a DialogView around the dialog_enroll layout, centred, not full width, dimming behind it
 * and cancelled by an outside touch. show and dismiss delegate to it and do nothing if it is
 * absent. No click listeners are attached here.
 */
package com.quadador.wangfei.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalmevo.bjbus.R;

public class  EnrollDialog {
	private Context mContext;
	private DialogView mDialogView;
	private ImageView share_btn;
	public EnrollDialog(Context context){
		mContext = context;
		init();
	}

	private void init(){
		
		View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_enroll, null);
		mDialogView = new DialogView(mContext,
				mView, R.style.share_dialog_animation);
		mDialogView.setGravity(Gravity.CENTER);
		mDialogView.setFullWidth(false);
		mDialogView.setCanceledOnTouchOutside(true);
		mDialogView.setDimBehind(true);
		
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
