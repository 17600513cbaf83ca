/*
 * Shows a half-screen-high bottom sheet whose single wheel lists the given strings. As the wheel
 * moves, the sheet records the selected string and passes it to the PopEduWindow listener when
 * complete is tapped. The constructor copies the list into mProvinceDatas for the wheel adapter
 * and reads the selection once right after setup. The listener must be set through
 * setOnCityListener before complete is tapped.
 */
package com.quadador.wangfei.view.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.view.wheelview.OnWheelChangedListener;
import com.quadador.wangfei.view.wheelview.WheelView;
import com.quadador.wangfei.view.wheelview.adapters.ArrayWheelAdapter;

import java.util.List;

//数量选择窗口
public class NumPopWindow extends PopupWindow implements OnWheelChangedListener {


	private LayoutInflater layoutInflater;
	/**
	 * 当前选中的值
	 */
	protected String mCurrentProviceName;

	private WheelView mViewProvince;
	private TextView cityr_text;
	/**
	 * 所有可选项
	 */
	protected String[] mProvinceDatas;

	private PopEduWindow pcw;
	/**
	 * Source list. updateCities reads the selection from this list, not from mProvinceDatas, so
	 * its order must match the wheel positions.
	 */
	private List<String> dataMap;
	private Context context;
	
	@SuppressLint("InflateParams")
	public NumPopWindow(Context context,List<String> list) {
		super();
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menu_view = layoutInflater.inflate(R.layout.wheel_num, null);
		this.context=context;
		this.setContentView(menu_view);
		this.dataMap=list;
		this.setWidth(LayoutParams.MATCH_PARENT);
		// Sheet height is half the screen height, rounded; a 1920 px screen gives 960 px.
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;  
        int h = Math.round(screenHeight * 0.5f);  
		this.setHeight(h);
		this.setAnimationStyle(android.R.style.Animation_InputMethod);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Order matters: initPop looks up the wheel, which setUpListener and setUpData both use
		// afterwards.
		initPop(menu_view);
		setUpListener();
		setUpData();
	}
	private void initPop(View menu_view) {
		mViewProvince = (WheelView) menu_view.findViewById(R.id.id_province);
		menu_view.findViewById(R.id.cityr_complete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// Sends the value last recorded by updateCities: the item selected at setup or at
				// the wheel's latest reported change.
				pcw.SaveData(mCurrentProviceName);
				dismiss();
			}
		});
		
		menu_view.findViewById(R.id.cityr_cancel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});	
	}
	/**
	 * 初始滚动监听器
	 */
	private void setUpListener() {
		
		// The window listens to its own wheel, so every change reaches onChanged below.
		mViewProvince.addChangingListener(this);

	}

	/**
	 * 初始数据
	 */
	private void setUpData() {
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context,
				mProvinceDatas));

		
		// Records the initial selection so that confirming without scrolling still passes a value.
		updateCities();
	}

	/**
	 * 根据当前选中项，更新选中的值
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = dataMap.get(pCurrent);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only this window's wheel updates the selection; changes reported by any other wheel are
		// ignored.
		if (wheel == mViewProvince) {
			updateCities();
		}
	}

	/**
	 * 数量选择回调
	 */
	public interface PopEduWindow {
		/**
		 * 选择后执行的方法
		 * 
		 * @param res
		 */
		public void SaveData(String res);
	}

	/**
	 * Stores the callback that receives the selected string on complete; a later call replaces it.
	 */
	public void setOnCityListener(PopEduWindow pcw) {
		this.pcw = pcw;
	}

	/**
	 * 将列表数据复制为数组
	 */

	protected void initProvinceDatas() {
		
		// Copies in list order, so wheel position i shows dataMap.get(i), the same item that
		// updateCities reads back.
		mProvinceDatas = new String[dataMap.size()];
		for (int i = 0; i < dataMap.size(); i++) {
			mProvinceDatas[i] = dataMap.get(i);
		}
	}
	

}
