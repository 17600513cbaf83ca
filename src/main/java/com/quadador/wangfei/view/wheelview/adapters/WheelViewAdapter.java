package com.quadador.wangfei.view.wheelview.adapters;

/**
 * What a WheelView shows: a count of items and the text of each.
 */
public interface WheelViewAdapter {

	/** @return the number of items */
	int getItemsCount();

	/** @return the text shown for the item at index */
	CharSequence getItemText(int index);
}
