/*
 * Ordering screen for a holiday route ticket. It reads the bookable dates, passenger limit,
 * booking state, price and route id from the launching intent, then draws a month calendar, a
 * passenger counter, a round-trip checkbox and a payment choice. Each change of count, round-trip
 * flag or selected day calls ksii, which asks the server for a fresh quote and stores the total in
 * aprice. The order button checks login, date, payment and direction, submits the order with the
 * last quoted total, and then opens a payment activity (type "1") or a web page (type "2").
 */
package com.quadador.wangfei.product.holiday;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.frame.WebActivity;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.pay.alipay.AliPayActivity;
import com.quadador.wangfei.pay.wxpay.PayActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.calender.CalendarLayout;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class HolidayIOrderActivity extends Activity{

	/**
	 * Set in onCreate and used only to open the "local" shared preferences; it keeps pointing at
	 * the most recently created instance.
	 */
	private static HolidayIOrderActivity instance;

	private ImageButton leftButton;
	private TextView tv_dj, tv_zj, tv_month, tv_title, tv_rs, xlbz, tv_choice;
	private LinearLayout payview;
	private RadioGroup rgroup;
	private Button jia, jian, order;
	CalendarLayout ca1enderlayout;
	LinearLayout calendermain;
	ImageView preView, nextView;

	/**
	 * Total price from the latest successful ksii response, sent as v_oprice; it stays 0 until the
	 * first quote arrives.
	 */
	private double aprice;

	/**
	 * optiondate is a comma-separated list of bookable days, each followed by a comma. checkdate
	 * is the picked day in unpadded year-month-day form, so that optiondate.contains(checkdate +
	 * ",") can match it.
	 */
	private String optiondate = "", checkdate = "";
	/**
	 * cheknum is the upper limit for peoplenum, which starts at 1; payId stays 0 until a payment
	 * is chosen, and becomes 1 or 9.
	 */
	private int cheknum, peoplenum = 1, bstate = 0 , payId = 0;
	private RelativeLayout ri_state;
	/**
	 * "1" leads to the payment activities after ordering, "2" leads to a web page and hides the
	 * payment choice.
	 */
	private String type = "1";
	/**
	 * checkString is checkdate plus a trailing comma, or empty before any day is picked; it is
	 * passed to the calendar to mark the pick and sent to ksii as v_date.
	 */
	private String bid = "", checkString = "";
	private Date currentDate;
	private Calendar cal = Calendar.getInstance();
	private double fprice ;
	private CheckBox cb_all;
	SimpleDateFormat simpleDateFormat;
	private Map<String, Object> mapxx;

	private ProgressDialog pDialog;
	/**
	 * Sent as v_ctype. It is set from bstate (4 gives 1, while 1 and 2 are copied as they are),
	 * and any value below 1 blocks ordering.
	 */
	private int direction = 0;
	/**
	 * Sent as v_fstate: 1 when the round-trip checkbox is ticked, otherwise 0.
	 */
	private int istwo = 0;

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.holiday_iorder);
		instance = this;
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提交订单");
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		tv_dj = (TextView) findViewById(R.id.tv_dj);
		tv_zj = (TextView) findViewById(R.id.tv_zj);
		tv_month = (TextView) findViewById(R.id.tv_month);
		payview = (LinearLayout)findViewById(R.id.payview);
		tv_choice  = (TextView)findViewById(R.id.tv_choice);
		// Any failure here, such as a missing map or a non-numeric field, falls to the catch
		// block. That block books from today with a limit of 5 and a price of 50, and lists today
		// as the only bookable day.
		try {
			Intent dd = getIntent();
			Map<String, String> requery = (Map<String, String>) dd.getSerializableExtra("map");
			optiondate = requery.get("date");
			cheknum = Integer.parseInt(requery.get("num"));
			bstate = Integer.parseInt(requery.get("bstate")); 
			fprice = Float.parseFloat(requery.get("fprice"));
			bid = requery.get("bid");
			// Splitting "" yields one empty element, so only the explicit empty check sends an
			// empty list to today's date.
			String []datearr = optiondate.split(",");
			if("".equals(optiondate) || datearr == null || datearr.length < 1){
				currentDate = new Date();
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				currentDate = sdf.parse(datearr[0]);	
			}
			type = requery.get("type");
			// Type "2" preselects payId 1 and hides the chooser, so the payment check on ordering
			// already passes.
			if("2".equals(type)){
				payId = 1;
				payview.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			currentDate = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
			String today = ""+calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
			optiondate = today +",";
			cheknum = 5;          
			fprice = 50.0;
		}
		// Initial quote for one passenger with no day picked yet (v_date is empty).
		ksii();
		xlbz = (TextView)findViewById(R.id.tv_xlbz);
		// Reads a cached JSON object and shows its v_data.jjrdgbz text, when non-empty, as the
		// route notice.
		SharedPreferences preferences = HolidayIOrderActivity.instance.getSharedPreferences("local", Context.MODE_PRIVATE);
		String dd = preferences.getString("local_string", "");
		if(!"".equals(dd)){
			Map<String, Object> mapx = JSON.parseObject(dd, new TypeReference<Map<String, Object>>() {});
			Map<String, Object>  hh = (Map<String, Object>) mapx.get("v_data");
			String aa = hh.get("jjrdgbz").toString();
			if(!"".equals(aa)){
				xlbz.setText(aa);
			}
		}
		ri_state = (RelativeLayout)findViewById(R.id.ri_state);
		cb_all = (CheckBox)findViewById(R.id.cb_all);
		if(bstate>0){
			if(bstate==4){
				tv_choice.setText("往返预订优惠票价"+CommonUtil.two_zero(fprice) +"元");
				ri_state.setVisibility(View.VISIBLE);
				cb_all.setVisibility(View.VISIBLE);
				direction = 1;
			}
			if(bstate==1 || bstate==2){
				direction = bstate;
			}
		}
		jia = (Button)findViewById(R.id.bt_jia);
		jian = (Button)findViewById(R.id.bt_jian);
		order = (Button)findViewById(R.id.bt_order);
		rgroup = (RadioGroup)findViewById(R.id.rg_dd_zffs);
		tv_rs = (TextView)findViewById(R.id.tv_rs);
		// With a limit of one passenger the count can never change, so both buttons start grey.
		if(cheknum == 1){
			jia.setBackgroundResource(R.drawable.jiagrey);
			jian.setBackgroundResource(R.drawable.jiagrey);
		}
		
		calendermain = (LinearLayout) findViewById(R.id.calender_main);
		// The field cal tracks the displayed month. The left_img view steps it back a month and
		// right_img steps it forward, and each step rebuilds the calendar.
		cal.setTime(currentDate);
		nextView = (ImageView) findViewById(R.id.left_img);
		preView = (ImageView) findViewById(R.id.right_img);
		// Month and day are unpadded here; the lenient yyyy-MM-dd parser in init still reads them.
		init(cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH),optiondate);
		//点击翻页
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cal.add(Calendar.MONTH, -1);
				init(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1)
						+ "-" + cal.get(Calendar.DAY_OF_MONTH), optiondate);
			}
		});
		preView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cal.add(Calendar.MONTH, 1);
				init(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1)
						+ "-" + cal.get(Calendar.DAY_OF_MONTH), optiondate);
			}
		});
		
		jia.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Raises the count only while it is below cheknum, then requotes. For example,
				// with cheknum 3 and peoplenum 2, the count becomes 3 and the plus button turns
				// grey.
				if(cheknum > peoplenum ){
					peoplenum++;
					tv_rs.setText(""+ peoplenum);
					ksii();
					if(cheknum > peoplenum){
					   jia.setBackgroundResource(R.drawable.jia);
				    }else{
				    	jia.setBackgroundResource(R.drawable.jiagrey);
				    }
					jian.setBackgroundResource(R.drawable.jianyellow);
				}else{
					jia.setBackgroundResource(R.drawable.jiagrey);
				}
			}
		});
		
		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling round trip changes v_fstate, so the price is requoted.
				if(isChecked){
					istwo = 1;
				}else{
					istwo = 0;
				}
				ksii();
			}
		});
		
		jian.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The count never drops below 1; at 1 the minus button turns plain, and plus turns
				// active again if the limit allows it.
				if(peoplenum > 1 ){
					  peoplenum--;
					  tv_rs.setText(""+ peoplenum);
					  ksii();
					if(peoplenum >1){
					 jian.setBackgroundResource(R.drawable.jianyellow);
					}else{
					 jian.setBackgroundResource(R.drawable.jian);
					 if(cheknum > peoplenum ){
					   jia.setBackgroundResource(R.drawable.jia);
					 }
					}
				}
			}
		});
		
		rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The two radio buttons map to payment codes 9 and 1; these codes choose the
				// activity opened after a successful order.
				if(checkedId == R.id.wxzf){
					payId = 9;
				}else if(checkedId == R.id.zfb){
				    payId = 1;
				}
			}
		});
		
        
        order.setOnClickListener(new View.OnClickListener() {			
			@Override
			@SuppressLint("ShowToast")
			public void onClick(View v) {
			 // An empty uid or phone opens the login screen with type "finish" and aborts the
			 // order.
			 String uid = (String) BjbusApplication.getUsermap().get(
					 "v_uid");
			 String tel = (String) BjbusApplication.getUsermap().get(
					 "v_tel");
			 if("".equals(uid) || "".equals(tel)) {
				 Intent lIntent = new Intent(HolidayIOrderActivity.this, LoginActivity.class);
				 lIntent.putExtra("type", "finish");
				 startActivity(lIntent);
				return;
			 }

			 // With no day picked, the order uses currentDate, which is the first bookable day or
			 // today.
			 if("".equals(checkdate)){
				 Calendar calendar = Calendar.getInstance();
				 calendar.setTime(currentDate);
				 checkdate = ""+calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
			 }
			 // The order proceeds only if the day appears in optiondate, a payment is chosen and
			 // direction is at least 1. If payId is below 1 the user is asked for a payment;
			 // otherwise, including a direction of 0, the user is asked for a travel time.
			 if(!(optiondate.contains(checkdate+",") &&  payId >0) || direction < 1){
				 if(payId < 1){
				     ToastUtils.makeText(HolidayIOrderActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				 }else{
					 ToastUtils.makeText(HolidayIOrderActivity.this, "请选择出行时间", Toast.LENGTH_SHORT).show();
				 }
				 return;
			 }
			 // TreeMap iterates the parameters in sorted key order when building the query string.
			 Map<String, String> requestParamsMap = new TreeMap<String, String>();
			 requestParamsMap.put("v_act", "v_bjiorder");
			 requestParamsMap.put("v_mid", "10001");
			 requestParamsMap.put("v_bid", bid);
			 requestParamsMap.put("v_uid", uid);
			 requestParamsMap.put("v_btype", "18");
			 requestParamsMap.put("v_bdate", checkdate);
			 requestParamsMap.put("v_otype", type);
			 requestParamsMap.put("v_ctype", ""+direction);
			 requestParamsMap.put("v_num", ""+ peoplenum);
			 requestParamsMap.put("v_oin", "");
			 requestParamsMap.put("v_ointitle", "");
			 requestParamsMap.put("v_oincontent", "");
			 requestParamsMap.put("v_ocontent", "");
			 // Uses whatever total the last finished ksii call stored; a quote still in flight is
			 // not waited for.
			 requestParamsMap.put("v_oprice", ""+ aprice);
			 requestParamsMap.put("v_opay", "" + payId);
			 requestParamsMap.put("v_fstate", ""+istwo); //0表示单票  1表示往返
			 String mResultUrl = CommonUtil.iterserver + "?"
					 + CommonUtil.getUrl(requestParamsMap);
			 // The dialog can be cancelled by the user and is dismissed in both callbacks.
			 pDialog = ProgressDialog.show(HolidayIOrderActivity.this, "请稍后", "数据加载中");
			 pDialog.setCancelable(true);
		     HttpUtils.getClient().url(mResultUrl).onExecute(new StringCallBack(){

				@Override
				public void onFailed(Throwable exception) {
					pDialog.dismiss();
					HttpUtils.showToast(
							HolidayIOrderActivity.this,
							HttpUtils.getErrMsgStr(exception.getMessage()));
				}

				@Override
				public void onSucceed(String string) {
					pDialog.dismiss();
					Map<String, Object> responseMap = JSON
							.parseObject(string,
									new TypeReference<Map<String, Object>>() {
									});
					// Status "00" means success; any other status shows v_scontent as a toast.
					if ("00".equals(responseMap.get("v_status"))) {
						mapxx = (Map<String, Object>) responseMap.get("v_data");
						// Passes price, oid, osn and paykey from the response to the activity
						// picked by payId; only the payId 1 map also carries state "1". The screen
						// closes afterwards.
						if("1".equals(type)){
							if (payId == 1) {
				    			Intent loginIntent = new Intent(
				    					HolidayIOrderActivity.this, AliPayActivity.class);
					    		Map<String, Object> almap = new HashMap<String, Object>();
					    		almap.put("price", mapxx.get("price").toString());
					    		almap.put("oid", mapxx.get("oid").toString());
					    		almap.put("osn", mapxx.get("osn").toString());
					    		almap.put("paykey", mapxx.get("paykey").toString());
					    		almap.put("state", "1");
					    		almap.put("type", "18");
					    		almap.put("busname", "节假日专线");
					    		loginIntent.putExtra("almap",
					    				(Serializable) almap);
					    		startActivity(loginIntent);
				    		} else if (payId == 9) {
				    			Intent loginIntent = new Intent(
				    					HolidayIOrderActivity.this, PayActivity.class);
					    		Map<String, Object> almap = new HashMap<String, Object>();
					    		almap.put("price", mapxx.get("price").toString());
					    		almap.put("oid", mapxx.get("oid").toString());
					    		almap.put("osn", mapxx.get("osn").toString());
					    		almap.put("paykey", mapxx.get("paykey").toString());
					    		almap.put("type", "18");
					    		almap.put("busname", "节假日专线");
					    		loginIntent.putExtra("almap",
					    				(Serializable) almap);
					    		startActivity(loginIntent);

				    		}
							finish();
						}
						// Type "2" opens the web screen with the url returned in v_data instead of
						// paying in the app.
						if("2".equals(type)){
							    Map<String ,Object> glmap = (Map<String, Object>) responseMap.get("v_data");
							    Intent homeLink = new Intent(HolidayIOrderActivity.this, WebActivity.class);
							    homeLink.putExtra("name", "holiday");
							    homeLink.putExtra("pramate",(String)glmap.get("url"));
								startActivity(homeLink);
								finish();
						}
					
					} else {
						ToastUtils.makeText(HolidayIOrderActivity.this,
								responseMap.get("v_scontent").toString(), 0).show();
					}
				}
			 });  	    
            }
        });	        
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init(String now, String optdate) {
		LinearLayout.LayoutParams calendarParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each call discards the previous calendar and builds a new one from the bookable list and
		// the current pick, so both are drawn marked.
		calendermain.removeAllViews();
		ca1enderlayout  = new CalendarLayout(this, optdate, checkString);
		ca1enderlayout.setLayoutParams(calendarParams);
		Date date = null;
		if (now == null || "".equals(now)) {
			date = new Date();
		} else {
			try {
				date = simpleDateFormat.parse(now);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// This local Calendar only feeds the month title; it leaves the field cal used by the
		// arrows unchanged.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String mouth = (cal.get(Calendar.YEAR)) + "年"
				+ (cal.get(Calendar.MONTH) + 1) + "月";
		tv_month.setText(mouth);
		ca1enderlayout.setTheDay(date);
		// On a day tap, the selection is normalised to the unpadded form, a requote is requested
		// and the calendar is redrawn at the tapped month. A parse error is ignored and leaves the
		// previous pick in place.
		ca1enderlayout.setOnDaySelectListener(new CalendarLayout.OnDaySelectListener() {
			@Override
			@SuppressLint("SimpleDateFormat")
			public void onDaySelectListener(View v, String selectDateString) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = sdf.parse(selectDateString);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					checkdate = ""+calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);	
					checkString = checkdate + ",";
					ksii();
					init(selectDateString,optiondate);
				} catch (Exception e) {
				}
			}
		});
		calendermain.addView(ca1enderlayout);
	}
	
	/**
	 * Requests a quote with v_type "3" for the current count, picked day and round-trip flag.
	 * Replies arrive asynchronously, and each successful one overwrites the price labels and
	 * aprice.
	 */
	private void ksii(){
		Map<String, String> requestParamsMap = new TreeMap<String, String>();
		requestParamsMap.put("v_act", "v_ksii");
		requestParamsMap.put("v_mid", "10001");
		requestParamsMap.put("v_bid", bid);
		requestParamsMap.put("v_type", "3");
		requestParamsMap.put("v_num", ""+ peoplenum);
		requestParamsMap.put("v_date", checkString);
		requestParamsMap.put("v_fstate", ""+istwo);
		String mResultUrl = CommonUtil.iterserver + "?"
					+ CommonUtil.getUrl(requestParamsMap);
		HttpUtils.getClient().url(mResultUrl).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable exception) {
			 HttpUtils.showToast(HolidayIOrderActivity.this,
				HttpUtils.getErrMsgStr(exception.getMessage()));
			}
			@Override
			public void onSucceed(String string) {
				Map<String, Object> responseMap = JSON.parseObject(string,
						new TypeReference<Map<String, Object>>() {
						});
				if ("00".equals(responseMap.get("v_status"))) {
					Map<String, Object> mapper = (Map<String, Object>) responseMap.get("v_data");
					// The unit price is shown as the server sends it, while the total is formatted
					// through two_zero.
					tv_dj.setText("单价："+ "￥"+mapper.get("unit_price"));
					aprice = Double.parseDouble(mapper.get("total_price").toString());
					tv_zj.setText("总价：￥"+ CommonUtil.two_zero(aprice));
				} else {
					ToastUtils.makeText(HolidayIOrderActivity.this,
							 responseMap.get("v_scontent").toString(), 0).show();
				}
			}
		});
	}
}
