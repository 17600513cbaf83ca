/*
 * Displays the user registration agreement by putting the yhzcxy string resource into the tv_text
 * view of the xtsz_gywm layout, under a fixed title.
 */
package com.dalmevo.bjbus.business.entrance;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.widget.BaseThemeActivity;

/**
 * 用户注册协议页面
 *
 */
public class YhzcxyActivity extends BaseThemeActivity {
	private TextView tv_text;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xtsz_gywm);

		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_text.setText(getResources().getString(R.string.yhzcxy));
	}
	
	@Override
	public int setThemeType() {
		return 1;
	}

	@Override
	public String setTitle() {
		// The title is a literal rather than a string resource, unlike the register screens.
		return "用户注册协议";
	}

}
