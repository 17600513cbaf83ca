/*
 * Runs a booking form for one ride: the user picks a bookable day on a calendar, a ride time from
 * a server list, a passenger count, an optional round trip, a drop-off station when type is "2",
 * and a payment method, then submits the order and opens the Alipay or wxpay payment screen.
 * onCreate reads the "map" intent extra and wires the listeners. init rebuilds the calendar and
 * calls changeTime, which fetches ride times and, on success, calls refreshPrice and setVoteView.
 * All choices live in fields that the listeners and network callbacks read and write, and the
 * order button reads them last.
 */
package com.quadador.wangfei.product.train;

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
import com.quadador.wangfei.product.community.CommunityStationActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.calender.CalendarLayout;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings({"unchecked","deprecation"})
public class TrainIOActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title,tv_dj,tv_zj,tv_oj,tv_month,tv_choice,tv_rs,xlbz,tv_where;
	private RelativeLayout ri_state;
	// Set in onCreate and used there to reach the "local" SharedPreferences.
	private static TrainIOActivity instance;
	private ProgressDialog pDialog;
	SimpleDateFormat simpleDateFormat ;
	private Date currentDate ;
	private Button jia,jian,order;
	LinearLayout calendermain;
	CalendarLayout ca1enderlayout;
	private RadioGroup rgroup;
	ImageView nextView , preView;
	// optiondate lists the bookable days as "yyyy-M-d," entries, each followed by a comma; ewhere
	// and gps are the drop-off station name and its coordinates string.
	private String optiondate = "",ewhere="",gps="";
	// peoplenum stays between 1 and cheknum. payId is 0 until a payment radio is chosen, then 1
	// (zfb) or 9 (wxzf). direction is sent as v_ctype, istwo as v_fstate, and timestate is the
	// chosen ride time's server key; 0 means none.
	private int peoplenum = 1,bstate = 0,cheknum,payId=0,direction=0,istwo=0,timestate=0;
	// checkdate is the chosen day without a trailing comma; checkString is the same day with a
	// comma and stays empty until a day is tapped.
	private String checkdate = "",checkString = "",bid = "",type = "1";
	// Month shown by the calendar; the arrow buttons move it one month at a time.
	private Calendar cal = Calendar.getInstance();
	// aprice is the last total_price from the server and is sent as the order price.
	private double fprice,aprice;
	private LayoutInflater xInflater;
	private LinearLayout vote_list;
	private View ans_view;
	private ArrayList<ImageView> imglist2;
	private CheckBox cb_all;
	// Ride time entries, each with a display "name" and a numeric "key".
	private List<Map<String, Object>> newList;
	// mapInfo is the intent map and is passed on to the station screen; mapxx holds the data of a
	// created order.
	private Map<String, Object> mapxx,mapInfo; 
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.train_iorder);
		// The "map" extra must carry "id" and "type"; the toString calls throw if either is
		// absent.
		mapInfo = (Map<String, Object>) this.getIntent().getSerializableExtra("map");
		bid = mapInfo.get("id").toString();
		type = mapInfo.get("type").toString();
		TrainIOActivity.instance = this;
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提交订单");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrainIOActivity.this.finish();
			}
		});
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		xInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tv_dj = (TextView) findViewById(R.id.tv_dj);
		tv_zj = (TextView) findViewById(R.id.tv_zj);
		tv_oj = (TextView) findViewById(R.id.tv_oj);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_choice = (TextView) findViewById(R.id.tv_choice);
		tv_where = (TextView) findViewById(R.id.tv_where);
		tv_where.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(TrainIOActivity.this,CommunityStationActivity.class);
				// The current station goes along so the station screen can show it; its answer
				// comes back through onActivityResult.
				mapInfo.put("where",ewhere);
				mapInfo.put("gps",gps);
				intent1.putExtra("map",(Serializable)mapInfo);
				startActivityForResult(intent1, 200);	
			}
		});
		// Type "2" rides need a drop-off station, so the map must also hold u_gps and u_where.
		if("2".equals(type)){
			gps = mapInfo.get("u_gps").toString();
			ewhere = mapInfo.get("u_where").toString();
			tv_where.setText(ewhere);
			tv_where.setVisibility(View.VISIBLE);
		}else{
			tv_where.setVisibility(View.GONE);
		}
		// If "cxdate" or "num" is missing or not numeric, the catch falls back to today as the
		// only bookable day, with up to 5 passengers and bstate left at 0.
		try{
			optiondate = mapInfo.get("cxdate").toString();
			cheknum = Integer.parseInt(mapInfo.get("num").toString());
			bstate = 1;
			fprice = 111;
			// split drops trailing empty strings, so "a,b," yields [a, b]; the first listed day
			// sets the opening month and becomes the preselected checkdate.
			String[] ss = optiondate.split(",");
			if("".equals(optiondate) || ss==null || ss.length<1){
				currentDate = new Date();
			}else{
				currentDate = new SimpleDateFormat("yyyy-MM-dd").parse(ss[0]); 
				checkdate=ss[0];
			}
		}catch(Exception e){
			Date date = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			String s = calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-"
					+ calendar.get(Calendar.DAY_OF_MONTH);
			// Month and day are not zero-padded here, matching the form built from checkdate, so
			// the contains check at submit can find it.
			optiondate = s+",";
			currentDate = date;
			cheknum = 5;
			fprice = 50;
		}
		// The first price request goes out with one passenger and an empty checkString.
		refreshPrice();
		xlbz = (TextView) findViewById(R.id.tv_xlbz);
		// A cached JSON string under "local_string" may carry a notice text at v_data.trainbz,
		// which is shown when it is non-empty.
		SharedPreferences sp_time = TrainIOActivity.instance.getSharedPreferences("local",0);
		String  localbz= sp_time.getString("local_string", "");
		if(!"".equals(localbz)){
			Map<String, Object> maplocal = JSON.parseObject(localbz,new TypeReference<Map<String, Object>>(){});
			String trainbz = ((Map<String, Object>)maplocal.get("v_data")).get("trainbz").toString();
			if(!"".equals(trainbz)){
				xlbz.setText(trainbz);
			}
		}
		ri_state = (RelativeLayout) findViewById(R.id.ri_state);
		cb_all = (CheckBox) findViewById(R.id.cb_all);
		// direction only becomes non-zero when bstate is 1, 2 or 4; after the fallback path bstate
		// is 0, so direction stays 0.
		if(bstate >0){
			if(bstate==4){
				tv_choice.setText("往返预订优惠票价"+two_zero(fprice)+"元");
				ri_state.setVisibility(View.VISIBLE);
				cb_all.setVisibility(View.VISIBLE);
				direction =1;
			}
			if(bstate==1 || bstate==2){
				direction = bstate;
			}
		}
		jia  = (Button) findViewById(R.id.bt_jia);
		jian  = (Button) findViewById(R.id.bt_jian);
		order  = (Button) findViewById(R.id.bt_order);
		rgroup = (RadioGroup) this.findViewById(R.id.rg_dd_zffs);
		tv_rs = (TextView) findViewById(R.id.tv_rs);
		// With a cap of one passenger the count cannot change, so both buttons start grey.
		if(cheknum==1){
			jia.setBackgroundResource(R.drawable.jiagrey);
			jian.setBackgroundResource(R.drawable.jiagrey);
		}
		calendermain = (LinearLayout) findViewById(R.id.calender_main);  
		//当前日期
		cal.setTime(currentDate);
		nextView = (ImageView) findViewById(R.id.left_img);
		preView = (ImageView) findViewById(R.id.right_img);
		vote_list = (LinearLayout) findViewById(R.id.vote_list);
		// The first render shows the month of currentDate with the bookable days marked.
		init(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"+ cal.get(Calendar.DAY_OF_MONTH),optiondate);
		//上翻一个月
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.add keeps the day of month and clamps it, so day 31 becomes 30 when
				// moving into a 30-day month.
				cal.add(Calendar.MONTH, -1);
				String timeString = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
				init(timeString,optiondate);
			}
		});
		//下翻一个月
		preView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cal.add(Calendar.MONTH, 1);
				String timeString = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
				init(timeString,optiondate);
			}
		});
		//加
		jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plus only works while below cheknum, and each change asks the server for a new
				// price.
				if(cheknum>peoplenum){
					peoplenum = peoplenum +1;
					tv_rs.setText(peoplenum+"");
					refreshPrice();
					//修改按钮状态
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
		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The round-trip box maps to istwo 1 or 0 and reprices the order.
				if(isChecked){
					istwo=1;
				}else{
					istwo=0;
				}
				refreshPrice();
			}
		});
		//减
		jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Minus never goes below one passenger; at one, plus turns active again if the cap
				// allows more.
				if(peoplenum>1){
					peoplenum = peoplenum-1;
					tv_rs.setText(peoplenum+"");
					refreshPrice();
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
				// Payment choice becomes the code the server expects: 9 for wxzf, 1 for zfb.
				if(checkedId ==R.id.wxzf){
					payId =9;
				}else if(checkedId==R.id.zfb){
					payId =1;
				}
			}
		});
		order.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {			
				// An empty user id or phone means no login, so the login screen opens instead of
				// submitting.
				String userid = (String) BjbusApplication.getUsermap().get("v_uid");
				String tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if("".equals(userid) || "".equals(tel)){
					Intent intent1 = new Intent(TrainIOActivity.this,LoginActivity.class);
					intent1.putExtra("type", "finish");
					TrainIOActivity.this.startActivity(intent1);
				}else{
					// With no tapped day, the opening day is used; it must still appear in
					// optiondate.
					if("".equals(checkdate)){
						Calendar nowDate = Calendar.getInstance();
						nowDate.setTime(currentDate);
						checkdate = nowDate.get(Calendar.YEAR) + "-"
								+ (nowDate.get(Calendar.MONTH) + 1) + "-"
								+ nowDate.get(Calendar.DAY_OF_MONTH);
					}
					// Checks run in order (day, drop-off station for type "2", ride time,
					// payment), and the first failure shows a toast and stops the submit.
					Boolean b=true;
					if(b){
						// The trailing comma stops a prefix match: a day ending in "-1" would
						// otherwise match inside an entry ending in "-11,".
						if(!optiondate.contains(checkdate+",")){
							b = false;
							ToastUtils.makeText(TrainIOActivity.this, "请选择出行时间", Toast.LENGTH_SHORT).show();
						}
					}
					if(b){
						if("2".equals(type)){
							if("".equals(ewhere) || "".equals(gps) ){
								b = false;
								ToastUtils.makeText(TrainIOActivity.this, "请选择下车站点", Toast.LENGTH_SHORT).show();
							}
						}
					}
					if(b){
						if(timestate< 1){
							b = false;
							ToastUtils.makeText(TrainIOActivity.this, "请选择乘车时间", Toast.LENGTH_SHORT).show();
						}
					}
					if(b){
						if(payId== 0){
							b = false;
							ToastUtils.makeText(TrainIOActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
						}
					}
					if(b){
						// Nothing is sent when direction is 0, even after every check has passed.
						if(direction > 0){
							// Parameters go into a TreeMap, so CommonUtil.getUrl receives them in
							// sorted key order.
							Map<String, String> map = new TreeMap<String, String>();
							map.put("v_act","v_bjiorder");
							map.put("v_mid","10001");
							map.put("v_bid",bid);
							map.put("v_uid",userid);
							map.put("v_btype","22");
							map.put("v_bdate",checkdate);
							map.put("v_otype","1");
							map.put("v_ctype",direction+"");
							map.put("v_num",peoplenum+"");
							map.put("v_oin","");
							map.put("v_ointitle","");
							map.put("v_oincontent","");
							map.put("v_ocontent","");
							map.put("v_oprice",aprice+"");
							map.put("v_opay",payId+"");
							map.put("v_tstate",timestate+"");
							map.put("v_ewhere",ewhere);
							map.put("v_egps",gps);
							map.put("v_fstate",istwo+"");
							String stringUrl = CommonUtil.iterserver +"?"+ CommonUtil.getUrl(map);
							pDialog= ProgressDialog.show(TrainIOActivity.this, "请稍后","数据加载中");
							// The dialog can be cancelled, but the request keeps running and its
							// callback still acts.
							pDialog.setCancelable(true);
							HttpUtils.getClient().url(stringUrl).onExecute(new StringCallBack() {
								@Override
								public void onFailed(Throwable throwable) {
									pDialog.dismiss();
									HttpUtils.showToast(TrainIOActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
								}
								@Override
								public void onSucceed(String s) {
									pDialog.dismiss();
									Map<String, Object> map1 = JSON.parseObject(s,new TypeReference<Map<String, Object>>(){});
									// Status "00" means the order exists; its v_data must hold
									// price, oid, osn and paykey for the payment screen.
									if("00".equals(map1.get("v_status"))){
										mapxx = (Map<String, Object>) map1.get("v_data");
										if(payId == 1){
											Intent intent2 = new Intent(TrainIOActivity.this, AliPayActivity.class);
											HashMap<String, String> amap = new HashMap<String, String>();
											amap.put("price", mapxx.get("price").toString());
											amap.put("oid", mapxx.get("oid").toString());
											amap.put("osn", mapxx.get("osn").toString());
											amap.put("paykey", mapxx.get("paykey").toString());
											// Only the Alipay map also carries state "1".
											amap.put("state", "1");
											amap.put("type", "22");
											amap.put("busname", mapInfo.get("name").toString());
											intent2.putExtra("almap", amap);
											TrainIOActivity.this.startActivity(intent2);
										}else if(payId == 9){
											 Intent intent = new Intent(TrainIOActivity.this, PayActivity.class);
											 HashMap<String, String> amap = new HashMap<String, String>();
											 amap.put("price", mapxx.get("price").toString()); 
											 amap.put("oid", mapxx.get("oid").toString()); 
											 amap.put("osn", mapxx.get("osn").toString());
											 amap.put("paykey", mapxx.get("paykey").toString());
											 amap.put("type", "22");
											 amap.put("busname", mapInfo.get("name").toString());
											 intent.putExtra("almap",  amap);
											 TrainIOActivity.this.startActivity(intent);
										 }
										// The form closes once the order exists, whichever payment
										// screen opened.
										TrainIOActivity.this.finish();
									}else{
										ToastUtils.makeText(TrainIOActivity.this, map1.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}
				}
			}
		});
	}
	@SuppressLint("ClickableViewAccessibility")
	private void init(String time , String r_value){
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		calendermain.removeAllViews();
        ca1enderlayout = new CalendarLayout(TrainIOActivity.this,r_value,checkString);  //初始化日历
        ca1enderlayout.setLayoutParams(linearParams);
		Date date = null;
		if (time == null || "".equals(time)){
			date = new Date();
		}else{
			try {
				// time comes in "yyyy-M-d" form; SimpleDateFormat accepts it against the
				// "yyyy-MM-dd" pattern.
				date = simpleDateFormat.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String s = calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月";
		tv_month.setText(s);
		// Ride times are fetched for checkdate, which the day listener sets before calling init.
		changeTime();
		ca1enderlayout.setTheDay(date);
		//日历翻日的监听
		ca1enderlayout.setOnDaySelectListener(new CalendarLayout.OnDaySelectListener(){
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onDaySelectListener(View v, String time) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = simpleDateFormat.parse(time);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					checkdate = calendar.get(Calendar.YEAR) + "-"
							+ (calendar.get(Calendar.MONTH) + 1) + "-"
							+ calendar.get(Calendar.DAY_OF_MONTH);
					checkString = checkdate+",";
					init(time,optiondate);
				} catch (Exception e) {
				}
			}
		});
        calendermain.addView(ca1enderlayout);
	}
	//刷新价格
	private void refreshPrice(){
		// Price request for the current count, chosen day (with trailing comma) and round-trip
		// flag.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act","v_ksii");
		map.put("v_mid","10001");
		map.put("v_bid",bid);
		map.put("v_type","5");
		map.put("v_num",peoplenum+"");
		map.put("v_date",checkString);
		map.put("v_fstate",istwo+"");
		String stringUrl = CommonUtil.iterserver +"?"+ CommonUtil.getUrl(map);
		HttpUtils.getClient().url(stringUrl).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable throwable) {
				HttpUtils.showToast(TrainIOActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
			@Override
			public void onSucceed(String s) {
				Map<String, Object> map = JSON.parseObject(s,new TypeReference<Map<String, Object>>(){});
				// On success the unit, total and ticket prices are shown, and the total is kept
				// for the order request.
				if("00".equals(map.get("v_status"))){
					Map<String, Object> mapData = (Map<String, Object>) map.get("v_data");
					tv_dj.setText("￥"+mapData.get("unit_price"));
					aprice = Double.parseDouble(mapData.get("total_price").toString());
					tv_zj.setText("￥"+two_zero(aprice));
					tv_oj.setText("￥"+two_zero(Double.parseDouble(mapData.get("ticket_price").toString())));
				}else{
					ToastUtils.makeText(TrainIOActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	//保留两位小数点
	public String two_zero(double d) {
		  // "#.00" always gives two decimals but no leading zero: 50 becomes "50.00" and 0.5
		  // becomes ".50".
		  java.text.DecimalFormat myformat = new java.text.DecimalFormat();
		  myformat.applyPattern("#.00");
		  return myformat.format(d);
	}
	//获取乘车时间
	private void changeTime(){
		// Ride times for checkdate; on success the price is refreshed and the choice list is
		// rebuilt.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act","v_showtraintime");
		map.put("v_mid","10001");
		map.put("v_id",bid);
		map.put("v_date", checkdate);
		String stringUrl = CommonUtil.iterserver +"?"+ CommonUtil.getUrl(map);
		HttpUtils.getClient().url(stringUrl).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable throwable) {
				HttpUtils.showToast(TrainIOActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
			@Override
			public void onSucceed(String s) {
				Map<String, Object> map = JSON.parseObject(s,new TypeReference<Map<String, Object>>(){});
				if("00".equals(map.get("v_status"))){
					refreshPrice();
					newList = (List<Map<String, Object>>) map.get("v_data");
					setVoteView();
				}else{
					ToastUtils.makeText(TrainIOActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@SuppressLint("InflateParams")
	public void setVoteView() {
		// Any earlier ride time choice is cleared, so a new day always needs a new choice.
		timestate = 0;
		vote_list.removeAllViews();
		imglist2=new ArrayList<ImageView>();
		// A single ride time is selected at once; with several, the user must tap one, and an
		// empty list leaves timestate at 0, which blocks submit.
		if(newList.size()==1){
			ans_view = xInflater.inflate(R.layout.things_answer_layout, null);
			TextView t_answer_item=(TextView) ans_view.findViewById(R.id.txt_answer_item);
			ImageView image=(ImageView) ans_view.findViewById(R.id.image);
			View vw_line=ans_view.findViewById(R.id.vw_line);
			vw_line.setVisibility(View.GONE);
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
				View vw_line=ans_view.findViewById(R.id.vw_line);
				if(i==newList.size()-1){
					vw_line.setVisibility(View.GONE);
				}
				image.setBackgroundResource(R.drawable.radio_false);
				imglist2.add(image);
				t_answer_item.setText(newList.get(i).get("name").toString());
				// The row's index is kept in its tag so the shared click handler knows which row
				// was tapped.
				ans_view.setTag(i);
				ans_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag indexes both newList and imglist2; the selected row is marked
						// only by its background drawable.
						int key=Integer.parseInt(v.getTag().toString());
						for(int j=0;j<imglist2.size();j++){
							if(j==key){
								imglist2.get(j).setBackgroundResource(R.drawable.radio_true);
							}else{
								imglist2.get(j).setBackgroundResource(R.drawable.radio_false);
							}
						}
						// timestate takes the entry's server key, not the row index.
						timestate = Integer.parseInt(newList.get(key).get("key").toString());
					}
				});
				vote_list.addView(ans_view);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 carries the chosen station; other results leave the current station
		// unchanged.
		if(resultCode == 20){
			Bundle bundle = data.getExtras();
			ewhere = bundle.getString("station");  
			gps = bundle.getString("gps"); 
			// The station is stored in mapInfo under u_gps and u_where.
			mapInfo.put("u_gps", gps);
			mapInfo.put("u_where", ewhere);
			tv_where.setText(ewhere);
		}
	}
}
