/*
 * Runs a booking screen where the user picks a travel day on a calendar, sets a passenger count
 * and a payment method, then places an order. The intent's map supplies the bookable days, the
 * seat limit, the unit price and the bid. init rebuilds the calendar from the shared cal and
 * optiondate, and a tap on a day records checkdate. The order button checks login, the chosen day
 * and the payment choice, sends a GET request, and passes the returned order fields to the Alipay
 * or WeChat pay activity.
 */
package com.dalmevo.bjbus.business.bjtravel;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.alipay.AliPayActivity;
import com.dalmevo.bjbus.business.calender.CalendarLayout;
import com.dalmevo.bjbus.business.entrance.LoginActivity;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.dalmevo.bjbus.wxpay.PayActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class TravelIOrderActivity extends BaseThemeActivity {

	/**
	 * Comma-separated list of bookable days from the intent's "date" entry; each day is matched by
	 * checking for the day string plus a trailing comma.
	 */
	private String optiondate = "";
	/**
	 * Passenger count shown in tv_rs; the +/- handlers keep it between 1 and cheknum.
	 */
	private int peoplenum = 1;
	/**
	 * Day chosen on the calendar, as year-month-day without zero padding; empty until a day is
	 * tapped or an order is attempted.
	 */
	private String checkdate = "";
	/**
	 * Stays 0 until a radio button is checked; it becomes 9 for wxzf and 1 for zfb, and any value
	 * below 1 blocks the order.
	 */
	private int payId = 0;
	private double price;
	
	private ProgressDialog pDialog;
	private Map<String, Object> mapxx;
	private TextView tv_month,tv_dj,tv_zj,xlbz;
	private Button jia, jian, order;
	/**
	 * Upper limit for peoplenum, read from the intent's "num" entry.
	 */
	private int cheknum;
	private TextView tv_rs;
	// 用于绘制每一天的日期
	LinearLayout calendermain;
	CalendarLayout ca1enderlayout; // 日历布局
	SimpleDateFormat simpleDateFormat;
	private Date currentDate;//当前日期
	//得到日期对象
	private Calendar cal = Calendar.getInstance();
	//下一月
	ImageView preView;
	//上一月
	ImageView nextView;
	//支付的选中按钮
	RadioGroup rgroup;
	private String bid="";
	/**
	 * The first entry of optiondate sets the month the calendar opens on. If the intent map is
	 * missing or a value fails to parse, the catch falls back to today, with a limit of 5 and a
	 * price of 30.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traveliorder);
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		tv_dj = (TextView) findViewById(R.id.tv_dj);	
		tv_zj = (TextView) findViewById(R.id.tv_zj);
		tv_month = (TextView) findViewById(R.id.tv_month);
		try {
			@SuppressWarnings("unchecked")
			Map<String, String> mapIntent = (Map<String, String>) this.getIntent().getSerializableExtra("map");
			this.optiondate = mapIntent.get("date");
			this.cheknum = Integer.parseInt(mapIntent.get("num"));
			// Parsed as a float and then widened to double, so the price keeps only float
			// precision.
			this.price = Float.parseFloat(mapIntent.get("price"));
			this.bid = mapIntent.get("bid");
			String[] tmp=this.optiondate.split(",");
			if(!"".equals(this.optiondate) && tmp!=null && tmp.length>=1){
				
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				
				currentDate=format.parse(tmp[0]);
			}
			else{
				Date myDate = new Date();
				currentDate=myDate;
			}
		} catch (Exception e) {
			Date myDate = new Date();
			Calendar calCalendar = Calendar.getInstance();
			calCalendar.setTime(myDate);
			String nowdate = calCalendar.get(Calendar.YEAR) + "-"
					+ (calCalendar.get(Calendar.MONTH) + 1) + "-"
					+ calCalendar.get(Calendar.DAY_OF_MONTH);
			this.optiondate = nowdate + ",";
			this.currentDate=myDate;
			this.cheknum = 5;
			this.price = 30;
		}

		// two_zero uses "#.00", so for price 30 and 3 people the total is "90.00", and 0.5 would
		// show as ".50" with no leading zero.
		tv_dj.setText("单价：￥" + two_zero(this.price * 1));
		tv_zj.setText("总价：￥" + two_zero(this.price * this.peoplenum));
		xlbz = (TextView)findViewById(R.id.tv_xlbz);
		String bz = Utils.getSharedPreferences(context).getString("jjrdgbz", "");
		xlbz.setText(bz);
		// 获取加按钮
		jia = (Button) findViewById(R.id.bt_jia);

		jian = (Button) findViewById(R.id.bt_jian);
		//预订按钮
		order = (Button) findViewById(R.id.bt_order);
		 rgroup = (RadioGroup) findViewById(R.id.rg_dd_zffs);
		tv_rs = (TextView) findViewById(R.id.tv_rs);
		
		// A limit of 1 means the count can never change, so both buttons start grey.
		if (this.cheknum == 1) {
			jia.setBackgroundResource(R.drawable.jiagrey);
			jian.setBackgroundResource(R.drawable.jiagrey);
		}

		calendermain = (LinearLayout) findViewById(R.id.calender_main);
		//下一月按钮
		preView = (ImageView) findViewById(R.id.right_img);
		//上一月按钮
		nextView = (ImageView) findViewById(R.id.left_img);
		
				//设置Calendar对象的日期
		cal.setTime(currentDate);
		String seldate = cal.get(Calendar.YEAR) + "-"
      			+ (cal.get(Calendar.MONTH) + 1) + "-"
      			+ cal.get(Calendar.DAY_OF_MONTH);
		// Draws the first month; the shared cal is then moved by the arrow handlers, not by day
		// taps.
		this.init(seldate,this.optiondate);
		//上一月按钮点击
		nextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calendar.add clamps the day: moving back from day 31 into a 30-day month gives
				// day 30, so the string always parses.
				cal.add(Calendar.MONTH, -1);
        		String seldate = cal.get(Calendar.YEAR) + "-"
          			+ (cal.get(Calendar.MONTH) + 1) + "-"
          			+ cal.get(Calendar.DAY_OF_MONTH);
        		init(seldate,optiondate);
			}
		});
		//下一月按钮点击
		preView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cal.add(Calendar.MONTH, +1);
				String seldate = cal.get(Calendar.YEAR) + "-"
	     			+ (cal.get(Calendar.MONTH) + 1) + "-"
	     			+ cal.get(Calendar.DAY_OF_MONTH);
       			init(seldate,optiondate);
			}
		});
		// 加按钮点击事件
		jia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With cheknum 3 and peoplenum 2, a tap raises the count to 3, and the inner test
				// then greys the plus button because the limit is reached.
				if (cheknum > peoplenum) {
					peoplenum += 1;
					tv_rs.setText(peoplenum + "");
					// 计算价格
					tv_dj.setText("单价：￥" + two_zero(price * 1));
					tv_zj.setText("总价：￥" + two_zero(price * peoplenum));
					if (cheknum > peoplenum) {
						jia.setBackgroundResource(R.drawable.jianyellow);
					} else {
						jia.setBackgroundResource(R.drawable.jiagrey);
					}
					jian.setBackgroundResource(R.drawable.jianyellow);
				} else {
					jia.setBackgroundResource(R.drawable.jiagrey);
				}
			}
		});
		// 减按钮点击事件
		jian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens at 1; when the count drops back to 1, the minus button greys and
				// the plus button is re-enabled if the limit allows.
				if (peoplenum > 1) {
					peoplenum -= 1;
					tv_rs.setText(peoplenum + "");
					// 计算价格
					tv_dj.setText("单价：￥" + two_zero(price * 1));
					tv_zj.setText("总价：￥" + two_zero(price * peoplenum));
					if (peoplenum > 1) {
						jian.setBackgroundResource(R.drawable.jianyellow);
					} else {
						jian.setBackgroundResource(R.drawable.jiagrey);
						if (cheknum > peoplenum)
							jia.setBackgroundResource(R.drawable.jianyellow);
					}
				}
			}

		});
		rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.wxzf) {
					payId = 9;
				} 
				else if(checkedId == R.id.zfb){
					payId = 1;
				}
			}
		});
		// 预定按钮点击事件
		order.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v){
				String v_uid = Utils
						.getSharedPreferences(TravelIOrderActivity.this).getString("v_uid", "");
				// If no user id is stored, the user goes to LoginActivity with type "finish" and
				// no order is placed.
				if (v_uid == null || "".equals(v_uid)) {
					Intent intent = new Intent(TravelIOrderActivity.this,
							LoginActivity.class);
					intent.putExtra("type", "finish");
					startActivity(intent);
				} else {
					// If no day was tapped, the day currentDate was opened on is used, formatted
					// the same unpadded way as a tapped day so the contains check matches.
					if("".equals(checkdate)) {
						Calendar calCalendar = Calendar.getInstance();
						calCalendar.setTime(currentDate);
						checkdate = calCalendar.get(Calendar.YEAR) + "-"
								+ (calCalendar.get(Calendar.MONTH) + 1) + "-"
								+ calCalendar.get(Calendar.DAY_OF_MONTH);
						
					}
					// An order needs both a listed day and a payment method; when one is missing,
					// the else branches check payment first, so a missing payment choice is
					// reported before a bad date.
					if (optiondate.contains(checkdate + ",") && payId>0) {
						// A TreeMap makes the parameters iterate in sorted key order when
						// Utils.getUrl builds the query string.
						Map<String, String> map = new TreeMap<String, String>();
						map.put("v_act", "v_bjiorder");
						map.put("v_mid", "10001");
						map.put("v_bid", bid);
						map.put("v_uid", v_uid);
						map.put("v_btype", "18");
						map.put("v_bdate", checkdate);
						map.put("v_otype", "1");
						map.put("v_ctype", "1");
						map.put("v_num", peoplenum + "");
						map.put("v_oin", "");
						map.put("v_ointitle", "");
						map.put("v_oincontent", "");
						map.put("v_ocontent", "");
						// The order price is sent as the formatted total, e.g. "90.00" for 3
						// people at 30.
						map.put("v_oprice", two_zero(price * peoplenum));
						map.put("v_opay", payId + "");
						String urlString = "http://dingzhi.transit.example/api/Interface.php?" + Utils.getUrl(map);
						pDialog = ProgressDialog.show(TravelIOrderActivity.this, "请稍后", "数据加载中");
						// The dialog can be cancelled, but the request still runs and its
						// callbacks still dismiss it.
						pDialog.setCancelable(true);
						HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								pDialog.dismiss();
								Map<String, Object> map = JSON.parseObject(content,
										new TypeReference<Map<String, Object>>() {
								});
								// Status "00" means success; any other status shows the server's
								// v_scontent text as a toast.
								if ("00".equals(map.get("v_status"))) {
									mapxx = (Map<String, Object>)map.get("v_data");
									// Both pay branches read the same fields from v_data into the
									// "almap" extra; only the Alipay branch adds state "1".
									if (payId == 1){
										Intent intent = new Intent(TravelIOrderActivity.this,
												AliPayActivity.class);
										HashMap<String, String> maps = new HashMap<String, String>();
										maps.put("out_trade_no", mapxx.get("posn").toString());
										maps.put("subject", mapxx.get("otitle").toString());
										maps.put("body", mapxx.get("otitle").toString());
										maps.put("price", mapxx.get("price").toString());
										maps.put("pay_time", mapxx.get("optime").toString());
										maps.put("oid", mapxx.get("oid").toString());
										maps.put("osn", mapxx.get("osn").toString());
										maps.put("state", "1");
										maps.put("type", "18");
										maps.put("busname", "节假日专线");
										intent.putExtra("almap", maps);
										startActivity(intent);
									} else if (payId == 9){
										Intent intent = new Intent(TravelIOrderActivity.this,
												PayActivity.class);
										HashMap<String, String> maps = new HashMap<String, String>();
										maps.put("out_trade_no", mapxx.get("posn").toString());
										maps.put("subject", mapxx.get("otitle").toString());
										maps.put("body", mapxx.get("otitle").toString());
										maps.put("price", mapxx.get("price").toString());
										maps.put("pay_time", mapxx.get("optime").toString());
										maps.put("oid", mapxx.get("oid").toString());
										maps.put("osn", mapxx.get("osn").toString());
										maps.put("type", "18");
										maps.put("busname", "节假日专线");
										intent.putExtra("almap", maps);
										startActivity(intent);
									}
								} else {
									Toast.makeText(TravelIOrderActivity.this,
											map.get("v_scontent").toString(), 0).show();
								}
							}
	
							@Override
							public void onFailure(Throwable error) {
								// Any transport failure gets the same timeout toast, and the order
								// form stays as it was.
								pDialog.dismiss();
								Toast.makeText(TravelIOrderActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
							}
						});
					} 
					else if (payId <1){
						Toast.makeText(TravelIOrderActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(TravelIOrderActivity.this, "请选择出行时间", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
	}

	/**
	 * Replaces the calendar view with a new CalendarLayout built from the bookable-day list and
	 * centred on curDate, and shows the year and month in tv_month. It is called at start, by the
	 * month arrows and after each day tap.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void init(String curDate,String optionDateString) {
		// CalendarLayout ：这是一个自定义日历的布局文件。
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Clearing first keeps only one calendar inside calendermain after each redraw.
		calendermain.removeAllViews();
		ca1enderlayout = new CalendarLayout(TravelIOrderActivity.this,optionDateString);
		
		ca1enderlayout.setLayoutParams(params);
		Date date = null;
		// An empty curDate shows today's month.
		if(curDate==null || "".equals(curDate)) {
			date = new Date();
        }
		else {
			try {
				date = simpleDateFormat.parse(curDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		Calendar caltemp = Calendar.getInstance();
		caltemp.setTime(date);
		String month=caltemp.get(Calendar.YEAR)+"年" + (caltemp.get(Calendar.MONTH) + 1)+"月";
		tv_month.setText(month);
		ca1enderlayout.setTheDay(date);
		
		// 设置日历上的日期被点击的点击事件
		ca1enderlayout
				.setOnDaySelectListener(new com.dalmevo.bjbus.business.calender.CalendarLayout.OnDaySelectListener() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onDaySelectListener(View view, String date) {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						try{
							Date newdate=format.parse(date);
							Calendar caltemp = Calendar.getInstance();
							caltemp.setTime(newdate);
							checkdate=caltemp.get(Calendar.YEAR) + "-"
									+ (caltemp.get(Calendar.MONTH) + 1) + "-"
									+ caltemp.get(Calendar.DAY_OF_MONTH);
							// Redrawing here does not move cal, so the next arrow tap moves from
							// the month cal last held, not from the tapped day's month.
							init(date,optiondate);
						}
						catch(Exception e){
							
						}
					}
				});
		calendermain.addView(ca1enderlayout);
	}

	/**
	 * Formats an amount with exactly two decimals and no forced integer digit, e.g. 12.5 becomes
	 * "12.50".
	 */
	public String two_zero(double lon) {
		DecimalFormat format = new DecimalFormat("#.00");
		return format.format(lon);
	}

	/**
	 * Theme type and title are supplied to BaseThemeActivity through these overrides.
	 */
	@Override
	public int setThemeType() {
		return 1;
	}

	@Override
	public String setTitle() {
		return "请选择出行信息";
	}

}
