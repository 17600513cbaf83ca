package com.quadador.wangfei.view.wheelview;

/**
 * Listener for changes of the wheel's current item.
 */
public interface OnWheelChangedListener {

	/**
	 * Called when the current item of the wheel has changed.
	 *
	 * @param wheel    the wheel whose current item changed
	 * @param oldValue the old current item
	 * @param newValue the new current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
