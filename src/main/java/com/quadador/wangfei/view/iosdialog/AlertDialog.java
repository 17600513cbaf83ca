/*
 * builder must run first, because it inflates the layout, keeps the views in fields and creates
 * the dialog; every setter and show would hit null fields before it. The title and message setters
 * make their views visible at once. The button setters only record that a button is wanted, and
 * show then decides the visibility of both buttons and of the line between them. Each button click
 * runs the caller's listener and then dismisses.
 */
package com.quadador.wangfei.view.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

/**
 * Alert in the iOS manner: a title, a message and one or two buttons side by side. Built with
 * builder() and the setters, then show(). A button press runs its listener and closes the alert.
 */
public class AlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private View img_line;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		// The layout is inflated with no parent, so its root's layout params are replaced further
		// down.
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		LinearLayout lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		// Every part starts hidden, so an alert shows only what a setter asked for.
		txt_title.setVisibility(View.GONE);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		txt_msg.setVisibility(View.GONE);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);
		dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(view);
		// The panel is 85% of the screen width. For example, 1080 pixels gives 918, with the int
		// cast dropping any fraction.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		lLayout_bg.setLayoutParams(new android.widget.FrameLayout.LayoutParams((int) (width * 0.85),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setVisibility(View.VISIBLE);
		txt_msg.setText(msg);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final OnClickListener listener) {
		// Only the flag is set here; the button becomes visible when show runs.
		showPosBtn = true;
		btn_pos.setText(text);
		btn_pos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismiss runs after the listener and even when the listener is null, so a press
				// always closes the alert.
				dialog.dismiss();
			}
		});
		return this;
	}

	public AlertDialog setNegativeButton(String text, final OnClickListener listener) {
		showNegBtn = true;
		btn_neg.setText(text);
		btn_neg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		// The divider appears only when both buttons do; a lone positive button shows without the
		// line.
		img_line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
