/*
 * Adds no behaviour of its own: each of the three constructors passes its arguments straight to
 * the base wheel, so layouts and code can use this class name.
 */
package com.dalmevo.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The older version's name for the wheel: the same wheel as
 * com.quadador.wangfei.view.wheelview.WheelView, under the package of this version's wheel
 * listeners and adapter.
 */
public class WheelView extends com.quadador.wangfei.view.wheelview.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
