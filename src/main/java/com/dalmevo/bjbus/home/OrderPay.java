/*
 * Shows the order payment step under a custom title bar. The back area closes it, and tv_next
 * opens OrderState and then finishes this screen.
 */
package com.dalmevo.bjbus.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

/**
 * 订单支付
 */
public class OrderPay extends Activity {
	private LinearLayout layout;
	private TextView title;
	private TextView tv_next = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView because window features cannot be requested once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order2);

		tv_next = (TextView) findViewById(R.id.tv_next);

		title = (TextView) findViewById(R.id.title_text);
		title.setText("支付订单");
		layout = (LinearLayout) findViewById(R.id.title_back);

		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 结束当前活动
				finish();
			}
		});

		tv_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderPay.this, OrderState.class);
				startActivity(intent);
				// Finishing after starting OrderState removes the payment screen from the back
				// stack, so back from OrderState skips it.
				OrderPay.this.finish();
			}
		});

	}
}
