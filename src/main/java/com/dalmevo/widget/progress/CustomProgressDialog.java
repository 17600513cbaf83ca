/*
 * Keeps a context, a message and a numeric type code, and builds a new Dialog from them on each
 * getWindow call. One code gives a plain Dialog with the custom layout and style showing the
 * message. Another gives a spinner ProgressDialog. Both cannot be cancelled, and any other code
 * makes getWindow return null.
 */
package com.dalmevo.widget.progress;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevo.R;

public class CustomProgressDialog {
	private String message;
	private Context context;
	private int showType;
	/**
	 * 圆形ProgressDialog使用
	 * @param context
	 * @param message
	 * @param showType
	 */
	public CustomProgressDialog(Context context,String message,int showType){
		this.context = context;
		this.message = message;
		this.showType = showType;
	}
	/**
	 * 获取Dialog
	 */
	public Dialog getWindow()
	{
		Dialog dialog=null;
		
		// Codes are matched by exact value, with no default branch.
		if(showType == 20130803){
			View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_win8, null);
			final TextView tv = (TextView) view.findViewById(R.id.promptText);
			tv.setText(message);
			dialog = new Dialog(context, R.style.Dialog);
			dialog.setCancelable(false);
			// MATCH_PARENT on both axes makes the inflated layout fill the dialog's content area.
			dialog.setContentView(view, new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else if(showType == 20130804){
			ProgressDialog pro=new ProgressDialog(context);
			pro.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pro.setMessage(message);
			pro.setIndeterminate(false);
			pro.setCancelable(false);
			// Returned as the base Dialog type, so callers handle both branches the same way.
			dialog = pro;
		}
		return dialog;
	}
}
