/*
 * Shows one static text page chosen by the "type" extra. "aboutus", "introduction" and
 * "regist_intro" each set a title and a body string resource; any other value leaves the layout's
 * defaults. The back button closes the screen.
 */
package com.quadador.wangfei.user.introduce;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

public class AboutUsActivity extends Activity{
	private ImageButton leftButton;
	private TextView tv_title,tv_text;
	private String type="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introduce_about);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});
		// Callers must pass extras with "type", because getExtras() returns null when the intent
		// has none.
		type = getIntent().getExtras().getString("type");
		tv_text=(TextView) findViewById(R.id.tv_text);
		if("aboutus".equals(type)){
			tv_title.setText("关于公交");
			tv_text.setText(R.string.about_bjbus);
		}else if("introduction".equals(type)){
			tv_title.setText("版本介绍");
			tv_text.setText(R.string.app_update);
		}else if("regist_intro".equals(type)){
			tv_title.setText("用户注册协议");
			tv_text.setText(R.string.user_regist_intro);
		}
	}
}
