/*
 * Menu screen whose four rows lead elsewhere. Two rows open AboutUsActivity with type "aboutus" or
 * "introduction", one opens OpinionActivity, and one hands the version check to
 * CommonUtil.updateVersionYesOrNot. The back button closes the screen.
 */
package com.quadador.wangfei.user.introduce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.utils.CommonUtil;

/**
 * 介绍信息
 * 
 */
public class IntroduceActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title;
	private RelativeLayout rl_aboutus,rl_checkupdate,rl_suggestions,rl_introduction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introduce_list);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The title is fixed in code rather than taken from the layout.
		tv_title.setText("关于公交");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntroduceActivity.this.finish();
			}
		});
		rl_aboutus=(RelativeLayout) findViewById(R.id.rl_aboutus);
		rl_checkupdate=(RelativeLayout) findViewById(R.id.rl_checkupdate);
		rl_suggestions=(RelativeLayout) findViewById(R.id.rl_suggestions);
		rl_introduction=(RelativeLayout) findViewById(R.id.rl_introduction);
		
		rl_aboutus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(IntroduceActivity.this,AboutUsActivity.class);
				// The type value must match one that AboutUsActivity checks; an unmatched value
				// would open a page showing only the layout defaults.
				intent.putExtra("type", "aboutus");
				startActivity(intent);
			}
		});
		rl_checkupdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This screen is passed as the context, and "2" goes through unchanged; what the
				// check shows is decided inside CommonUtil.
				CommonUtil.updateVersionYesOrNot(IntroduceActivity.this, "2");
			}
		});
		rl_suggestions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(IntroduceActivity.this,OpinionActivity.class);
				startActivity(intent);
			}
		});
		rl_introduction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reuses AboutUsActivity with a different type, so both text pages share one
				// layout.
				Intent intent = new Intent(IntroduceActivity.this,AboutUsActivity.class);
				intent.putExtra("type", "introduction");
				startActivity(intent);
			}
		});
	}
}
