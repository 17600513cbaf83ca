/*
 * Builds a month-view calendar grid for the month containing a given date and reports taps on
 * selectable days. Nothing is shown until setTheDay runs init, which fills gvList with "yyyy-MM,d"
 * entries after blank " , " placeholders for the weekdays before day 1, inflates comm_calendar and
 * attaches the adapter and click listener. The adapter colours each cell: grey when the day is
 * absent from the option list, highlighted when it is in the check list or equals the selected
 * date. The context, check list, background resource and positionIn are static, so the most
 * recently constructed instance's values govern every grid.
 */
package com.quadador.wangfei.view.calender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CalendarLayout extends LinearLayout {

	/**
	 * Static, so every instance and the adapter's getView inflate with the context of the most
	 * recently constructed CalendarLayout.
	 */
	private static Context context;
	@SuppressLint("SimpleDateFormat")
	private static String nowday = new SimpleDateFormat("yyyy-MM-dd")
			.format(new Date());
	private String optionDateString;
	/**
	 * Comma-separated days to highlight, in unpadded year-month-day form such as Y-3-5; static, so
	 * the last constructor call sets it for all grids.
	 */
	private static String checkString = "";
	/**
	 * 每天的毫秒值
	 */
	static long nd = 24 * 60 * 60 * 1000;
	/**
	 * 点中的日期
	 */

	public static String positionIn = "";
	private Date theInDay;
	private OnDaySelectListener callBack;
	/**
	 * Drawable resource for highlighted cells; 0 means a plain blue background with white text
	 * instead.
	 */
	private static int bg;
	/**
	 * 要显示的数据源
	 */
	private List<String> gvList;

	/**
	 * optionDate lists the selectable days in unpadded Y-M-D form separated by commas, and check
	 * lists the days to highlight; no grid exists until setTheDay is called.
	 */
	public CalendarLayout(Context context, String optionDate, String check) {
		super(context);
		this.context = context;
		optionDateString = optionDate;
		checkString = check;
		bg = 0;
	}

	public CalendarLayout(Context context, String optionDate, String check,
			int bgs) {
		super(context);
		this.context = context;
		optionDateString = optionDate;
		checkString = check;
		bg = bgs;
	}

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * The day of theDay becomes the adapter's selected day, and its month decides which days are
	 * listed.
	 */
	public void setTheDay(Date theDay) {
		this.theInDay = theDay;
		init();
	}

	/**
	 * Returns the last day, in unpadded Y-M-D form, that getView drew as highlighted; it stays
	 * empty until such a cell has been rendered and is shared by all instances.
	 */
	public String positionIn() {

		return positionIn;
	}

	private void init() {

		gvList = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(theInDay);
		// 设置日期为第一天
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		// The calendar was just moved to day 1, so this counts the blanks before it; a month
		// starting on Wednesday has DAY_OF_WEEK 4 and gets 3 blanks.
		int needEmpety = countNeedHowMuchEmpety(calendar);
		int dayInMonth = getDayNumInMonth(calendar);

		String year = String.valueOf(calendar.get(Calendar.YEAR));
		int month = calendar.get(Calendar.MONTH) + 1;
		String monthS = getMonth(month);

		String yearAndMonth = year + "-" + monthS;

		setGvListData(needEmpety, dayInMonth, yearAndMonth);

		View view = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns this layout itself, so the grid is looked up
		// among its new children.
		view = inflater.inflate(R.layout.comm_calendar, this, true);

		calenderGridView gv_calendar = (calenderGridView) view
				.findViewById(R.id.gv_calendar);

		// Padded yyyy-MM-dd form of theInDay; the adapter highlights the cell whose padded date
		// equals it.
		String currentTime = new SimpleDateFormat("yyyy-MM-dd")
				.format(theInDay);

		calendarGridViewAdapter adapter = new calendarGridViewAdapter(gvList,
				currentTime, optionDateString, bg);
		gv_calendar.setAdapter(adapter);

		gv_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				calendarGridViewAdapter adp = (calendarGridViewAdapter) arg0
						.getAdapter();
				String sss = adp.getItem(position);
				// A placeholder " , " splits into two single spaces, so days is " " and the tap is
				// ignored.
				String[] getday = sss.split(",");

				String days = getday[1];
				if (" ".equals(days)) {
					return;
				} else {
					String[] ym = getday[0].split("-");
					// The lookup strips zero padding: "Y-03" with day "5" becomes "Y-3-5,", and
					// the trailing comma keeps day 1 from matching inside day 11.
					if (!adp.optiondate.contains(ym[0] + "-"
							+ Integer.parseInt(ym[1]) + "-"
							+ Integer.parseInt(days) + ",")) {
						return;
					}
					// Pads the day so the listener always receives yyyy-MM-dd; "5" becomes "05".
					if (Integer.parseInt(days) < 10) {
						days = "0" + getday[1];
					}
					String selectDays = getday[0] + "-" + days;
					if (callBack != null) {
						callBack.onDaySelectListener(view, selectDays);
					}
				}
			}
		});
	}

	/**
	 * A 31-day month starting on Wednesday gives 3 placeholders plus 31 days, 34 entries in all.
	 */
	private void setGvListData(int needEmpety, int dayInMonth,
			String yearAndMonth) {
		gvList.clear();
		for (int i = 0; i < needEmpety; i++) {
			gvList.add(" , ");
		}
		for (int i = 1; i <= dayInMonth; i++) {
			gvList.add(yearAndMonth + "," + String.valueOf(i));
		}
	}

	private String getMonth(int month) {

		String monthS = null;
		if (month < 10) {
			monthS = "0" + month;
		} else {
			monthS = "" + month;
		}

		return monthS;
	}

	private int getDayNumInMonth(Calendar cal) {
		int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		return day;
	}

	private int countNeedHowMuchEmpety(Calendar cal) {
		// 这里的1‐7分别代表星期日,一,二,三,...六
		int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return day;
	}

	public void setOnDaySelectListener(OnDaySelectListener listener) {
		callBack = listener;
	}

	/**
	 * selectDay arrives as padded yyyy-MM-dd and only for days in the option list.
	 */
	public interface OnDaySelectListener {
		/**
		 * 与原生onItemClick用法相同，点击后返回该View
		 */
		public void onDaySelectListener(View v, String selectDay);
	}

	/***
	 * Adapter for gridView
	 */
	static class calendarGridViewAdapter extends BaseAdapter {
		List<String> gvList;
		String selected;
		String optiondate;
		String status;
		int bg;

		public calendarGridViewAdapter(List<String> gvList, String selected,
				String optionDate) {
			this.gvList = gvList;
			this.selected = selected;
			// The appended comma lets the last listed day match the "Y-M-D," probe like every
			// other entry.
			optiondate = "," + optionDate + ",";
			bg = 0;
		}

		public calendarGridViewAdapter(List<String> gvList, String selected,
				String optionDate, int bgs) {
			this.gvList = gvList;
			this.selected = selected;
			optiondate = "," + optionDate + ",";
			bg = bgs;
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
		public View getView(int position, View convertView, ViewGroup parent) {

			GrideViewHolder holder;
			// Recycled cells keep their holder in the view tag, which saves a findViewById on each
			// bind.
			if (convertView == null) {
				holder = new GrideViewHolder();
				convertView = View.inflate(context,
						R.layout.common_calendar_gridview_item, null);
				holder.tvDay = (TextView) convertView
						.findViewById(R.id.tv_calendar_day);
				convertView.setTag(holder);
			} else {
				holder = (GrideViewHolder) convertView.getTag();
			}
			String[] getday = getItem(position).split(",");

			holder.tvDay.setText(getday[1]);

			// Placeholder cells show a blank and get no colouring.
			if (!getday[1].equals(" ")) {
				String[] yearAndMonth = getday[0].split("-");
				int day = Integer.parseInt(getday[1]);

				String daychenk = yearAndMonth[0] + "-"
						+ (Integer.parseInt(yearAndMonth[1])) + "-" + day;
				String icheck = daychenk + ",";
				if (optiondate.contains(icheck)) {

					// With a check list present, days on it are highlighted and recorded in
					// positionIn, and otherwise only a day equal to selected is painted white;
					// without one, the day equal to selected is highlighted and the rest turn
					// white.
					if (!"".equals(checkString)) {
						if (checkString.indexOf(daychenk + ",") == -1) {
							if (!"".equals(selected)
									&& (getday[0] + "-" + LeftPad_Tow_Zero(day))
											.equals(selected)) {
								convertView.setBackgroundColor(Color.WHITE);
							}
						} else {
							if (bg == 0) {
								convertView.setBackgroundColor(Color.BLUE);
								holder.tvDay.setTextColor(Color.WHITE);
							} else {
								convertView.setBackgroundResource(bg);
							}
							holder.tvDay.setText(getday[1]);
							positionIn = daychenk;
						}
					} else {
						if ("".equals(selected)) {
							convertView.setBackgroundColor(Color.WHITE);
						} else if ((getday[0] + "-" + LeftPad_Tow_Zero(day))
								.equals(selected)) {
							if (bg == 0) {
								convertView.setBackgroundColor(Color.BLUE);
								holder.tvDay.setTextColor(Color.WHITE);
							} else {
								convertView.setBackgroundResource(bg);
							}
							holder.tvDay.setText(getday[1]);
							positionIn = daychenk;
						} else {
							convertView.setBackgroundColor(Color.WHITE);
						}
					}

				} else {// 不可选
					// Days not listed in optiondate are drawn grey and the click listener ignores
					// them.
					convertView.setBackgroundColor(Color.GRAY);
				}
			}

			return convertView;
		}

		/**
		 * DecimalFormat "00" pads to two digits: 5 gives "05", 12 stays "12".
		 */
		public String LeftPad_Tow_Zero(int day) {
			DecimalFormat df = new DecimalFormat("00");
			return df.format(day);
		}

	}

	static class GrideViewHolder {
		TextView tvDay;
	}

}
