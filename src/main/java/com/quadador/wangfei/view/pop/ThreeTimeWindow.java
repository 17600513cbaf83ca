/*
 * Shows a three-wheel cascading picker, 60% of the screen tall, built from nested lists: each
 * input map links first-level names to lists of maps that link second-level names to lists of
 * third-level strings. initProvinceDatas flattens that data into mProvinceDatas, mCitisDatasMap
 * keyed by first-level name and mDistrictDatasMap keyed by "first second". Changing the first
 * wheel reloads the second and, through it, the third, each reset to its first item; changing the
 * second reloads the third. The complete button builds a string from the current names according
 * to state and passes it to pcw, while rstatus only picks the tip and title text.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 三级滚轮选择时间的弹出窗口
 */
public class ThreeTimeWindow extends PopupWindow implements OnWheelChangedListener {

	// 省市区列表数据
	private List<Map<String, Object>> dataMap;
	/**
	 * Must be set through setOnCityListener before the complete button is pressed.
	 */
	private PopCityWindow pcw;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * 省 的WheelView控件
	 */
	private WheelView mViewProvince;
	/**
	 * 市 的WheelView控件
	 */
	private WheelView mViewCity;
	/**
	 * 标题文本
	 */
	private TextView cityr_text;

	protected String mCurrentProviceName;//当前选的省
	protected String mCurrentCityName;
	/**
	 * 区 的WheelView控件
	 */
	private WheelView mViewDistrict;
	protected String mCurrentDistrictName ="";

	/**
	 * 所有省的名称
	 */
	protected String[] mProvinceDatas;

