package com.quadador.wangfei.view;

import android.content.Context;
import android.view.View;

import com.dalmevo.bjbus.R;

/**
 * This version's name for the older com.dalmevo.widget.dialog.CustomDialog: the same dialog and
 * builder, with create() for a title, a content view and two buttons (the positive
 * one on the right, the negative one on the left).
 */
public class CustomDialog extends com.dalmevo.widget.dialog.CustomDialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends com.dalmevo.widget.dialog.CustomDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		/** The date dialog's frame (title, content, two buttons) without its clear button. */
		public com.dalmevo.widget.dialog.CustomDialog create() {
			com.dalmevo.widget.dialog.CustomDialog dialog = selectDate();
			dialog.findViewById(R.id.clear).setVisibility(View.GONE);
			return dialog;
		}
	}
}
