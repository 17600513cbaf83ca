package com.dalmevo.widget.wheelview;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
    
    /**
     * @return the maximum length of text items
     */
	int getMaximumLength();

    /**
     * @return the number of items in list
     */
	int getItemsCount();

    /**
     * @param index the item index
     * @return the wheel item text or null
     */
	String getItem(int index);
}
