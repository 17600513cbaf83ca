/*
 * Shows a popup with cyclic hour (0–23) and minute (0–59) wheels. When the complete button is
 * pressed, it sends the chosen time as a zero-padded "HH:mm" string to the callback set through
 * setOnBirthdayListener, then closes. Both wheels start at 0 and are set up once in initPop, and
 * the window does not react to wheel changes.
 */
package com.quadador.wangfei.view.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.view.wheelview.OnWheelChangedListener;
import com.quadador.wangfei.view.wheelview.WheelView;
import com.quadador.wangfei.view.wheelview.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择时间的弹出框
 */
public class TimePickerPopWindow extends PopupWindow implements OnWheelChangedListener {

	private List<String> dayList = new ArrayList<>();

    private WheelView hourView;

	private WheelView minuteView;

	private PopTimePicker pdpw;

	private LayoutInflater layoutInflater;
	private Context context;

	@SuppressLint("InflateParams")
	public TimePickerPopWindow(Context context) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.wheel_time_picker, null);
		this.context = context;
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(android.R.style.Animation_InputMethod);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		initPop(view);// 初始化控件信息
	}

	/**
	 * 初始化控件信息
	 *
	 * @param view
	 */
	private void initPop(View view) {
		hourView = (WheelView) view.findViewById(R.id.hour);
		minuteView = (WheelView) view.findViewById(R.id.minute);
		view.findViewById(R.id.data_picker_complete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapters start at 0, so a wheel's position equals its value; positions 7 and
				// 5 give "07" and "05", sent as "07:05".
				String hour = String.format("%02d", hourView.getCurrentItem());
				String minute = String.format("%02d", minuteView.getCurrentItem());

				String time = hour+":"+minute;
				pdpw.SaveData(time);
				TimePickerPopWindow.this.dismiss();
			}
		});

		hourView.setViewAdapter(new NumericWheelAdapter(context, 0, 23));
		hourView.setCurrentItem(0);

		minuteView.setViewAdapter(new NumericWheelAdapter(context, 0, 59));
		minuteView.setCurrentItem(0);

		// Cyclic wheels wrap, so scrolling past minute 59 returns to 00.
		hourView.setCyclic(true);
		minuteView.setCyclic(true);
	}

	/**
	 * The callback must be set before the complete button is pressed.
	 */
	public void setOnBirthdayListener(PopTimePicker pdpw) {
		this.pdpw = pdpw;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

	}

	public interface PopTimePicker {
		public void SaveData(String time);
	}

}
