package com.dalmevo.widget.wheelview;

/**
 * Listener for changes of the wheel's current item.
 */
public interface OnWheelChangedListener {
	
	/**
	 * Called when the current item of the wheel has changed.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param oldValue
	 *            the old value of current item
	 * @param newValue
	 *            the new value of current item
	 */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
