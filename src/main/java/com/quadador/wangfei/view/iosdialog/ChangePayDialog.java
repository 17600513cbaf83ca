/*
 * The constructor only records the current payment code. builder inflates the sheet, binds both
 * rows and creates the dialog, so setCancelable, setCanceledOnTouchOutside, show and dismiss need
 * builder first. The listener is read at click time, so setDialogClickListener may be called
 * before or after builder.
 */
package com.quadador.wangfei.view.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

/**
 * Sheet from the bottom of the screen for choosing how a ride is paid: Alipay ("alipay") or
 * WeChat ("weixin"), the current one marked. Choosing the other hands its code to the
 * OnSheetItemClickListener; each choice closes the sheet, as does cancel.
 */
public class ChangePayDialog {

	private Context context;
	private String ispay;
	private Dialog dialog;
	private OnSheetItemClickListener listener;

	public interface OnSheetItemClickListener {
		void onClick(String payid);
	}

	public ChangePayDialog(Context context, String ispay) {
		this.context = context;
		this.ispay = ispay;
	}

	public ChangePayDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_changepay, null);
		// The minimum width is the screen width, so the sheet spans the screen even when its
		// content is narrower.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		bind((TextView) view.findViewById(R.id.tv_alipay), "alipay");
		bind((TextView) view.findViewById(R.id.tv_weixin), "weixin");
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Together with the match-parent width on the next line, this pins the sheet to the bottom
		// edge across the whole width.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private void bind(TextView item, final String payid) {
		// equals is called on the literal code, so a null ispay marks neither row, and both
		// choices then reach the listener.
		boolean current = payid.equals(ispay);
		item.setSelected(current);
		item.setCompoundDrawablesWithIntrinsicBounds(0, 0, current ? R.drawable.radio_true : R.drawable.radio_false, 0);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss comes first, so every choice closes the sheet. Choosing the current
				// method reports nothing.
				dialog.dismiss();
				// For example, with ispay "alipay", tapping the Alipay row only closes the sheet,
				// while tapping WeChat passes "weixin".
				if (!payid.equals(ispay) && listener != null) {
					listener.onClick(payid);
				}
			}
		});
	}

	public ChangePayDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ChangePayDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void setDialogClickListener(OnSheetItemClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
