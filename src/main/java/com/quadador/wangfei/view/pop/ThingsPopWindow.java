/*
 * Shows a popup half the screen tall with one wheel of plain strings and returns the chosen string
 * through a callback. The constructor inflates the layout, wires the complete and cancel buttons,
 * fills an extra text view from JSON kept in shared preferences, registers the wheel listener and
 * loads the strings. Each wheel change stores the string at the new position in
 * mCurrentProviceName, which the complete button passes to pcw before dismissing the window.
 */
package com.quadador.wangfei.view.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.view.wheelview.OnWheelChangedListener;
import com.quadador.wangfei.view.wheelview.WheelView;
import com.quadador.wangfei.view.wheelview.adapters.ArrayWheelAdapter;

import java.util.List;
import java.util.Map;

public class ThingsPopWindow extends PopupWindow implements OnWheelChangedListener {

	private PopEduWindow pcw;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * 省 的WheelView控件
	 */
	private WheelView mViewProvince;
	private TextView cityr_text;


	@SuppressLint("InflateParams")
	public ThingsPopWindow(Context context, List<String> dataMap) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.wheel_things, null);
		this.context = context;
		this.setContentView(view);
		this.dataMap = dataMap;
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // Half the display height in pixels, rounded: a 1920-pixel-tall screen gives 960.
        this.setHeight( Math.round( context.getResources().getDisplayMetrics().heightPixels * 0.50F));
		this.setAnimationStyle(android.R.style.Animation_InputMethod);
		this.setFocusable(true);
		// 设置PopupWindow外部可触摸
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// onclick
		initPop(view);
		
		setUpListener();
		setUpData();
	}

	private void initPop(View view) {
		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		
		view.findViewById(R.id.cityr_complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pcw.SaveData(mCurrentProviceName);
				ThingsPopWindow.this.dismiss();
			}
		});

		view.findViewById(R.id.cityr_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThingsPopWindow.this.dismiss();
			}
		});
		TextView tv_xlxx = (TextView) view.findViewById(R.id.tv_xlxx);
		// Mode 0 is Context.MODE_PRIVATE; an absent key yields the empty default, which skips the
		// block below.
		SharedPreferences share =  context.getSharedPreferences("local", 0);
		String localstring = share.getString("local_string", "");  // 读取本地保存的数据
		if(!"".equals(localstring)){
			Map<String, Object> map_result = JSON.parseObject(localstring,
					new TypeReference<Map<String, Object>>() {});
			// Expects the stored JSON object to hold an object under v_data with a dymanicxl
			// value; toString gives the text of whatever that value is.
			String xl = ((Map<String, Object>) map_result.get("v_data")).get("dymanicxl").toString();
			// An empty value leaves tv_xlxx with the text the layout gives it.
			if(!"".equals(xl)){
				tv_xlxx.setText(xl);
			}
		}
	}

	// 添加change事件
	private void setUpListener() {
		mViewProvince.addChangingListener(this);
	}

	private void setUpData() {
		initProvinceDatas();
		// 添加adapter
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context,
				mProvinceDatas));
		updateCities();
	}

	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		// Wheel position i matches list entry i because initProvinceDatas copies the list in
		// order; the list must not be empty.
		mCurrentProviceName = this.dataMap.get(pCurrent);
	}


	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Unlike the station window, no text view is updated here; only the stored selection
		// changes.
		if (wheel == mViewProvince) {
			updateCities();
		}
	}

	public void setOnCityListener(PopEduWindow pcw) {
		this.pcw = pcw;
	}

	public interface PopEduWindow {
		public void SaveData(String city);
	}

	/**
	 * The string at the wheel's current position; sent to pcw by the complete button.
	 */
	protected String mCurrentProviceName;
	protected String[] mProvinceDatas;
	private List<String> dataMap;

	/**
	 * 将列表数据转为滚轮数组
	 */
	protected void initProvinceDatas() {
		List<String> dataList = dataMap;
		mProvinceDatas = new String[dataList.size()];
		for (int i = 0; i < dataList.size(); i++) {
			mProvinceDatas[i] = dataList.get(i);
		}
	}

}
