/*
 * Shows a bottom popup with one wheel listing the "name" value of each map in the supplied list,
 * and hands the whole chosen map back to a caller-supplied callback. The constructor inflates the
 * layout, wires the complete and cancel buttons, registers this window as the wheel's change
 * listener and then fills the wheel. After that, each wheel change replaces mCurrentProviceName
 * with the map at the new position and copies its name into the title text. The complete button
 * sends that map to pcw and closes the window; cancel only closes it.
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
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.view.wheelview.OnWheelChangedListener;
import com.quadador.wangfei.view.wheelview.WheelView;
import com.quadador.wangfei.view.wheelview.adapters.ArrayWheelAdapter;

import java.util.List;
import java.util.Map;

public class StationPopWindow extends PopupWindow implements OnWheelChangedListener {

	/**
	 * Set through setOnCityListener; it must be set before the complete button is pressed, because
	 * the button calls it directly.
	 */
	private PopEduWindow pcw;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * 省 的WheelView控件
	 */
	private WheelView mViewProvince;
	private TextView cityr_text;

	protected String[] mProvinceDatas;
	/**
	 * Holds the entire map at the wheel's current position, not only its name; it is what the
	 * complete button passes on.
	 */
	protected Map<String, String> mCurrentProviceName;
	private List<Map<String,String>> dataMap;

	@SuppressLint("InflateParams")
	public StationPopWindow(Context context, List<Map<String, String>> dataMap) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.wheel_station, null);
		this.context = context;
		this.setContentView(view);
		this.dataMap = dataMap;
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(android.R.style.Animation_InputMethod);
		this.setFocusable(true);
		// 设置PopupWindow外部可触摸
		this.setOutsideTouchable(true);
		// A non-null background is what lets a PopupWindow react to outside touches and the back
		// key on older Android versions.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// onclick
		initPop(view);
		
		// The listener is added first and the data loaded second; both need the wheel that initPop
		// has just looked up.
		setUpListener();
		setUpData();
	}

	private void initPop(View view) {
		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		cityr_text = (TextView) view.findViewById(R.id.cityr_text);
		
		view.findViewById(R.id.cityr_complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pcw.SaveData(mCurrentProviceName);
				StationPopWindow.this.dismiss();
			}
		});

		view.findViewById(R.id.cityr_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StationPopWindow.this.dismiss();
			}
		});

	}
	// 添加change事件
	private void setUpListener() {
		mViewProvince.addChangingListener(this);
	}

	private void setUpData() {
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context,
				mProvinceDatas));
		updateCities();
	}

	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		// Wheel position i maps to dataMap entry i because initProvinceDatas builds the wheel
		// items in list order; the list must not be empty.
		mCurrentProviceName = this.dataMap.get(pCurrent);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		}
		// The title is only set here, so until the first wheel change it keeps the layout's own
		// text.
		cityr_text.setText(mCurrentProviceName.get("name"));
	}

	public void setOnCityListener(PopEduWindow pcw) {
		this.pcw = pcw;
	}

	public interface PopEduWindow {
		public void SaveData(Map<String, String> city);
	}

	/**
	 * 取出每一项的名称作为滚轮数据
	 */

	protected void initProvinceDatas() {
		List<Map<String, String>> dataList = dataMap;
		mProvinceDatas = new String[dataList.size()];
		for (int i = 0; i < dataList.size(); i++) {
			mProvinceDatas[i] = dataList.get(i).get("name");
		}
	}

}
