/*
 * Turns a closed integer range into wheel items, working out each label from its index instead of
 * storing a list.
 */
package com.quadador.wangfei.view.wheelview.adapters;

import android.content.Context;

/**
 * Wheel adapter over the whole numbers from minValue to maxValue; item i shows minValue + i.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private Context context;
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: min 1 and max 12 give 12 items, and index 11 shows "12".
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}
}
