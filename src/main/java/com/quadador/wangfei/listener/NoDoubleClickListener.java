/*
 * Subclasses put their click action in onNoDoubleClick, and onClick calls it only when at least
 * MIN_CLICK_DELAY_TIME milliseconds of elapsed real time have passed since the last accepted
 * click.
 */
package com.quadador.wangfei.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click a second: a second tap within that time (a
 * double click) is ignored.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

	public static final int MIN_CLICK_DELAY_TIME = 1000;

	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long currentTime = SystemClock.elapsedRealtime();
		// Only accepted clicks reset the clock: with taps at 5000, 5600 and 6100 ms, the second is
		// dropped and the third passes.
		if (lastClickTime == 0 || currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}

	protected abstract void onNoDoubleClick(View v);
}
