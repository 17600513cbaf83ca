/*
 * The constructor sets up the popup and merges the list of maps into one ordered map from hour to
 * minute strings. It fills the hour wheel from that map's keys and calls updateMinutes to fill the
 * minute wheel. Both wheels report to onChanged, which keeps mCurrentHour and mCurrentMinute
 * current, and completion only joins those two fields. The listener is read at completion time.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-wheel time picker. Each map of the list holds hour keys, each with the list of its minutes;
 * the first wheel shows the hours, the second the minutes of the chosen hour. Completing hands
 * "hour:minute" to PopCityWindow.SaveData.
 */
public class TwoTimeWindow extends PopupWindow implements OnWheelChangedListener {

	private PopCityWindow pcw;
	private Context context;
	private WheelView mViewHour;
	private WheelView mViewMinute;
	/** Hours in the order given, each with its minutes. */
	private Map<String, String[]> mMinuteDatasMap = new LinkedHashMap<String, String[]>();
	private String[] mHourDatas;
	private String mCurrentHour = "";
	private String mCurrentMinute = "";

	@SuppressLint("InflateParams")
	public TwoTimeWindow(Context context, List<Map<String, Object>> dataMap, String tips, String title) {
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_two_time, null);
		this.context = context;
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(android.R.style.Animation_InputMethod);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mViewHour = (WheelView) view.findViewById(R.id.id_province);
		mViewMinute = (WheelView) view.findViewById(R.id.id_city);
		((TextView) view.findViewById(R.id.cityr_text)).setText(title);
		TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
		tv_tips.setText(tips);
		// An empty tips string hides the tips line entirely.
		tv_tips.setVisibility("".equals(tips) ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.cityr_complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pcw != null) {
					pcw.SaveData(mCurrentHour + ":" + mCurrentMinute);
				}
				dismiss();
			}
		});
		view.findViewById(R.id.cityr_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// All maps merge into one. A key repeated in a later map replaces the earlier minutes but
		// keeps its first position, since LinkedHashMap keeps insertion order on re-insertion.
		for (Map<String, Object> hours : dataMap) {
			for (Map.Entry<String, Object> entry : hours.entrySet()) {
				// A value that is not a list gives an hour with no minutes. Each minute becomes
				// text via String.valueOf, so 5 becomes "5".
				List<Object> minutes = entry.getValue() instanceof List ? (List<Object>) entry.getValue() : new ArrayList<Object>();
				String[] names = new String[minutes.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = String.valueOf(minutes.get(i));
				}
				mMinuteDatasMap.put(entry.getKey(), names);
			}
		}
		// For example, [{"08":[0,30]},{"09":[15]}] gives the hours "08" and "09", and the minutes
		// "0" and "30" for "08".
		mHourDatas = mMinuteDatasMap.keySet().toArray(new String[0]);
		// Listeners are added before the adapters. This does no harm, because setViewAdapter
		// notifies no listener.
		mViewHour.addChangingListener(this);
		mViewMinute.addChangingListener(this);
		mViewHour.setViewAdapter(new ArrayWheelAdapter<String>(context, mHourDatas));
		updateMinutes();
	}

	private void updateMinutes() {
		// With no hours at all, the current hour is the empty string, and the map lookup below
		// finds nothing.
		mCurrentHour = mHourDatas.length == 0 ? "" : mHourDatas[mViewHour.getCurrentItem()];
		String[] minutes = mMinuteDatasMap.get(mCurrentHour);
		if (minutes == null || minutes.length == 0) {
			// A single blank item keeps index 0 valid, so an hour with no minutes completes as,
			// for example, "08:".
			minutes = new String[] { "" };
		}
		mViewMinute.setViewAdapter(new ArrayWheelAdapter<String>(context, minutes));
		// This resets to the first minute on every hour change. If the index actually changes,
		// onChanged runs for the minute wheel, and the next line sets the same value either way.
		mViewMinute.setCurrentItem(0);
		mCurrentMinute = minutes[mViewMinute.getCurrentItem()];
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewHour) {
			updateMinutes();
		} else if (wheel == mViewMinute) {
			String[] minutes = mMinuteDatasMap.get(mCurrentHour);
			// The empty case matches the blank placeholder from updateMinutes and gives an empty
			// minute.
			mCurrentMinute = minutes == null || minutes.length == 0 ? "" : minutes[newValue];
		}
	}

	public void setOnCityListener(PopCityWindow pcw) {
		this.pcw = pcw;
	}

	public interface PopCityWindow {
		public void SaveData(String city);
	}
}
