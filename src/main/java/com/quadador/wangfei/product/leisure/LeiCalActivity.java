/*
 * Lets the user page through months and tap a travel date, and returns that date to the caller
 * only when it is listed as bookable. onCreate reads the preselected date and the bookable-date
 * text from the date and dates extras and draws the first month. init builds a new CalendarLayout
 * for the month of any date string and wires its tap listener. The cal field keeps the month the
 * arrow images page through, and checkString carries the last tapped day into each rebuilt layout.
 */
package com.quadador.wangfei.product.leisure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.view.calender.CalendarLayout;
import com.quadador.wangfei.view.calender.CalendarLayout.OnDaySelectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LeiCalActivity extends Activity {
	/** 上个月 */
	private ImageView nextView;
	/** 下个月 */
	private ImageView preView;
	/** 日历主体内容 */
	private LinearLayout calendermain;
	/** 日期时间格式化对象，格式：<b>yyyy-MM-dd</b> */
	private SimpleDateFormat simpleDateFormat;
	/** 当前时间 */
	private Date currentDate;
	/**
	 * Month the arrow images step through. onCreate sets it to today, not to the passed date, so
	 * paging always starts from the current month whatever date was preselected.
	 */
	private Calendar cal = Calendar.getInstance();
	private ImageButton leftButton;
	/** 日历主体内容填充布局 */
	private CalendarLayout ca1enderlayout;
	/**
	 * Set in onCreate so the order screen can close this calendar after an order succeeds.
	 */
	public static LeiCalActivity instance = null;
	/**
	 * intent 传递值接收标志
	 */
	private String optiondate = "";
	private String seldate = "";
	private TextView tv_month;
	private String checkdate = "";
	private TextView tv_title;
	public static String state = "";
	/**
	 * Last tapped day in year-month-day form plus a comma, handed to each new CalendarLayout; it
	 * stays empty until the first tap.
	 */
	private String checkString = "";

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leisure_calendar);
		instance = this;
		Intent in = getIntent();
		seldate = in.getExtras().getString("date");
		optiondate = in.getExtras().getString("dates");
		// With no bookable dates the placeholder text is used instead. It holds no comma, so the
		// contains test on a tapped day never matches and no date is returned.
		if (optiondate == null || "".equals(optiondate)) {
			optiondate = "不可预订";
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择出行日期");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		calendermain = (LinearLayout) findViewById(R.id.calender_main);

		currentDate = new Date();
		tv_month = (TextView) findViewById(R.id.tv_month);

		cal.setTime(currentDate);
		// The fallback uses an unpadded month and day, the same form the tap handler builds;
		// SimpleDateFormat still parses it against yyyy-MM-dd.
		if (seldate == null || "".equals(seldate)) {
			seldate = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
					+ cal.get(Calendar.DATE);
		}
		init(seldate, optiondate);
		nextView = (ImageView) findViewById(R.id.left_img);
		preView = (ImageView) findViewById(R.id.right_img);
		nextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calendar.add clamps the day to the target month's length, so day 31 moving into
				// a 30-day month becomes 30, and that day stays for later moves.
				cal.add(Calendar.MONTH, -1);
				String d = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
						+ cal.get(Calendar.DATE);
				init(d, optiondate);
			}
		});
		preView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cal.add(Calendar.MONTH, 1);
				String d = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
						+ cal.get(Calendar.DATE);
				init(d, optiondate);
			}
		});
	}


	/**
	 * 初始化日历框架并设置日期点击事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void init(String date_str, String option) {
		LayoutParams lp = new LayoutParams(MarginLayoutParams.FILL_PARENT, MarginLayoutParams.WRAP_CONTENT);
		// Each call discards the previous layout and builds a fresh one, so the container holds a
		// single month afterwards.
		calendermain.removeAllViews();
		// 实例化CalendarLayout
		ca1enderlayout = new CalendarLayout(this, option, checkString);
		ca1enderlayout.setLayoutParams(lp);

		Date date = null;
		if (date_str == null || "".equals(date_str)) {
			date = new Date();
		} else {
			try {
				date = simpleDateFormat.parse(date_str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String month = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
		tv_month.setText(month);
		ca1enderlayout.setTheDay(date);
		// 设置日历日期点击时间监听器
		ca1enderlayout.setOnDaySelectListener(new OnDaySelectListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onDaySelectListener(View v, String date_str) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = null;
				try {
					date = sdf.parse(date_str);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					checkdate = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
							+ cal.get(Calendar.DATE);
					// init runs before the test so the redrawn month receives the new checkString;
					// this replaces the layout whose listener is running. The trailing comma stops
					// month 1 day 1 from matching inside an entry for day 10 or 11.
					checkString = checkdate+",";
					init(date_str, optiondate);
					if (optiondate.contains(checkString)) {
						Intent intent = new Intent();
						intent.putExtra("date", checkdate);
						// The caller receives result code 30, with the date in unpadded form under
						// the extra date.
						LeiCalActivity.this.setResult(30, intent);
						finish();
					}

				} catch (Exception e) {

				}

			}
		});
		calendermain.addView(ca1enderlayout);
	}

}