	/**
	 * key - 省 value - 市s
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

	/**
	 * key - 省 市 values - 区s
	 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

	private TextView tv_tips;

	private String rstatus="0";//提示文字标识
	private String state="0"; //0,省选择的市 市选择的区;1,省直接选择的区

	@SuppressLint("InflateParams")
	public ThreeTimeWindow(Context context, List<Map<String, Object>> dataMap,String rstatus) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.wheel_time, null);
		this.context = context;
		this.setContentView(view);
		this.dataMap = dataMap;
		this.rstatus = rstatus;
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 60% of the display height, rounded: 1920 pixels gives 1152.
        this.setHeight( Math.round( context.getResources().getDisplayMetrics().heightPixels * 0.60F));
		this.setAnimationStyle(android.R.style.Animation_InputMethod);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// onclick
		initPop(view);
		
		setUpListener();
		setUpData();
	}

	/**
	 * @param context 上下文
	 * @param dataMap 时间数据
	 * @param rstatus  提示文字标识
	 * @param state   //0,省选择的市 市选择的区;1,省直接选择的区
	 */
	public ThreeTimeWindow(Context context, List<Map<String, Object>> dataMap,String rstatus,String state) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.wheel_time, null);
		this.context = context;
		this.state = state;
		this.setContentView(view);
		this.dataMap = dataMap;
		this.rstatus = rstatus;
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight( Math.round( context.getResources().getDisplayMetrics().heightPixels * 0.60F));
		this.setAnimationStyle(android.R.style.Animation_InputMethod);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// onclick
		initPop(view);

		setUpListener();
		setUpData();
	}

	private void initPop(View view) {
		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		cityr_text = (TextView) view.findViewById(R.id.cityr_text);
		tv_tips = (TextView) view.findViewById(R.id.tv_tips);

		// Values other than 1 to 4 leave the tip and title as the layout defines them; only 4 also
		// changes the title.
		if("1".equals(rstatus)){
			tv_tips.setText("车辆到上车地点大约需要25分钟，请您计划好您的出行时间。");
		}else if("2".equals(rstatus)){
			tv_tips.setText("您选择的时间仅为参考出发时间，系统会为您匹配临近该时间的线路，请您提前到达站点乘车");
		}else if("3".equals(rstatus)){
			tv_tips.setText("请选择您的上车时间。");
		}else if("4".equals(rstatus)){
			tv_tips.setText("您选择的时间仅为参考出发时间，系统会为您匹配临近该时间的线路，请您提前到达站点乘车");
			cityr_text.setText("返程时间");
		}

		view.findViewById(R.id.cityr_complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With first "Today", second "08" and third "30", state "0" sends "Today 08:30"
				// and state "1" sends "Today 30"; any other state sends nothing but still closes.
				if ("0".equals(state)) {
					pcw.SaveData(mCurrentProviceName + " " + mCurrentCityName + ":" + mCurrentDistrictName);
				}
				if ("1".equals(state)) {
					pcw.SaveData(mCurrentProviceName + " " + mCurrentDistrictName);
				}
				ThreeTimeWindow.this.dismiss();
			}
		});

		view.findViewById(R.id.cityr_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThreeTimeWindow.this.dismiss();
			}
		});

	}
	// 添加change事件
	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
	}



	private void setUpData() {
		// The first wheel must get its adapter before updateCities reads its current item;
		// updateCities then resets the other two wheels to their first items.
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context,
				mProvinceDatas));

		updateCities();
		updateAreas();
	}

	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// A missing list is shown as one blank item.
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(context,
				cities));
		// Resetting to 0 keeps the index valid for the new, possibly shorter list before
		// updateAreas reads it.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		// mDistrictDatasMap is keyed by "first second", so the same second-level name under two
		// first-level entries keeps its own list.
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentProviceName + " " + mCurrentCityName);
		if (areas == null) {
			areas = new String[] { "" };
		}

		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(context,
				areas));
		// Reset for the same reason as the second wheel, then updateDistrict reads the name at
		// that position.
		mViewDistrict.setCurrentItem(0);
		updateDistrict();
	}


	private void updateDistrict() {
		int pCurrent = mViewDistrict.getCurrentItem();
		// Reads the position the district wheel was just reset to, which is 0 after updateAreas.
		mCurrentDistrictName = mDistrictDatasMap.get(mCurrentProviceName + " " + mCurrentCityName)[pCurrent];
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only the wheel whose position changed triggers a reload; lower wheels are reset inside
		// the update methods.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		}
		else if (wheel == mViewDistrict) {
			// newValue is the district wheel's new position, indexing the third-level array of the
			// current first and second names.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentProviceName + " " + mCurrentCityName)[newValue];
		}
	}

	public void setOnCityListener(PopCityWindow pcw) {
		this.pcw = pcw;
	}

	/**
	 * 返回数据
	 */
	public interface PopCityWindow {
		public void SaveData(String addressDetail);
	}

	/**
	 * 将嵌套的列表数据整理为省、市、区三级数组
	 */

	protected void initProvinceDatas()
	{

		List<Map<String, Object>> dataList = this.dataMap;
		// First pass: rebuilds the input as maps with a "name" key and a "citys" list, whose maps
		// hold "name" and a "district" list of single-name maps. The order follows each input
		// map's key iteration order.
		List<Map<String, Object>> ProvinceList = new ArrayList<Map<String, Object>>();

		for(Map<String, Object> pRes :dataList){
			for(String key : pRes.keySet()){
				Map<String, Object> pProvinceMap = new HashMap<String, Object>();
				// The casts assume each value is a list of maps of string lists; other shapes
				// throw ClassCastException here or below.
				List<Map<String, Object>> cityListByP = (List<Map<String, Object>>)pRes.get(key);
				pProvinceMap.put("name",key);
				List<Map<String, Object>> cityList_ = new ArrayList<Map<String, Object>>();

				for(Map<String, Object> c_res : cityListByP ){
					for(String c_key : c_res.keySet()){
						Map<String, Object> pCityMap = new HashMap<String, Object>();
						List<String> ccitysL =(List<String>) c_res.get(c_key);
						pCityMap.put("name",c_key);
						List<Map<String, Object>> qCity_ = new ArrayList<Map<String, Object>>();

						for(int i=0;i<ccitysL.size();i++){
							Map<String, Object> pM = new HashMap<String, Object>() ;
							pM.put("name", ccitysL.get(i));
							qCity_.add(pM);
						}
						pCityMap.put("district",qCity_);
						cityList_.add(pCityMap);
					}
				}
				pProvinceMap.put("citys",  cityList_);
				ProvinceList.add(pProvinceMap);
			}
		}


		// 初始化默认选中的省、市、区
		if (!ProvinceList.isEmpty()) {
			this.mCurrentProviceName = ProvinceList.get(0).get("name").toString();
			List<HashMap<String, Object>> cityList = (List<HashMap<String, Object>>) ProvinceList.get(0).get("citys");
			if (cityList != null && !cityList.isEmpty()) {
				this.mCurrentCityName = cityList.get(0).get("name").toString();
				List<HashMap<String, Object>> districtDatas = (List<HashMap<String, Object>>) cityList.get(0).get("district");
				this.mCurrentDistrictName = districtDatas.get(0).get("name").toString();
			}
		}
		// Second pass: flattens the rebuilt lists into the wheel arrays. Example: input [{"Today":
		// [{"08": ["00","30"]}]}] gives mProvinceDatas ["Today"], mCitisDatasMap {"Today": ["08"]}
		// and mDistrictDatasMap {"Today 08": ["00","30"]}.
		mProvinceDatas = new String[ProvinceList.size()];
		for (int i = 0; i < ProvinceList.size(); i++) {
			// 遍历所有省的数据
			mProvinceDatas[i] = ProvinceList.get(i).get("name").toString();
			List<HashMap<String, Object>> cityList = (List<HashMap<String, Object>>) ProvinceList
					.get(i).get("citys");
			String[] cityNames = new String[cityList.size()];
			for (int j = 0; j < cityList.size(); j++) {
				// 遍历省下面的所有市的数据
				cityNames[j] = cityList.get(j).get("name").toString();
				List<HashMap<String, Object>> districtList = (List<HashMap<String, Object>>) cityList
						.get(j).get("district");
				String[] distrinctNameArray = new String[districtList.size()];
				for (int k = 0; k < districtList.size(); k++) {
					// 遍历市下面所有区/县的数据
					HashMap<String, Object> districtModel = new HashMap<String, Object>();
					districtModel.put("name", districtList.get(k).get("name").toString());
					distrinctNameArray[k] = districtModel.get("name").toString();
				}
				// 市-区/县的数据，保存到mDistrictDatasMap
				mDistrictDatasMap.put(mProvinceDatas[i] + " " + cityNames[j], distrinctNameArray);
			}
			// 省-市的数据，保存到mCitisDatasMap
			mCitisDatasMap.put(ProvinceList.get(i).get("name").toString(), cityNames);
		}
	}
	
}
