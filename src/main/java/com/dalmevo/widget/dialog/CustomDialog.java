/*
 * Builds CustomDialog instances from inflated layouts. The Builder gathers a title, message,
 * button texts, click listeners and an optional content view through chained setters. One of three
 * factory methods then inflates its layout, copies in only the non-empty values, wires the
 * listeners and returns a non-cancelable dialog that is not yet shown. Each listener receives the
 * dialog and the matching DialogInterface button constant. createB1 and createB2 also change the
 * window type when the context is not an Activity, while selectDate centers its window and fixes
 * its width.
 */
package com.dalmevo.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevo.R;

/**
 * 封装对话框
 * 
 */
public class CustomDialog extends Dialog {

	/**
	 * Uses the platform's default dialog theme; the Builder always uses the two-argument form with
	 * R.style.Dialog instead.
	 */
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Settings are plain mutable fields that each factory method reads when it is called, so one
	 * Builder can produce several dialogs, each reflecting the values set up to that call; no
	 * setter rejects null.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private String neutralButtonText;

		private View contentView;
		/**
		 * The click handlers read these fields when a button is tapped, not when the dialog is
		 * built, so a listener replaced later is the one invoked, provided a non-null listener
		 * existed at build time so that a handler was installed.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;
		DialogInterface.OnClickListener neutralButtonClickListener;

		/**
		 * The context is used for inflation and dialog creation, and its type decides whether
		 * createB1 and createB2 switch to an overlay window.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog title
		 * 
		 * @param title
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the Dialog message
		 * 
		 * @param message
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog contentView
		 * 
		 * @param v
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 */
		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			// With a null listener the factory methods install no handler on this button; a
			// non-empty text is still applied.
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 */
		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the neutral button text and it's listener
		 * 
		 * @param neutralButtonText
		 * @param listener
		 */
		public Builder setNeutralButton(String neutralButtonText, OnClickListener listener) {
			this.neutralButtonText = neutralButtonText;
			this.neutralButtonClickListener = listener;
			return this;
		}

		/**
		 * An Activity context keeps the default application window; any other context gets the
		 * overlay window type that the platform version accepts.
		 */
		private void applyWindowType(Window window) {
			if (context instanceof Activity) {
				return;
			}
			// From Android O onward, TYPE_SYSTEM_ALERT is refused for apps targeting that level,
			// so TYPE_APPLICATION_OVERLAY is used there and the older type below it.
			window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}

		/**
		 * 以下为自定义风格
		 */

		public CustomDialog selectDate() {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating with a null parent drops the root element's layout parameters from the
			// XML, which is why explicit FILL_PARENT params are supplied when the view is
			// attached.
			View layout = inflater.inflate(R.layout.custom_dailog_selectdate, null);
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			final TextView tv_title = (TextView) layout.findViewById(R.id.title);
			final Button btn_determine = (Button) layout.findViewById(R.id.determine);
			final Button btn_calcel = (Button) layout.findViewById(R.id.cancel);
			final Button btn_clear = (Button) layout.findViewById(R.id.clear);
			// A null or empty value leaves whatever text the layout file already defines; the same
			// rule applies to every text field in the three factories.
			if (title != null && !"".equals(title)) {
				tv_title.setText(title);
			}
			if (positiveButtonText != null && !"".equals(positiveButtonText)) {
				btn_determine.setText(positiveButtonText);
			}
			if (negativeButtonText != null && !"".equals(negativeButtonText)) {
				btn_calcel.setText(negativeButtonText);
			}
			// Every child of the viewlinear container is removed, so the custom view fully
			// replaces the layout's default content rather than being added beside it.
			if (contentView != null) {
				// replace the layout's content with the custom view
				((LinearLayout) layout.findViewById(R.id.viewlinear)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.viewlinear)).addView(contentView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
			// No handler dismisses the dialog, and setCancelable(false) blocks the back key, so a
			// listener that wants the dialog closed must call dismiss on the dialog it receives.
			if (positiveButtonClickListener != null) {
				btn_determine.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (negativeButtonClickListener != null) {
				btn_calcel.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}

			// The neutral listener is bound to the button with id clear and reports
			// BUTTON_NEUTRAL.
			if (neutralButtonClickListener != null) {
				btn_clear.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
					}
				});
			}
			dialog.setContentView(layout);
			Window dialogWindow = dialog.getWindow();
			LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			// The expression evaluates to 465 because the multiply and divide by 320 cancel;
			// window widths are in pixels, so the on-screen size varies with screen density.
			lp.width = ((465 * 320) / 320); // 宽度
			// The attributes are changed after setContentView and written back, because editing
			// the returned params object alone does not update the window.
			dialogWindow.setAttributes(lp);
			return dialog;
		}

		public CustomDialog createB2() {
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.custom_dailog_02, null);
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			dialog.setCancelable(false);
			// Unlike selectDate, the height wraps the content, so the dialog grows only as tall as
			// its title, message and buttons need.
			dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			// 获取窗体
			Window window = dialog.getWindow();
			// Outside an Activity the window shows above other apps, which needs the system
			// alert window permission at runtime.
			applyWindowType(window);

			// These lookups assume custom_dailog_02 defines all four ids; if one is absent,
			// findViewById returns null and the later setText or setOnClickListener throws.
			final TextView tv_title = (TextView) layout.findViewById(R.id.title);
			final TextView tv_msg = (TextView) layout.findViewById(R.id.message);
			final Button btn_determine = (Button) layout.findViewById(R.id.determine);
			final Button btn_calcel = (Button) layout.findViewById(R.id.cancel);

			// set the other's view
			if (title != null && !"".equals(title)) {
				tv_title.setText(title);
			}
			if (message != null && !"".equals(message)) {
				tv_msg.setText(message);
			}
			if (positiveButtonText != null && !"".equals(positiveButtonText)) {
				btn_determine.setText(positiveButtonText);
			}
			if (negativeButtonText != null && !"".equals(negativeButtonText)) {
				btn_calcel.setText(negativeButtonText);
			}

			if (positiveButtonClickListener != null) {
				btn_determine.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (negativeButtonClickListener != null) {
				btn_calcel.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			// creating the dialog
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Builds a single-button dialog that reads only the title, the message and the negative
		 * button settings; positive and neutral values and contentView have no effect here.
		 */
		public CustomDialog createB1() {
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.custom_dailog_01, null);
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			// 获取窗体
			Window window = dialog.getWindow();
			// Same window type choice as createB2, with the same permission requirement.
			applyWindowType(window);
			// set the title's view
			final TextView tv_title = (TextView) layout.findViewById(R.id.title);
			final TextView tv_msg = (TextView) layout.findViewById(R.id.message);
			final Button btn_calcel = (Button) layout.findViewById(R.id.cancel);
			// set the other's view
			if (title != null && !"".equals(title)) {
				tv_title.setText(title);
			}
			if (message != null && !"".equals(message)) {
				tv_msg.setText(message);
			}
			if (negativeButtonText != null && !"".equals(negativeButtonText)) {
				btn_calcel.setText(negativeButtonText);
			}
			if (negativeButtonClickListener != null) {
				btn_calcel.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			// creating the dialog
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
