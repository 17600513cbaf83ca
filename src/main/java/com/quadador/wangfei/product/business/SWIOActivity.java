/*
 * Shows an order form for a bus run passed in through the intent as a serialized map. The user
 * picks a passenger count, fills one passenger row per seat, picks a payment method and an
 * invoice, and then submits the order, which opens the matching payment screen. onCreate copies
 * the map into fields (bid, status, sdate, ishtz, price) that both request builders reuse later.
 * Each plus or minus tap changes peoplenum at once and calls ksii, which asks the server for a new
 * price. On success the adapter gains or drops a row to match, and on failure revertPeople undoes
 * the count. Passenger rows live in SWPeopleAdapter, and submitting joins them into one delimited
 * string for the order request.
 */
package com.quadador.wangfei.product.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.listener.NoDoubleClickListener;
import com.quadador.wangfei.pay.alipay.AliPayActivity;
import com.quadador.wangfei.pay.wxpay.PayActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.user.PassengerLActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * SWIOActivity
 * 商务包车下单页面
 */
public class SWIOActivity extends Activity{
	/**
	 * Holds the passenger rows; the submit handler reads its list and ksii's success callback
	 * resizes it.
	 */
	private SWPeopleAdapter adapter;
	private NoScrollListView line_people;
	private ProgressDialog pDialog;
	private TextView tv_title,tv_name,tv_sdate,tv_type,tv_num,tv_discount,tv_original,tv_market,tv_remarks;
	private RelativeLayout rl_fpxx;
	private TextView tv_gsmc,tv_qtxx,tv_gr;
	private TextView tv_xlbz;
	private RelativeLayout rl_xlbz;
	private ImageView iv_xlbz;
	private ImageButton leftButton;
	private Button bt_jian,bt_jia;
	private Button bt_submit;
	private RadioGroup rgroup;
	/**
	 * Set in onCreate and used there to open the "local" shared preferences.
	 */
	private static SWIOActivity instance;
	/**
	 * date is the day count shown in the type label: 22 by default, then fnum, then the number of
	 * sdate entries. peoplenum stays between 1 and cheknum (5) through the buttons. peoplestatus
	 * records the last tap, 0 for minus and 1 for plus.
	 */
	private int date = 22,peoplenum = 1,cheknum=5,peoplestatus = 0;
	private Map<String,Object> mapall;
	private String bid = "";
	private String status = "1";
	private String sdate = "";
	private String price = "";
	/**
	 * "1" makes v_pic required on submit for non-"5" orders and keeps each row's lihtz section
	 * visible; "0" hides that section.
	 */
	private String ishtz = "1";
	/**
	 * Stays 0 until a payment radio button is checked, and submit refuses to send while it is 0.
	 */
	private int payId = 0;
	private List<String> stations;
	private List<Map<String,Object>> listmap;
	/**
	 * Invoice kind from the last InvoiceActivity result; it decides what the invoice screen is
	 * given when it is reopened.
	 */
	private String type = "1";
	/**
	 * These three are sent as v_ointitle, v_oincontent and v_oduty, and only the handler changes
	 * them.
	 */
	private String ointitle = "";
	private String oincontent = "";
	private String oduty = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.swbc_iorder);

		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提交订单");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SWIOActivity.this.finish();
			}
		});
		
		// Each later read of this map uses get(key).toString(), so the map must carry name, stime,
		// status, sdate, ishtz, id, siteinfo, discount, original and market.
		mapall = (Map<String, Object>) getIntent().getSerializableExtra("map");
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sdate = (TextView) findViewById(R.id.tv_sdate);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_original = (TextView) findViewById(R.id.tv_original);
		tv_market = (TextView) findViewById(R.id.tv_market);
		tv_remarks = (TextView) findViewById(R.id.tv_remarks);
		bt_jian = (Button) findViewById(R.id.bt_jian);
		bt_jia = (Button) findViewById(R.id.bt_jia);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		
		tv_name.setText(mapall.get("name").toString()+"("+mapall.get("stime").toString()+")");
		
		status = mapall.get("status").toString();
		sdate = mapall.get("sdate").toString();
		ishtz = mapall.get("ishtz").toString();
		bid = mapall.get("id").toString();
		
		// fnum replaces the default 22 but is itself overridden below when sdate is non-empty.
		if(mapall.containsKey("fnum")){
			date = Integer.parseInt(mapall.get("fnum").toString());
		}
		
		// The day count is the number of comma-separated entries, and the label drops the last
		// character. For example, "a,b," splits to two entries, because split drops trailing empty
		// strings, so date is 2 and the label shows "a,b".
		if(!"".equals(sdate)){
			date = sdate.split(",").length;
			tv_sdate.setText(sdate.substring(0, sdate.length()-1));
		}else{
			((TextView)findViewById(R.id.tv_line)).setVisibility(View.GONE);
			tv_sdate.setVisibility(View.GONE);
		}
		
		// Any status outside "1" to "5" leaves the type label as laid out.
		if("1".equals(status)){
			tv_type.setText("整周期("+date+"天)");
		}else if("2".equals(status)){
			tv_type.setText("剩余日("+date+"天)");
		}else if("3".equals(status)){
			tv_type.setText("次日余坐("+date+"天)");
		}else if("4".equals(status)){
			tv_type.setText("限行日("+date+"天)");
		}else if("5".equals(status)){
			tv_type.setText("当日余坐("+date+"天)");
		}
		
		// A cached JSON string is read from these preferences; if it is non-empty, its
		// v_data.swdgbz value replaces the remarks text unless that value is empty.
		SharedPreferences sp = instance.getSharedPreferences("local", MODE_PRIVATE);
    	String datastr = sp.getString("local_string", "");
		if(!"".equals(datastr)){
			Map<String,Object> datamap = JSON.parseObject(datastr,new TypeReference<Map<String,Object>>(){});
			String remark = ((Map<String,Object>) datamap.get("v_data")).get("swdgbz").toString();
			if(!"".equals(remark)){
				tv_remarks.setText(remark);
			}
		}
		
		iv_xlbz = (ImageView) findViewById(R.id.iv_xlbz);
		rl_xlbz = (RelativeLayout) findViewById(R.id.rl_xlbz);
		tv_xlbz = (TextView) findViewById(R.id.tv_xlbz);
		// An empty xlbz hides both the route-note icon and its row; any other value is shown.
		if("".equals(mapall.get("xlbz"))){
			iv_xlbz.setVisibility(View.GONE);
			rl_xlbz.setVisibility(View.GONE);
		}else{
			tv_xlbz.setText(mapall.get("xlbz").toString());
			iv_xlbz.setVisibility(View.VISIBLE);
			rl_xlbz.setVisibility(View.VISIBLE);
		}

		
		// Entry 0 is a prompt, so spinner index 0 never names a real station. Only sites whose
		// state is "0" or "1" are offered.
		stations = new ArrayList<String>();
		List<Map<String,Object>> stationlist = (List<Map<String, Object>>) mapall.get("siteinfo");
		stations.add("请选择上车站点");
		for(int i=0;i<stationlist.size();i++){
			Map<String,Object> map = stationlist.get(i);
			if("0".equals(map.get("state").toString()) || "1".equals(map.get("state").toString())){
				stations.add(map.get("site").toString());				
			}
		}

		// Starts at 1 to match peoplenum and the single empty row the adapter is created with.
		tv_num.setText("1");

		tv_discount.setText(mapall.get("discount").toString());
		tv_original.setText(mapall.get("original").toString());
		// price starts as the market value and is later replaced by the fprice from ksii; the
		// submit handler sends it as v_oprice.
		price = mapall.get("market").toString();
		tv_market.setText(price);
		
		bt_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Minus works only above 1. The count drops before the server call, then the icons
				// update: at 1 the minus icon turns plain and the plus icon is re-enabled if still
				// below cheknum.
				if(peoplenum > 1){
					peoplenum --;
					peoplestatus = 0;
					tv_num.setText(""+peoplenum);
					ksii();
					if(peoplenum > 1){
						bt_jian.setBackgroundResource(R.drawable.jianyellow);
					}else{
						bt_jian.setBackgroundResource(R.drawable.jian);
						if(cheknum > peoplenum){
							bt_jia.setBackgroundResource(R.drawable.jia);
						}
					}
				}
				
			}
		});
		bt_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Plus works only below cheknum. For example, with cheknum 5, a tap at 4 makes the
				// count 5 and greys the plus icon; a further tap only keeps it grey.
				if(cheknum > peoplenum){
					peoplenum ++;
					peoplestatus = 1;
					tv_num.setText(""+peoplenum);
					ksii();
					if(cheknum > peoplenum){
						bt_jia.setBackgroundResource(R.drawable.jia);
					}else{
						bt_jia.setBackgroundResource(R.drawable.jiagrey);
					}
					bt_jian.setBackgroundResource(R.drawable.jianyellow);
				}else{
					bt_jia.setBackgroundResource(R.drawable.jiagrey);
				}
				
			}
		});


		rgroup = (RadioGroup) findViewById(R.id.rg_dd_zffs);

		// The wxzf button sets 9 and the zfb button sets 1; these two values later pick
		// PayActivity or AliPayActivity.
		rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.wxzf){
					payId = 9;
				}else if(checkedId == R.id.zfb){
					payId = 1;
				}
			}
		});
		
		
		rl_fpxx = (RelativeLayout) findViewById(R.id.rl_fpxx);
		tv_gsmc = (TextView) findViewById(R.id.tv_tt);
		tv_qtxx = (TextView) findViewById(R.id.tv_qtxx);
		tv_gr = (TextView) findViewById(R.id.tv_gr);
		// Opens the invoice screen with request code 200 and the current type. Any type other than
		// "1" or "2" is sent as "3" along with the current title, details and tax id. The result
		// returns to onActivityResult with result code 30.
		rl_fpxx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SWIOActivity.this,InvoiceActivity.class);
				if("1".equals(type)){
					intent.putExtra("type","1");
				}else if("2".equals(type)){
					intent.putExtra("type","2");
				}else{
					intent.putExtra("type","3");
					intent.putExtra("gsmc", tv_gsmc.getText().toString());
					intent.putExtra("qtxx", tv_qtxx.getText().toString());
					intent.putExtra("duty", oduty);
				}
				startActivityForResult(intent,200);
			}
		});
		
		bt_submit.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// An empty uid or tel sends the user to the login screen instead of submitting.
				String uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if("".equals(uid) || "".equals(tel)){
					Intent intent = new Intent(SWIOActivity.this, LoginActivity.class);
	    			intent.putExtra("type","finish");
					SWIOActivity.this.startActivity(intent);
				}else{
					
					// This is the adapter's own list, so it holds every edit made in the rows.
					listmap = adapter.showList();
					
					// textBol starts true, and once any row lacks a required field it stays false.
					// Only rows checked while it is still true are appended, and a false value
					// blocks the submit.
					boolean textBol = true;
					String oblist = "";
					for(int i=0;i<listmap.size();i++){
						Map<String,Object> map = listmap.get(i);
						// Status "5" rows need only a phone. Other rows need a name and phone,
						// plus v_pic when ishtz is "1". Every row needs a boarding station in
						// v_area.
						if("5".equals(status)){
							if("".equals(map.get("v_ptel").toString())){
								textBol = false;
							}
						}else{							
							if("1".equals(ishtz)){
								if("".equals(map.get("v_pname").toString()) ||
										"".equals(map.get("v_ptel").toString()) ||
										"".equals(map.get("v_pic").toString())){
									textBol = false;
								}
							}else{
								if("".equals(map.get("v_pname").toString()) ||
										"".equals(map.get("v_ptel").toString())){
									textBol = false;
								}
							}							
						}
						if("".equals(map.get("v_area").toString())){
							textBol = false;
						}
						// Each row is encoded as name|tel|pic|area!!. For example, two rows give
						// "A|1|x|S!!B|2|y|T!!".
						if(textBol){
							oblist += 
							map.get("v_pname").toString()+"|"+
							map.get("v_ptel").toString()+"|"+
							map.get("v_pic").toString()+"|"+
							map.get("v_area").toString()+"!!";
						}
					}
					
					// The payment method is checked before the passenger data, so a missing
					// payment method is reported first.
					if(payId > 0){
						if(textBol){
							//乘客信息必填
							pDialog = ProgressDialog.show(SWIOActivity.this, "请稍后", "订单提交中...");
							pDialog.setCancelable(true);
							// Drops the trailing "!!": for example, "A|1|x|S!!" becomes "A|1|x|S".
							oblist = oblist.substring(0, oblist.length()-2);
							// TreeMap iterates its keys in sorted order.
							Map<String,String> bodyParam = new TreeMap<String,String>();
							bodyParam.put("v_act", "v_siorder");
							bodyParam.put("v_mid", "10001");
							bodyParam.put("v_bid", bid);
							bodyParam.put("v_uid", uid);
							bodyParam.put("v_btype", "2");
							bodyParam.put("v_bdate", sdate);
							bodyParam.put("v_otype", status);
							bodyParam.put("v_oblist", oblist);
							bodyParam.put("v_ointitle", ointitle);
							bodyParam.put("v_oincontent", oincontent);
							bodyParam.put("v_ocontent", "");
							bodyParam.put("v_oduty", oduty);
							bodyParam.put("v_oprice", price);
							bodyParam.put("v_opay", payId+"");
							String params = CommonUtil.iterserver+"?"+CommonUtil.getUrl(bodyParam);
							// Replaces | and ! in the whole URL with their percent escapes, so the
							// separators in v_oblist reach the server encoded.
							params = params.replace("|", "%7c").replace("!", "%21");
							HttpUtils.getClient().url(params).onExecute(new StringCallBack() {
								@Override
					            public void onFailed(Throwable e) {
									pDialog.dismiss();
									HttpUtils.showToast(SWIOActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
					            }

					            @Override
					            public void onSucceed(String response) {
					            	pDialog.dismiss();
					                Map<String, Object> jsonMap = JSON.parseObject(response, new TypeReference<Map<String, Object>>(){});
					                // On "00", v_data supplies price, oid, osn and paykey for the
					                // payment screen. A payId of 1 opens AliPayActivity and 9
					                // opens PayActivity, and then this screen finishes.
					                if("00".equals(jsonMap.get("v_status"))){
					                	Map<String, Object> datamap = (Map<String, Object>) jsonMap.get("v_data");
					                	HashMap<String, String> almap = new HashMap<>();
										almap.put("price", datamap.get("price").toString());
										almap.put("oid", datamap.get("oid").toString());
										almap.put("osn", datamap.get("osn").toString());
										almap.put("paykey", datamap.get("paykey").toString());
										almap.put("busname", mapall.get("name").toString()+"("+mapall.get("stime").toString()+")");
										Intent intent = null;
										if(payId == 1){
											intent = new Intent(SWIOActivity.this, AliPayActivity.class);
										}else if(payId == 9){
											intent = new Intent(SWIOActivity.this, PayActivity.class);
										}
										
										intent.putExtra("almap", almap);
										startActivity(intent);
					                	finish();
					                }else{
					                	// Any other status shows the server's v_scontent message.
					                	ToastUtils.makeText(SWIOActivity.this, jsonMap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
					                }
					                
					            }
					        });
						}else{
							ToastUtils.makeText(SWIOActivity.this, "乘客信息不能为空", Toast.LENGTH_SHORT).show();
						}
					}else{
						ToastUtils.makeText(SWIOActivity.this, "请选择付款方式", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
		
		listmap = new ArrayList<Map<String,Object>>();
		line_people = (NoScrollListView) findViewById(R.id.line_people);
		adapter = new SWPeopleAdapter(this, stations);
		line_people.setAdapter(adapter);
		
	}

	/**
	 * Asks the server to price the current peoplenum for this run, dates and status. A "00" reply
	 * updates the discount, original and final price and resizes the passenger list; any other
	 * reply or a failure rolls the count back.
	 */
	private void ksii(){
		// Captured now, so the callback acts on the direction of this request even if peoplestatus
		// changes before the reply arrives.
		final int reqStatus = peoplestatus;
		String uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// Without a stored uid and tel, no price request is sent and the login screen opens.
		if("".equals(uid) || "".equals(tel)){
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type","finish");
			startActivity(intent);
		}else{
			Map<String, String> bodyParam = new TreeMap<String, String>();
			bodyParam.put("v_act", "v_oswprice");
			bodyParam.put("v_mid", "10001");
			bodyParam.put("v_bid", bid);
			bodyParam.put("v_bdate", sdate);
			bodyParam.put("v_num", peoplenum+"");
			bodyParam.put("v_state", status);
			bodyParam.put("v_uid", uid);
			bodyParam.put("v_tel", tel);
			String params = CommonUtil.iterserver+"?"+CommonUtil.getUrl(bodyParam);
			HttpUtils.getClient().url(params).onExecute(new StringCallBack() {
				@Override
	            public void onFailed(Throwable e) {
	                // Undoes the count change the caller already made before this request.
	                revertPeople(reqStatus);
	                HttpUtils.showToast(SWIOActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
	            }

	            @Override
	            public void onSucceed(String response) {
	                Map<String, Object> jsonMap = JSON.parseObject(response, new TypeReference<Map<String, Object>>(){});
	                if("00".equals(jsonMap.get("v_status"))){
	                	Map<String, Object> datamap = (Map<String, Object>) jsonMap.get("v_data");
	                	tv_discount.setText(datamap.get("srate").toString());
	                	tv_original.setText(datamap.get("sprice").toString());
	                	price = datamap.get("fprice").toString();
	                	tv_market.setText(price);
	                	// A 0 removes the last row and a 1 appends an empty one, so the rows
	                	// follow the count the server accepted.
	                	adapter.chenge(reqStatus);
	                }else{
	                	revertPeople(reqStatus);
	                	ToastUtils.makeText(SWIOActivity.this, jsonMap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
	                }
	                
	            }
	        });
		}
	}

	/**
	 * Undoes one button tap. A state of 0 (minus) adds one back and anything else subtracts one.
	 * For example, minus from 2 gives 1, and a failed price request returns it to 2 with the minus
	 * icon yellow again. Both icons are then recomputed from the restored count.
	 */
	private void revertPeople(int state){
		peoplenum += (state == 0) ? 1 : -1;
		tv_num.setText(""+peoplenum);
		bt_jian.setBackgroundResource(peoplenum > 1 ? R.drawable.jianyellow : R.drawable.jian);
		bt_jia.setBackgroundResource(cheknum > peoplenum ? R.drawable.jia : R.drawable.jiagrey);
	}
	
	
	/**
	 * Applies an invoice result that onActivityResult sends as message 2, with the invoice
	 * screen's bundle as data.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            //通过msg传递过来的信息更新ui  
            switch(msg.what){  
	            case 2:  
	            	Bundle bundle = msg.getData();
	            	// Type "3" shows the company title and details and keeps the title, details
	            	// and tax id for the order request.
	            	if("3".equals(bundle.get("type").toString())){
	            		tv_qtxx.setVisibility(View.VISIBLE);
	            		tv_gsmc.setVisibility(View.VISIBLE);
	            		tv_gr.setVisibility(View.GONE);
	            		ointitle = bundle.get("gsmc").toString();
	            		oincontent = bundle.get("qtxx").toString();
	            		oduty = bundle.get("duty").toString();
		            	tv_gsmc.setText(ointitle);
		            	tv_qtxx.setText(oincontent);
	            	}else if("2".equals(bundle.get("type").toString())){
	            		tv_qtxx.setVisibility(View.GONE);
	            		tv_gsmc.setVisibility(View.GONE);
	            		tv_gr.setVisibility(View.VISIBLE);
	            		tv_gr.setText("个人");
	            		// A personal invoice sends "个人" as the title, empty details and no tax id.
	            		ointitle = "个人";
	            		oincontent = "";
	            		oduty = "";
	            	}else{
	            		// Any other type hides all invoice labels and clears the three invoice
	            		// fields.
	            		tv_qtxx.setVisibility(View.GONE);
	            		tv_gsmc.setVisibility(View.GONE);
	            		tv_gr.setVisibility(View.GONE);
	            		ointitle = "";
	            		oincontent = "";
	            		oduty = "";
	            	}
	            	
	                break;  
	        }  
        }  
	};  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; the result code alone decides. Code 20 comes from the
		// passenger picker: its string index picks the row, whose name, phone and id are
		// overwritten, while v_area is kept.
		if(resultCode==20){
			Bundle bundle = data.getExtras();
			int index = Integer.parseInt(bundle.getString("index"));
			Map<String,Object> map = new HashMap<>();
			map.put("v_pname", bundle.getString("v_pname"));
			map.put("v_ptel", bundle.getString("v_ptel"));
			map.put("v_pic", bundle.getString("v_pic"));
			adapter.setList(index, map);
		}else if(resultCode == 30){
			Bundle bundle = data.getExtras();
			type = bundle.get("type").toString();
			Message msg = new Message();  
			msg.setData(bundle); 
		    msg.what = 2;  
		    handler.sendMessage(msg);  
		}
		
	}
	
	
	/**
	 * Keeps one map per passenger with keys v_pname, v_ptel, v_pic and v_area, each starting as an
	 * empty string. It begins with one row to match a count of 1.
	 */
	class SWPeopleAdapter extends BaseAdapter {
		private Context context;  
		private LayoutInflater mInflater;
		private List<Map<String, Object>> listmap;
		private List<String> station;
		public SWPeopleAdapter(Context context, List<String> station) {
			this.context = context;
			listmap = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<>();
			map.put("v_pname", "");
			map.put("v_ptel", "");
			map.put("v_pic", "");
			map.put("v_area", "");
			
			listmap.add(map);
			mInflater = LayoutInflater.from(context);
			this.station = station;
		} 
		
		@Override 
		public int getCount() {
			return listmap.size();
		}
		@Override
		public Object getItem(int position) {
			return listmap.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Returns the live list rather than a copy, so the submit handler sees the latest edits.
		 */
		public List<Map<String,Object>> showList(){
			return listmap;
		}
		
		/**
		 * A 0 drops the last row and any positive value appends a blank row; a negative value only
		 * refreshes the list.
		 */
		public void chenge(int state){
			if(state == 0){
				listmap.remove(listmap.size()-1);
			}else if(state > 0){
				Map<String,Object> map = new HashMap<>();
				map.put("v_pname", "");
				map.put("v_ptel", "");
				map.put("v_pic", "");
				map.put("v_area", "");
				listmap.add(map);
			}
			notifyDataSetChanged(); 
		}
		
		/**
		 * Fills a row picked from the passenger list; its station choice in v_area is not touched.
		 */
		public void setList(int position,Map<String,Object> temp){
			listmap.get(position).put("v_pname", temp.get("v_pname").toString());
			listmap.get(position).put("v_ptel", temp.get("v_ptel").toString());
			listmap.get(position).put("v_pic", temp.get("v_pic").toString());
			notifyDataSetChanged(); 
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Status "5" inflates a different row layout; the others use swbc_ckitem. The holder
			// is kept as the view's tag for reuse.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				if("5".equals(status)){
					convertView=mInflater.inflate(R.layout.swbc_ckunhtzitem, null);
				}else{
					convertView=mInflater.inflate(R.layout.swbc_ckitem, null);
				}
				holder.et_name = (EditText) convertView.findViewById(R.id.et_name);
				holder.et_tel = (EditText) convertView.findViewById(R.id.et_tel);
				holder.et_pic = (EditText) convertView.findViewById(R.id.et_pic);
				holder.et_station = (Spinner) convertView.findViewById(R.id.et_station);
				holder.iv_sel = (ImageView) convertView.findViewById(R.id.iv_sel);
				holder.lihtz = (LinearLayout) convertView.findViewById(R.id.lihtz);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The text watchers read the row index from these tags, so a new or recycled view is
			// tagged with its position.
			holder.et_name.setTag(position);  
			holder.et_tel.setTag(position);
			holder.et_pic.setTag(position);
			
			// For non-"5" orders with ishtz "0", the lihtz section is hidden.
			if(!"5".equals(status)){
				if("0".equals(ishtz)){
					holder.lihtz.setVisibility(View.GONE);
				}
			}
			
			// A fresh spinner adapter over the shared station list is built on each call.
			ArrayAdapter<String> sta = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, station);
			sta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //设置下拉列表风格
			holder.et_station.setAdapter(sta);
			
			holder.et_station.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
				@Override  
				public void onItemSelected(AdapterView<?> parentView, View itemView, int itemPosition,  
						long id) {  
					// Index 0 is the prompt, so choosing it leaves any earlier v_area in place;
					// onNothingSelected clears it instead.
					if(itemPosition != 0){
						listmap.get(position).put("v_area", station.get(itemPosition).toString());	
					}
				}  
  
				@Override  
				public void onNothingSelected(AdapterView<?> parentView) {  
					listmap.get(position).put("v_area","");
				}  
			});
			       
			// Opens the passenger list with the row index as a string and type "select"; the pick
			// comes back with result code 20.
			holder.iv_sel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,PassengerLActivity.class);
					intent.putExtra("index", String.valueOf(position));
					intent.putExtra("type","select");
					startActivityForResult(intent ,1);
				}
			});
			
			// Only non-empty stored values are written into the fields, so an empty value leaves
			// the field as it is.
			if(listmap.get(position).get("v_pname").toString() != null && !"".equals(listmap.get(position).get("v_pname").toString())){
				holder.et_name.setText(listmap.get(position).get("v_pname").toString());
			}
			
			if(listmap.get(position).get("v_ptel").toString() != null && !"".equals(listmap.get(position).get("v_ptel").toString())){
				holder.et_tel.setText(listmap.get(position).get("v_ptel").toString());
			}
			
			if(listmap.get(position).get("v_pic").toString() != null && !"".equals(listmap.get(position).get("v_pic").toString())){
				holder.et_pic.setText(listmap.get(position).get("v_pic").toString());
			}

			// Each watcher writes to the row named by its field's tag at edit time, not by the
			// position of this call.
			holder.et_name.addTextChangedListener(new MyTextWatcher("et_name",holder));
			holder.et_tel.addTextChangedListener(new MyTextWatcher("et_tel",holder));
			holder.et_pic.addTextChangedListener(new MyTextWatcher("et_pic",holder));
			
			return convertView;
		}  

		public final class ViewHolder {
			public EditText et_name,et_tel,et_pic;
			public Spinner et_station;
			public ImageView iv_sel;
			public LinearLayout lihtz;
		}		
		
		/**
		 * names selects which key a field's text is stored under.
		 */
		class MyTextWatcher implements TextWatcher{
			 private String names;  
			 private ViewHolder mHolder;  
			public MyTextWatcher(String names ,ViewHolder holder){
				this.mHolder = holder;
				this.names = names;
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is ignored, so clearing a field keeps the last non-empty value in the
				// row.
				if(s != null && !"".equals(s.toString())){
					if("et_name".equals(names)){
						int position = (int) mHolder.et_name.getTag();
						listmap.get(position).put("v_pname", s.toString());
					}else if("et_tel".equals(names)){
						int position = (int) mHolder.et_tel.getTag();
						listmap.get(position).put("v_ptel", s.toString());
					}else if("et_pic".equals(names)){
						int position = (int) mHolder.et_pic.getTag();
						listmap.get(position).put("v_pic", s.toString());
					}
				}
			}  
		}
	}
}
