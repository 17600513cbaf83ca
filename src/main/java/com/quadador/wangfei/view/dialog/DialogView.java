/*
 * Holds placement options in fields until showDialog applies them to the window. Call setGravity,
 * setFullWidth and setDimBehind before showDialog for them to affect that showing.
 * setCanceledOnTouchOutside goes straight to the dialog and works at any time.
 */
package com.quadador.wangfei.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalmevo.bjbus.R;

/**
 * Shows a given view as a dialog window: where on the screen (gravity), at full width or its own,
 * with or without the dim behind, with the given window animation.
 */
public class DialogView {

	private Dialog dialog;
	private int gravity = Gravity.CENTER;
	private boolean fullWidth = false;
	private boolean dimBehind = true;

	public DialogView(Context context, View view, int animationStyle) {
		dialog = new Dialog(context, R.style.dialog_view_theme);
		dialog.setContentView(view);
		// The window animation is set only here, so this class offers no way to change it after
		// construction.
		dialog.getWindow().setWindowAnimations(animationStyle);
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setFullWidth(boolean fullWidth) {
		this.fullWidth = fullWidth;
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void setDimBehind(boolean dimBehind) {
		this.dimBehind = dimBehind;
	}

	public void showDialog() {
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		// Height is always wrap content; only the width switches between matching the screen and
		// the content's own width.
		window.setLayout(fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The flag is added or cleared on every showing, so showing again with dimBehind false
		// removes a dim left by an earlier showing.
		if (dimBehind) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		dialog.show();
	}

	public void dismissDialog() {
		// Because of the isShowing guard, a second call, or a call before showDialog, does
		// nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
