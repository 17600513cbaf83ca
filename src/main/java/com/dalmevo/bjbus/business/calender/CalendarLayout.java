/*
 * Builds a one-month calendar grid for the month of the date passed to setTheDay. init fills
 * gvList with "yyyy-MM,d" cells, preceded by " , " blank cells so that day 1 lands in its weekday
 * column with Sunday first, then inflates comm_calendar into this layout and binds the grid
 * adapter. Only days listed in the option string are selectable: they are drawn white, the
 * selected day blue and all other days grey. Tapping a selectable day reports it as "yyyy-MM-dd"
 * to the OnDaySelectListener. context and positionIn are static, so every instance shares them.
 */
package com.dalmevo.bjbus.business.calender;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.view.calender.calenderGridView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarLayout extends LinearLayout{
	/**
	 * Static, so every adapter inflates with the context of the most recently constructed
	 * CalendarLayout.
	 */
	private static Context context;
	/**
	 * Written by the adapter when it draws the selected day, in unpadded form such as "2017-3-5",
	 * and kept until another selected cell is drawn.
	 */
	public static String positionIn;

	private Date theInDay;
	static long dayMillis = 24 * 60 * 60 * 1000; // 天的毫秒数

	private List<String> gvList;// 填充GridView的list

	private static String nowday = new SimpleDateFormat("yyyy-MM-dd")
			.format(new Date());
	private static SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
	private String optionDateString;
	private OnDaySelectListener callBack;

	public CalendarLayout(Context context, String option) {
		super(context);
		CalendarLayout.context = context;
		// The option text lists the selectable days as yyyy-M-d with no leading zeros, separated
		// by commas, because the adapter matches cells in that form.
		optionDateString = option;
	}

	public CalendarLayout(Context context, AttributeSet attri) {
		super(context, attri);
		CalendarLayout.context = context;
	}

	/**
	 * init runs only from here, so the grid appears only after a day is set.
	 */
	public void setTheDay(Date inDay) {
		theInDay = inDay;
		init();
	}

	public String positionIn() {
		return positionIn;
	}

	private void init() {
		gvList = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();// 获得一个日历的实例
		cal.setTime(theInDay);
		// Moving to day 1 makes DAY_OF_WEEK below give the weekday of the month's first day.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4, giving 3 blank cells.
		int tempSum = countNeedHowMuchEmpety(cal); // 计算上个月有多少天需要填充在这个月的开始显示
		int dayNumInMonth = getDayNumInMonth(cal);// 本月的天数
		// MONTH is zero-based, so October gives 9 + 1 = 10 and the text "2017-10"; March becomes
		// "2017-03".
		String YM = cal.get(Calendar.YEAR) + "-"
				+ getMonth(cal.get(Calendar.MONTH) + 1);// 2017-10
		setGvListData(tempSum, dayNumInMonth, YM);
		View view = LayoutInflater.from(context).inflate(
				R.layout.comm_calendar, CalendarLayout.this, true);
		calenderGridView gv = (calenderGridView) view
				.findViewById(R.id.gv_calendar);
		// Formatted with zero padding so it can be compared with the adapter's padded cell date.
		String selectedday = new SimpleDateFormat("yyyy-MM-dd").format(theInDay);
		calendarGridViewAdapter gridViewAdapter = new calendarGridViewAdapter(
				gvList, selectedday, optionDateString);
		gv.setAdapter(gridViewAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Blank cells " , " split into " " and " ", which the next check filters out.
				String[] date = ((String) ((Adapter) parent.getAdapter())
						.getItem(position)).split(",");
				String day = date[1];
				if (!" ".equals(day)) {
					// 只有非空，才能点击
					String[] ym = date[0].split("-");
					// Normalises the tapped cell to unpadded yyyy-M-d before matching, so cell
					// "2017-03,5" is checked as "2017-3-5,". Taps on days outside the option list
					// do nothing.
					if (!gridViewAdapter.optiondate.contains(ym[0] + "-"
							+ Integer.parseInt(ym[1]) + "-"
							+ Integer.parseInt(day) + ",")) {
						return;
					}
					// Pads the day, so a tap on the 5th of March reports "2017-03-05".
					if (Integer.parseInt(day) < 10) {
						day = "0" + date[1];
					}
					String choiceDay = date[0] + "-" + day;// 完成选择的月份,但是这里不需要判断大小，直接赋值
					if (callBack != null) {
						callBack.onDaySelectListener(view, choiceDay);
					}
				}
			}
		});
	}

	/**
	 * 填充每一天的gvtext
	 * 
	 * @param tempSum
	 *            当前月份1号需要往前补多少天
	 * @param dayNumInMonth
	 *            当前月天数
	 * @param YM
	 *            年和月，格式：yyyy-MM ，例如2012-01
	 */
	private void setGvListData(int tempSum, int dayNumInMonth, String YM) {
		// The list size is blanks plus days, for example 3 + 31 = 34 cells.
		gvList.clear();
		// 添加前面的空缺
		for (int i = 0; i < tempSum; i++) {
			gvList.add(" , ");
		}
		// 添加当前月
		for (int j = 1; j <= dayNumInMonth; j++) {
			gvList.add(YM + "," + String.valueOf(j));
		}
	}

	/**
	 * 补齐两位数
	 * 
	 * @param month
	 *            月份 1-12
	 * @return 01 -09, 10-12
	 */
	private String getMonth(int month) {
		String mon = null;
		if (month < 10) {
			mon = "0" + month;
		} else {
			mon = "" + month;
		}
		return mon;
	}

	/**
	 * 获得本月有多少天
	 */
	private int getDayNumInMonth(Calendar cal) {
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 计算空缺的天数，通过指定月份的第一天是周几的方法得到
	 */
	private int countNeedHowMuchEmpety(Calendar cal) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6
		// leading blanks.
		int firstDayInWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// 以周日为第一天
		return firstDayInWeek;
	}

	static class calendarGridViewAdapter extends BaseAdapter {
		List<String> gvList;// 填充GridView的list
		String selected;
		String optiondate;

		public calendarGridViewAdapter(List<String> gvList, String selected,
				String temp) {
			super();
			this.gvList = gvList;
			this.selected = selected;
			// Wrapping with commas makes every entry end in ",", so a contains(date + ",") check
			// needs the day's full digits before the comma.
			this.optiondate = "," + temp + ",";
		}

		@Override
		public int getCount() {
			return gvList.size();
		}

		@Override
		public String getItem(int position) {
			return gvList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GrideViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.common_calendar_gridview_item, null);
				holder = new GrideViewHolder();
				holder.tvDay = (TextView) convertView
						.findViewById(R.id.tv_calendar_day);
				convertView.setTag(holder);
			} else {
				holder = (GrideViewHolder) convertView.getTag();
			}
			String datestr = getItem(position);// format 样式 2017-10,16
			String[] s = datestr.split(",");
			// Blank cells only show a space and skip all colouring below.
			holder.tvDay.setText(s[1]);
			// 以下就是判断是否可选的日期了
			if (!s[1].equals(" ")) {
				String[] moth = s[0].split("-");
				int d = Integer.parseInt(s[1]);
				String dtemp = moth[0] + "-" + Integer.parseInt(moth[1]) + "-"
						+ d;// 格式为2017-10-16
				// Logs under the tag "wf" each time a selectable cell is bound.
				if (optiondate.contains(dtemp + ",")) {
					Log.e("wf", dtemp + ">>>>" + selected + ">>>>" + s[0]
							+ "-" + LeftPad_Tow_Zero(d));
					// The comparison uses the padded form, for example "2017-10" + "-" + "05"
					// against a selected value of "2017-10-05".
					if (!"".equals(selected)
							&& (s[0] + "-" + LeftPad_Tow_Zero(d)).equals(selected)) {
						// The selected day gets an opaque blue background with white text.
						convertView.setBackgroundColor(0xff0000ff);
						holder.tvDay.setTextColor(Color.WHITE);
						holder.tvDay.setText(s[1]);
						positionIn = dtemp;
					} else {
						convertView.setBackgroundColor(0xffffffff);
					}

				} else {
					// Days missing from the option string are drawn grey.
					convertView.setBackgroundColor(0xff888888);
				}
			}
			return convertView;
		}

		/**
		 * The "00" pattern pads to at least two digits: 5 becomes "05" and 16 stays "16".
		 */
		public String LeftPad_Tow_Zero(int str) {
			String returnStr = "";
			DecimalFormat df = new DecimalFormat("00"); // 格式化设置
			returnStr = df.format(str);
			return returnStr;
		}
	}

	static class GrideViewHolder {
		TextView tvDay;// 显示从日期
	}

	/**
	 * Receives the tapped cell view and the chosen date as "yyyy-MM-dd".
	 */
	public interface OnDaySelectListener {
		void onDaySelectListener(View view, String dateString);
	}

	/**
	 * Only one listener is kept; passing null makes taps report nothing.
	 */
	public void setOnDaySelectListener(OnDaySelectListener o) {
		callBack = o;
	}

}
