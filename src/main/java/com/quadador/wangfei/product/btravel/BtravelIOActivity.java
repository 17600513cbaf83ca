/*
 * Lets a user pick a travel date, a ride time, a passenger count and a payment method for a route
 * passed in the launching intent, then submits an order and opens a payment screen. onCreate reads
 * the route map, sets the starting date and seat limit, and wires the handlers. init rebuilds the
 * month calendar and calls changeTime, which fetches ride times for checkdate, then calls ksii to
 * refresh prices and setVoteView to draw the time choices. The fields checkdate, checkString,
 * peoplenum, istwo, timestate and payId carry the selection between handlers, and the order button
 * reads all of them. Server replies are JSON maps where a "v_status" of "00" means success and the
 * payload sits under "v_data".
 */
package com.quadador.wangfei.product.btravel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.pay.alipay.AliPayActivity;
import com.quadador.wangfei.pay.wxpay.PayActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.calender.CalendarLayout;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 出行订单提交
 *
 */

public class BtravelIOActivity extends Activity{

	/**
	 * Set in onCreate and used there to reach the "local" shared preferences.
	 */
	private static BtravelIOActivity instance;
	private ImageButton leftButton;
	private TextView tv_title;

	LinearLayout calendermain;
	CalendarLayout ca1enderlayout;
	ImageView nextView;
	ImageView preView;

	private TextView tv_month;
	SimpleDateFormat simpleDateFormat;
	private LayoutInflater xInflater;
	private LinearLayout vote_list;
	private List<Map<String, Object>> newList;

	private Date currentDate;
	private ProgressDialog pDialog;

	private Map<String, Object> mapInfo;
	
	/**
	 * Bookable dates as comma-separated year-month-day entries; the fallback built in onCreate
	 * ends with a comma, and the order check looks for checkdate followed by a comma.
	 */
	private String optiondate="";
	
	private TextView tv_dj;
	private TextView tv_oj;
	private TextView tv_zj;
	private TextView tv_choice;
	/**
	 * Upper bound for peoplenum, taken from the route's "num" or set to 5 on the fallback path.
	 */
	private int cheknum;
	/**
	 * Passenger count; the minus button never lets it drop below 1.
	 */
	private int peoplenum=1;
	private TextView tv_rs;
	private Button jia;
	private Button jian;
	private TextView xlbz;
	private Button order;
	
	private RadioGroup rgroup;
	
	/**
	 * Set to 1 when the route map reads cleanly; onCreate turns it into direction.
	 */
	private int bstate=0;
	
	/**
	 * Chosen date as unpadded year-month-day; preset to the route's first date, or filled from
	 * currentDate when the order is placed.
	 */
	private String checkdate="";
	
	/**
	 * checkdate plus a trailing comma, passed to CalendarLayout and the price query; stays empty
	 * until a day is tapped.
	 */
	private String checkString="";
	
	/**
	 * 0 means no payment method chosen, 1 is Alipay and 9 is WeChat Pay, as set by the radio
	 * group.
	 */
	private int payId = 0;
	private Map<String, Object> mapxx;
	
	/**
	 * Sent as v_ctype; an order is only sent while this is above 0.
	 */
	private int direction=0;
	
	/**
	 * Total price from the last successful ksii reply, sent as v_oprice.
	 */
	private double aprice;
	
	private RelativeLayout ri_state;
	
	private CheckBox cb_all;
	
	private double fprice;
	
	/**
	 * 1 while the round-trip box is checked, else 0; sent as v_fstate in both the price and order
	 * requests.
	 */
	private int istwo=0;
	
	/**
	 * Radio images in row order, so a row's tag index picks its image.
	 */
	private ArrayList<ImageView> imglist2;
	
	/**
	 * Key of the chosen ride time; 0 means none, and the order is blocked while it is below 1.
	 */
	private int timestate=0;
	
	private String bid="";
	
	private View ans_view;
	
