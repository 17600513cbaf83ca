/*
 * A calendar screen where the user picks a refund date and gets the refund amounts for it from the
 * server. onCreate reads these extras: the preselected date, a comma-separated list of allowed
 * dates, index, isonly, oid and obid. It then calls init(), which rebuilds the CalendarLayout for
 * one month. The arrow buttons move the shared cal by one month, and tapping a day updates
 * checkdate and checkString, then rebuilds. Confirm sends action v_swrprice for checkdate and
 * returns the pay, poundage, payable and rate fields with index under result code 30. Cancel
 * returns the same keys, empty.
 */
package com.quadador.wangfei.user.order.refund;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.view.calender.CalendarLayout;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 *类功能描述：此类是个日历控件
 */
public class SWRCalActivity extends Activity {
	/**
	 * Set in onCreate so other code can reach the running screen.
	 */
	public static SWRCalActivity instance = null; 
	public static String state = "";
	private CalendarLayout ca1enderlayout;
	private LinearLayout calendermain;
	private TextView tv_month;
	private ImageView nextView;//左箭头
	private ImageView preView;//右箭头
	/**
	 * Starts at today; the arrows shift it by a month, and Calendar clamps the day, so day 31
	 * moving into a 30-day month becomes day 30.
	 */
	private Calendar cal = Calendar.getInstance();
	private SimpleDateFormat simpleDateFormat;
	private Date currentDate;
	private String optiondate = "";
	private String seldate = "";
	/**
	 * The date sent as v_date; it comes from the extras at first, then from the last tapped day.
	 */
	private String checkdate = "";
	/**
	 * Suffix of optiondate that starts at the chosen date; it is handed to CalendarLayout.
	 */
	private String checkString = ""; 
	private TextView tv_title;
	private ImageButton leftButton;
	private CheckBox ck_all;
	private String index;
	private String isonly; 
	private String id="";
	private String obid="";
	private Map<String, String> rmap;
	private Button bt_confirm,bt_cancel;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.swbc_rcal);
		instance = this;
		// The launching intent must carry extras; getExtras() is dereferenced directly.
		seldate = this.getIntent().getExtras().getString("date");
		optiondate = this.getIntent().getExtras().getString("dates");
		index = this.getIntent().getExtras().getString("index");
		isonly = this.getIntent().getExtras().getString("isonly");
		id = this.getIntent().getExtras().getString("oid");
		obid = this.getIntent().getExtras().getString("obid");
		// An empty list becomes "," so the later contains and substring calls always work on a
		// non-null string.
		if (optiondate == null || "".equals(optiondate)) {
			optiondate = ",";
		} else {
			optiondate = optiondate + ",";
			// With dates "A,B,C" and date "B", optiondate becomes "A,B,C,", checkString becomes
			// "B,C," and checkdate becomes "B".
			checkString = optiondate.substring(optiondate.indexOf(seldate));
			checkdate = checkString.split(",")[0];
		}
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("选择退款日期");
		leftButton = (ImageButton) this.findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SWRCalActivity.this.finish();
			}
		});
		ck_all = (CheckBox) this.findViewById(R.id.ck_all);
		// isonly "0" shows the check-all box, which starts checked when a date was passed in.
		if ("0".equals(isonly)) {
			ck_all.setVisibility(View.VISIBLE);
			if (!"".equals(seldate)) {
				ck_all.setChecked(true);
			}
		}
		// 获取日历控件对象
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		calendermain = (LinearLayout) findViewById(R.id.calender_main);
		currentDate = new Date(); // 当期日期
		tv_month = (TextView) this.findViewById(R.id.tv_month);
		cal.setTime(currentDate);
		// When isonly is "0", the shown month always starts at today, whatever date was passed in;
		// the date is built unpadded, as year-month-day.
		if ("0".equals(isonly)) {
			seldate = cal.get(Calendar.YEAR) + "-"
					+ (cal.get(Calendar.MONTH) + 1) + "-"
					+ cal.get(Calendar.DAY_OF_MONTH);
		}
		if(seldate==null||"".equals(seldate)){
			seldate = cal.get(Calendar.YEAR) + "-"
					+ (cal.get(Calendar.MONTH) + 1) + "-"
					+ cal.get(Calendar.DAY_OF_MONTH);
		}
		init(seldate, optiondate);
		// left_img steps back a month and right_img steps forward, each rebuilding from cal.
		nextView = (ImageView) this.findViewById(R.id.left_img);
		preView = (ImageView) this.findViewById(R.id.right_img);
		// 向左点击事件监听
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cal.add(Calendar.MONTH, -1);
				String seldate = cal.get(Calendar.YEAR) + "-"
						+ (cal.get(Calendar.MONTH) + 1) + "-"
						+ cal.get(Calendar.DAY_OF_MONTH);
				// The full allowed list goes in as init's checkString parameter; the field
				// checkString keeps the current selection.
				init(seldate, optiondate);
			}
		});
		// 向右点击事件监听
		preView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cal.add(Calendar.MONTH, +1);
				String seldate = cal.get(Calendar.YEAR) + "-"
						+ (cal.get(Calendar.MONTH) + 1) + "-"
						+ cal.get(Calendar.DAY_OF_MONTH);
				init(seldate, optiondate);
			}
		});
		bt_confirm = (Button) this.findViewById(R.id.bt_confirm);
		bt_cancel = (Button) this.findViewById(R.id.bt_cancel);
		// BK确定按钮
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				query_refund();
			}
		});
		// BK取消按钮
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every branch returns an empty date and empty amounts under the same result code
				// 30, so the caller can only tell cancel from confirm by the empty fields.
				Intent intent = new Intent();
				Map<String, String> rlmap = new HashMap<String, String>();
				if ("1".equals(isonly)) {
					rlmap.put("date", "");
				} else {
					if (ck_all.isChecked()) {
						rlmap.put("date", "");
					} else {
						rlmap.put("date", "");
					}
				}
				rlmap.put("pay", "");
				rlmap.put("poundage", "");
				rlmap.put("payable", "");
				rlmap.put("rate", "");
				rlmap.put("index", index);
				intent.putExtra("rlmap", (Serializable) rlmap);
				SWRCalActivity.this.setResult(30, intent);
				SWRCalActivity.this.finish();
			}
		});
	}
	/**************************************
	 *申请退款，计算金额
	 **************************************/
	public void query_refund() {
		// 此处先得判断是否登入
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if ("".equals(v_uid) || "".equals(v_tel)) {
			return;
		}
		// 创建一个map,用来接收提交的数据
		Map<String, String> map = new TreeMap<String, String>();
		// 提交数据
		map.put("v_act", "v_swrprice");
		map.put("v_mid", "10001");
		// 需要判断用户是否存在
		map.put("v_uid", v_uid);
		map.put("v_tel", v_tel);
		map.put("v_oid", id);
		map.put("v_obid", obid);
		// Empty when no dates were passed in and no day has been tapped.
		map.put("v_date", checkdate);
		// 得到拼接后地url
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {

				Map<String, Object> rmap = JSON.parseObject(result,
						new TypeReference<Map<String, Object>>() {
						});
				if ("00".equals(rmap.get("v_status"))) {
					// v_data is cast to a string map; pay, poundage, payable and rate are read
					// from it.
					SWRCalActivity.this.rmap = (Map<String, String>) rmap
							.get("v_data");
					Intent intent = new Intent();
					Map<String, String> rlmap = new HashMap<String, String>();
					// isonly "1" returns the picked date; otherwise "0" means check-all was ticked
					// and "" means it was not.
					if ("1".equals(isonly)) {
						rlmap.put("date", checkdate);
					} else {
						if (ck_all.isChecked()) {
							rlmap.put("date", "0");
						} else {
							rlmap.put("date", "");
						}
					}
					rlmap.put("pay", SWRCalActivity.this.rmap.get("pay"));
					rlmap.put("poundage", SWRCalActivity.this.rmap.get("poundage"));
					rlmap.put("payable", SWRCalActivity.this.rmap.get("payable"));
					rlmap.put("rate", SWRCalActivity.this.rmap.get("rate"));
					rlmap.put("index", index);
					intent.putExtra("rlmap", (Serializable) rlmap);
					SWRCalActivity.this.setResult(30, intent);
					SWRCalActivity.this.finish();
				} else {
					// Any other status shows v_scontent and keeps the screen open; v_scontent must
					// be present.
					HttpUtils.showToast(SWRCalActivity.this, rmap.get("v_scontent").toString());
				}
			}

			@Override
			public void onFailed(Throwable arg0) {
				// A network failure only shows a toast; the screen stays open for another try.
				String response = arg0.getMessage();
				String errorMsg = HttpUtils.getErrMsgStr(response);
				HttpUtils.showToast(SWRCalActivity.this, errorMsg);
			}
		});

	}

	/**
	 * 根据改变的日期更新日历
	 * @param seldate 日期
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void init(String seldate,String checkString) {
		//计算日历显示大小
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each call replaces the whole calendar view, so month changes and day taps always redraw
		// from scratch.
		calendermain.removeAllViews(); // 清空原来的控件
		// Receives both the allowed-date list and the current selection suffix held in the field.
		ca1enderlayout = new CalendarLayout(this,checkString,this.checkString);
		ca1enderlayout.setLayoutParams(params);
		Date date = null;
		if(seldate!=null && !"".equals(seldate)){
			try {
				date = simpleDateFormat.parse(seldate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			// 获取当期日期
			date = new Date(); 
		}
		Calendar temp = Calendar.getInstance();
		temp.setTime(date);
		int year = temp.get(Calendar.YEAR);//获取年份
		// Calendar months count from 0, so 1 is added before showing "year年month月".
		int month = temp.get(Calendar.MONTH) + 1;//获取月份
		// 设置当前月份显示
		String strValue = year + "年" + month + "月";
		tv_month.setText(strValue);
		ca1enderlayout.setTheDay(date);
		// 日历日期选择事件监听
		ca1enderlayout.setOnDaySelectListener(new CalendarLayout.OnDaySelectListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onDaySelectListener(View view, String selDate) {
				//判断数据格式是否正确，进行格式化
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				// A parse failure throws before any field changes, and the empty catch then leaves
				// the selection and the calendar as they were.
				try {
					Date date = formatter.parse(selDate);
					Calendar temp = Calendar.getInstance();
					temp.setTime(date);
					// Reformats without zero padding, so a parsed month "03" becomes "3", matching
					// how dates are built elsewhere here.
					checkdate = temp.get(Calendar.YEAR) + "-"
							+ (temp.get(Calendar.MONTH) + 1) + "-"
							+ temp.get(Calendar.DAY_OF_MONTH);
					SWRCalActivity.this.checkString = checkdate + ",";
					// 判断选择日期是否在给定的日期目录中
					if(optiondate.contains(SWRCalActivity.this.checkString)){
						SWRCalActivity.this.checkString = optiondate.substring(optiondate.indexOf(SWRCalActivity.this.checkString));
					}
					// Redraws at the tapped day's month; cal is not moved, so the arrows keep
					// stepping from their own month.
					init(selDate,optiondate);
				} catch (Exception e) {
				}
			}
		});
		calendermain.addView(ca1enderlayout);
	}
}
