/*
 * Shows a countdown screen that opens MyddActivity when it reaches zero. A background thread
 * lowers count once a second and posts message 1 to the handler, which runs on the main thread,
 * updates the label and navigates at zero. The flag isRun is shared by the thread, the handler and
 * the back button; clearing it ends the loop and blocks the navigation.
 */
package com.dalmevo.bjbus.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

public class OrderState extends Activity {
	private TextView title;
	private LinearLayout layout;
	private TextView order2_state_tv2=null;
	/**
	 * Lowered before the first message is sent, so the label reads 5, 4, … 0, about one second
	 * apart.
	 */
	int count = 6;
	volatile boolean isRun = true;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				order2_state_tv2.setText(new StringBuilder(String.valueOf(count)).toString());
				// The isRun check lets only the first zero open MyddActivity; after the back
				// button clears isRun, nothing is opened.
				if (count == 0 && isRun) {
					isRun = false;
					Intent it = new Intent(OrderState.this,MyddActivity.class);
					startActivity(it);
					finish();					
				}
				break;
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_state);
		title = (TextView) findViewById(R.id.title_text);
		order2_state_tv2 = (TextView) findViewById(R.id.order2_state_tv2);
		title.setText("支付订单");
		layout = (LinearLayout) findViewById(R.id.title_back);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing isRun makes the thread leave its loop after its current sleep and stops
				// the handler from navigating.
				isRun = false;
				finish();
			}
		});
		// Countdown: one tick per second until the handler reaches zero
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isRun) {
					count--;
					Message m = new Message();
					m.what = 1;
					handler.sendMessage(m);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