	/**
	 * Month the calendar shows; the arrow handlers shift it by one month and rebuild.
	 */
	private Calendar cal=Calendar.getInstance();

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel_iorder);
		
		// The "map" extra must hold "id", since toString on a missing value throws.
		mapInfo=(Map<String, Object>) getIntent().getSerializableExtra("map");
		bid=mapInfo.get("id").toString();
		
		instance=this;

		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提交订单");
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BtravelIOActivity.this.finish();
			}
		});
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		xInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tv_dj=(TextView) findViewById(R.id.tv_dj);
		tv_zj=(TextView) findViewById(R.id.tv_zj);
		tv_oj=(TextView) findViewById(R.id.tv_oj);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_choice = (TextView) findViewById(R.id.tv_choice);
		vote_list = (LinearLayout) findViewById(R.id.vote_list);
		
		// Any failure here, such as a missing key, a non-numeric "num" or an unparseable date,
		// falls to the catch, which uses today, a limit of 5 and a round-trip price of 50.
		try{
			optiondate=mapInfo.get("cxdate").toString();
			cheknum=Integer.parseInt(mapInfo.get("num").toString());
			bstate=1;
			fprice=111;
			// split never returns null, but "".split(",") gives one empty entry, so the empty
			// check is what selects today.
			String[] ss=optiondate.split(",");
			if("".equals(optiondate)||ss==null||ss.length<1){
				currentDate = new Date();
			}else{
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
				currentDate = dateFormat.parse(ss[0]);
				checkdate=ss[0];
			}
		}catch (Exception e) {
			currentDate = new Date();
			Calendar c =Calendar.getInstance();//可以对每个时间域单独修改
	        c.setTime(currentDate);
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);
	        // Calendar.MONTH is zero-based, so the +1 gives the month number, unpadded, with a
	        // trailing comma so the order check can match it.
	        optiondate=year+"-"+(month+1)+"-"+day+",";
	        cheknum=5;
	        fprice=50;
		}
		
		// First quote, for one passenger and no tapped day yet.
		ksii();
		xlbz=(TextView) findViewById(R.id.tv_xlbz);
		// A cached JSON string may carry v_data.trainbz; a non-empty value replaces the route note
		// text.
		SharedPreferences preferences = BtravelIOActivity.instance.getSharedPreferences("local", Context.MODE_PRIVATE);
		String local_string = preferences.getString("local_string", "");					
		if(!"".equals(local_string)){
			Map<String, Object> mapIntro =JSON.parseObject(local_string,  new TypeReference<Map<String, Object>>(){});
			Map<String, Object> map=(Map<String, Object>) mapIntro.get("v_data");
			String ss=map.get("trainbz").toString();
			if(!"".equals(ss)){
				xlbz.setText(ss);
			}
		}
		ri_state=(RelativeLayout) findViewById(R.id.ri_state);
		cb_all=(CheckBox) findViewById(R.id.cb_all);
		// Only bstate 4 shows the round-trip option and uses direction 1; 1 and 2 are copied as
		// they are, and any other value leaves direction at 0.
		if(bstate>0){
			if(bstate==4){
				tv_choice.setText("往返预订优惠票价"+two_zero(fprice)+"元");
				ri_state.setVisibility(View.VISIBLE);
				cb_all.setVisibility(View.VISIBLE);
				direction=1;
			}
			if(bstate==1||bstate==2){
				direction=bstate;
			}
		}
		
		jia=(Button) findViewById(R.id.bt_jia);
		jian=(Button) findViewById(R.id.bt_jian);
		order=(Button) findViewById(R.id.bt_order);
		rgroup=(RadioGroup) findViewById(R.id.rg_dd_zffs);
		tv_rs=(TextView) findViewById(R.id.tv_rs);
		// With a limit of one seat neither button can change the count, so both are shown grey.
		if(cheknum==1){
			jia.setBackgroundResource(R.drawable.jiagrey);
			jian.setBackgroundResource(R.drawable.jiagrey);
		}

		calendermain = (LinearLayout)findViewById(R.id.calender_main);	
		// init gets an unpadded year-month-day string, which the "yyyy-MM-dd" parser still accepts
		// because numeric fields parse any digit count.
		cal.setTime(currentDate);
		
		nextView = (ImageView) findViewById(R.id.left_img);
		preView = (ImageView) findViewById(R.id.right_img);
		
		init(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH)+1)
		+ "-" + cal.get(Calendar.DAY_OF_MONTH),optiondate);

		
		nextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back one month; Calendar.add keeps the day and clamps it, so the 31st
				// moved into a 30-day month becomes the 30th.
				cal.add(Calendar.MONTH, -1);
				String startdate = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH)+1)
						+ "-" + cal.get(Calendar.DAY_OF_MONTH);
				init(startdate,optiondate);	
			}
		});
		
		preView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cal.add(Calendar.MONTH, 1);
				String startdate = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH)+1)
						+ "-" + cal.get(Calendar.DAY_OF_MONTH);
				init(startdate,optiondate);
			}
		});
		
		jia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adds a passenger only while under the limit, e.g. limit 3 and count 2 gives 3,
				// and the plus button then greys since no more fit.
				if(cheknum>peoplenum){
					peoplenum++;
					tv_rs.setText(peoplenum+"");
					ksii();
					if(cheknum>peoplenum){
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
		
		// Toggling the round-trip box changes istwo and requests a new quote.
		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					istwo=1;
				}else{
					istwo=0;
				}
				ksii();
			}
		});
		
		jian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes a passenger only above 1; on reaching 1 the minus button resets and plus
				// is re-enabled if the limit allows.
				if(peoplenum>1){
					peoplenum--;
					tv_rs.setText(peoplenum+"");
					ksii();
					if(peoplenum>1){
						jian.setBackgroundResource(R.drawable.jianyellow);
					}else{
						jian.setBackgroundResource(R.drawable.jian);
						if(cheknum>peoplenum){
							jia.setBackgroundResource(R.drawable.jia);
						}
					}
				}
				
			}
		});
		
		rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.wxzf) {
					// 微信支付
					payId = 9;
				} else if (checkedId == R.id.zfb) {
					// 支付宝支付
					payId = 1;
				}
			}
		});
		
		order.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// An empty user id or phone sends the user to login with type "finish" instead of
				// ordering.
				String usid=(String) BjbusApplication.getUsermap().get("v_uid");
				String usphone=(String) BjbusApplication.getUsermap().get("v_tel");
				if("".equals(usid)||"".equals(usphone)){
					Intent intent=new Intent(BtravelIOActivity.this, LoginActivity.class);
					intent.putExtra("type","finish" );
					startActivity(intent);
				}else{
					// Checks run in order (date, ride time, payment) and isOk stops at the first
					// failure, so only one toast shows.
					boolean isOk=true;
					// With no chosen date, currentDate is formatted the same unpadded way so it
					// can match an entry in optiondate.
					if("".equals(checkdate)){
						Calendar c =Calendar.getInstance();//可以对每个时间域单独修改
				        c.setTime(currentDate);
				        int year = c.get(Calendar.YEAR);
				        int month = c.get(Calendar.MONTH);
				        int day = c.get(Calendar.DAY_OF_MONTH);
				        checkdate=year+"-"+(month+1)+"-"+day;
					}
					// The trailing comma stops a prefix match, so a date ending in day 1 is not
					// found inside an entry for day 11.
					if(isOk&&!optiondate.contains(checkdate+",")){
						isOk=false;
						ToastUtils.makeText(BtravelIOActivity.this, "请选择出行时间", Toast.LENGTH_SHORT).show();
					}
					
					if(isOk&&timestate<1){
						isOk=false;
						ToastUtils.makeText(BtravelIOActivity.this, "请选择乘车时间", Toast.LENGTH_SHORT).show();
					}
					
					if(isOk && payId == 0){
						isOk = false;
						ToastUtils.makeText(BtravelIOActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
					}
					
					// If direction is 0, the button does nothing once the checks pass.
					if(isOk&&direction>0){
						Map<String , String> map = new TreeMap<String ,String>();
						map.put("v_act", "v_bjiorder");
						map.put("v_mid", "10001");
						map.put("v_bid", bid);
						map.put("v_uid", usid);
						map.put("v_btype", "26");
						map.put("v_bdate", checkdate);
						map.put("v_otype", "1");
						map.put("v_ctype", direction+"");
						map.put("v_num", peoplenum+"");
						map.put("v_oin", "");
						map.put("v_ointitle", "");
						map.put("v_oincontent", "");
						map.put("v_ocontent", "");
						map.put("v_oprice", aprice+"");
						map.put("v_opay", payId+"");
						map.put("v_tstate", timestate+"");
						map.put("v_fstate", istwo+"");
						String ss=CommonUtil.iterserver
								+"?" + CommonUtil.getUrl(map);
						// The dialog can be cancelled by the user and is dismissed in both
						// callbacks.
						pDialog = ProgressDialog.show(BtravelIOActivity.this, "请稍后", "数据加载中");
						pDialog.setCancelable(true);
						HttpUtils.getClient().url(ss).onExecute(new StringCallBack(){
							@Override
							public void onFailed(Throwable ex) {
								pDialog.dismiss();
								HttpUtils.showToast(BtravelIOActivity.this, HttpUtils.getErrMsgStr(ex.getMessage()));
							}
							
							@Override
							public void onSucceed(String str) {
								pDialog.dismiss();
								Map<String, Object> map = JSON.parseObject(
										str,	new TypeReference<Map<String, Object>>() {
										});
								// On success v_data must hold price, oid, osn and paykey; payId
								// picks the Alipay screen, which gets an extra state of "1", or
								// the WeChat screen, and this activity then finishes.
								if ("00".equals(map.get("v_status"))) {
									mapxx=(Map<String, Object>) map.get("v_data");
									if (payId == 1) {
										Intent intent = new Intent(BtravelIOActivity.this, AliPayActivity.class);
										Map<String, String> almap = new HashMap<String, String>();
										almap.put("price", mapxx.get("price").toString());
										almap.put("oid", mapxx.get("oid").toString());
										almap.put("osn", mapxx.get("osn").toString());
										almap.put("paykey",mapxx.get("paykey").toString());
										almap.put("state", "1");
										almap.put("type", "26");// 订单类型
										almap.put("busname", mapInfo.get("name").toString());
										// The cast to HashMap selects the Serializable overload of
										// putExtra.
										intent.putExtra("almap", (HashMap<String, String>) almap);
										startActivity(intent);
									} else if(payId == 9){
										Intent intent = new Intent(BtravelIOActivity.this, PayActivity.class);
										Map<String, String> almap = new HashMap<String, String>();
										almap.put("price", mapxx.get("price").toString());
										almap.put("oid", mapxx.get("oid").toString());
										almap.put("osn", mapxx.get("osn").toString());
										almap.put("paykey",mapxx.get("paykey").toString());
										almap.put("type", "26");// 订单类型
										almap.put("busname", mapInfo.get("name").toString());
										intent.putExtra("almap", (HashMap<String, String>) almap);
										startActivity(intent);
									}
									BtravelIOActivity.this.finish();
								} else {
									ToastUtils.makeText(BtravelIOActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}				
			}
		});
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void init(String sdate,String optiondate) {
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Each call throws away the old calendar and builds a new one from the bookable dates and
		// checkString, so the highlight follows the last tapped day.
		calendermain.removeAllViews();
		ca1enderlayout = new CalendarLayout(this,optiondate,checkString);
		ca1enderlayout.setLayoutParams(params);
		Date date=null;
		// A null or empty start date shows the current month; parse errors are only printed.
		if(sdate==null||"".equals(sdate)){
			date = new Date();
		}else{
			try {
				date = simpleDateFormat.parse(sdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		Calendar c =Calendar.getInstance();//可以对每个时间域单独修改
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        String d=year+"年"+(month+1)+"月";
		tv_month.setText(d);
		// Every rebuild reloads ride times for the current checkdate, which also triggers a new
		// quote.
		changeTime();
		ca1enderlayout.setTheDay(date);
		ca1enderlayout.setOnDaySelectListener(new CalendarLayout.OnDaySelectListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onDaySelectListener(View view, String alarmDate) {
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date1 = dateFormat.parse(alarmDate);
					Calendar c =Calendar.getInstance();//可以对每个时间域单独修改
			        c.setTime(date1);
			        int year = c.get(Calendar.YEAR);
			        int month = c.get(Calendar.MONTH);
			        int day = c.get(Calendar.DAY_OF_MONTH);
			        checkdate=year+"-"+(month+1)+"-"+day;
			        checkString=checkdate+",";
			        init(alarmDate,BtravelIOActivity.this.optiondate);
				} catch (Exception e) {
				}
			}
		});

		calendermain.addView(ca1enderlayout);

	}
	
	/**
	 * Requests a price quote for the route, passenger count, tapped day and round-trip flag; the
	 * reply's v_data gives unit_price, total_price and ticket_price.
	 */
	private void ksii() {
		Map<String, String> infoMap = new TreeMap<String, String>();
		infoMap.put("v_act", "v_ksii");
		infoMap.put("v_mid", "10001");
		infoMap.put("v_bid", bid);
		infoMap.put("v_type", "5");
		infoMap.put("v_num",peoplenum+"");
		infoMap.put("v_date", checkString);
		infoMap.put("v_fstate",istwo+"");
		String str = CommonUtil.iterserver + "?"
				+ CommonUtil.getUrl(infoMap);
		HttpUtils.getClient().url(str).onExecute(new StringCallBack(){

			@Override
			public void onFailed(Throwable ex) {
				HttpUtils.showToast(BtravelIOActivity.this, HttpUtils.getErrMsgStr(ex.getMessage()));
			}

			@Override
			public void onSucceed(String str) {
				Map<String, Object> map = JSON.parseObject(str,
						new TypeReference<Map<String, Object>>() {
						});

				if ("00".equals(map.get("v_status"))) {
					Map<String, Object> map2=(Map<String, Object>) map.get("v_data");
					// The unit price is shown as the server sent it, while the total and ticket
					// prices go through two_zero.
					tv_dj.setText("￥"+map2.get("unit_price"));
					aprice=Double.parseDouble(map2.get("total_price").toString());
					tv_zj.setText("￥"+two_zero(aprice));
					tv_oj.setText("￥"+two_zero(Double.parseDouble(map2.get("ticket_price").toString())));
				}else{
					ToastUtils.makeText(BtravelIOActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	

	
	//获取乘车时间
	private void changeTime(){
		// Asks for the ride times on checkdate; on success it requests a new quote and redraws the
		// time rows from v_data.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act","v_showtraintime");
		map.put("v_mid","10001");
		map.put("v_id",bid);
		map.put("v_date", checkdate);
		String stringUrl = CommonUtil.iterserver +"?"+ CommonUtil.getUrl(map);
		HttpUtils.getClient().url(stringUrl).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable throwable) {
				HttpUtils.showToast(BtravelIOActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
			@Override
			public void onSucceed(String s) {
				Map<String, Object> map = JSON.parseObject(s,new TypeReference<Map<String, Object>>(){});
				if("00".equals(map.get("v_status"))){
					ksii();
					newList = (List<Map<String, Object>>) map.get("v_data");
					setVoteView();
				}else{
					ToastUtils.makeText(BtravelIOActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@SuppressLint("InflateParams")
	public void setVoteView() {
		// Clears the previous choice so a time from another date cannot carry over; an empty list
		// leaves timestate at 0 and blocks the order.
		timestate = 0;
		vote_list.removeAllViews();
		imglist2=new ArrayList<ImageView>();
		// A single time is selected at once and gets no click handler; with several, none is
		// selected until one is tapped.
		if(newList.size()==1){
			ans_view = xInflater.inflate(R.layout.things_answer_layout, null);
			TextView t_answer_item=(TextView) ans_view.findViewById(R.id.txt_answer_item);
			ImageView image=(ImageView) ans_view.findViewById(R.id.image);
			ans_view.findViewById(R.id.vw_line).setVisibility(View.GONE);
			image.setBackgroundResource(R.drawable.radio_true);
			imglist2.add(image);
			t_answer_item.setText(newList.get(0).get("name").toString());
			timestate = Integer.parseInt(newList.get(0).get("key").toString());
			vote_list.addView(ans_view);
		}else if(newList.size()>1){
			for(int i=0;i<newList.size();i++){
				ans_view = xInflater.inflate(R.layout.things_answer_layout, null);
				TextView t_answer_item=(TextView) ans_view.findViewById(R.id.txt_answer_item);
				ImageView image=(ImageView) ans_view.findViewById(R.id.image);
				// Only the last row hides its divider.
				if(i==newList.size()-1){
					ans_view.findViewById(R.id.vw_line).setVisibility(View.GONE);
				}
				image.setBackgroundResource(R.drawable.radio_false);
				imglist2.add(image);
				t_answer_item.setText(newList.get(i).get("name").toString());
				// The tag holds the row index for the click handler.
				ans_view.setTag(i);
				ans_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag index picks the row, marks only its image as selected and stores
						// that entry's "key".
						int key=Integer.parseInt(v.getTag().toString());
						for(int j=0;j<imglist2.size();j++){
							imglist2.get(j).setBackgroundResource(j==key?R.drawable.radio_true:R.drawable.radio_false);
						}
						timestate = Integer.parseInt(newList.get(key).get("key").toString());
					}
				});
				vote_list.addView(ans_view);
			}
		}
	}

	/**
	 * "#.00" always gives two decimals and drops a leading zero, e.g. 12.3 gives "12.30" and 0.5
	 * gives ".50".
	 */
	public String two_zero(double d){
		DecimalFormat dd=new DecimalFormat("#.00");
		return dd.format(d);
	}

}
