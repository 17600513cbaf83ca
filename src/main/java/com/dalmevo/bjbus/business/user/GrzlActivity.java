/*
 * Shows the static personal-info layout under a title read from the grzl string resource, using
 * theme type 1 of the shared base activity.
 */
package com.dalmevo.bjbus.business.user;

import android.os.Bundle;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.widget.BaseThemeActivity;

public class GrzlActivity extends BaseThemeActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzl);
	}
	  
	@Override
	public int setThemeType() {
		return 1;
	}

	@Override
	public String setTitle() {
		return getResources().getString(R.string.grzl);
	}
	 
}
