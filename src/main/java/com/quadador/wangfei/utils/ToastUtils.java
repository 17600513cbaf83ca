package com.quadador.wangfei.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts; the caller shows the one it gets.
 */
public class ToastUtils {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
