/*
 * Shows a title and a scrollable description, taken from the map passed as the "almap" intent
 * extra, in a full-width window sized to its content. The window closes when the confirm view is
 * tapped or when the user touches outside it. onCreate sets the window flags that let outside
 * touches reach onTouchEvent, which then finishes the activity.
 */
package com.quadador.wangfei.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmevo.bjbus.R;

import java.util.HashMap;
import java.util.Map;

public class CommentActivity extends Activity {

	private Map<String, String> dMap;

	// 定义控件
	private TextView tv_title, tv_description,tv_confirm;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wheel_comment);
		/* 设置窗口宽高 */
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
		/* 允许在dialog以外的区域点击 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		/* 接收窗口外的触摸事件 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		// The extra must be a serialized map holding the "title" and "description" keys that are
		// read below.
		dMap = (HashMap<String, String>) getIntent().getSerializableExtra("almap");
		tv_title = findViewById(R.id.tv_title);
		tv_description = findViewById(R.id.tv_description);
		tv_confirm = findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentActivity.this.finish();
			}
		});
		tv_title.setText(dMap.get("title"));
		tv_description.setText(dMap.get("description"));
		// Lets the description scroll inside its view when the text is taller than the view.
		tv_description.setMovementMethod(ScrollingMovementMethod.getInstance());

	}

	/* 拦截触屏事件 */
	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// 4 is MotionEvent.ACTION_OUTSIDE, which is reported here only because
		// FLAG_WATCH_OUTSIDE_TOUCH was set. FLAG_NOT_TOUCH_MODAL lets that touch also reach the
		// window behind.
		if (4 == paramMotionEvent.getAction()) {
			/* 点击窗口外，关闭窗口 */
			finish();
			return true;
		}
		return super.onTouchEvent(paramMotionEvent);
	}

}
