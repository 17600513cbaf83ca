/*
 * Builds the order form for a bus booking: the rider rows, each rider's boarding stop, an invoice
 * choice and a payment method. It then places the order and hands off to a payment screen. Trip
 * data arrives as intent extras. listmap holds one map per rider, allValues maps each row id to
 * the chosen stop's index in list, and MyLvAdapter renders and edits both. The plus and minus
 * buttons change listmap first and then call validate, which asks the server to price the new head
 * count and undoes the change if it is refused. Submitting checks every row on the UI thread, then
 * runs submit on a worker thread, which reports errors through handler.
 */
package com.dalmevo.bjbus.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.alipay.AliPayActivity;
import com.dalmevo.bjbus.business.entrance.LoginActivity;
import com.dalmevo.bjbus.business.user.ConetuserActivity;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.dalmevo.bjbus.wxpay.PayActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.dalmevo.snail.listview.CustomListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SubmitOrder extends BaseThemeActivity {
	private Button bt_jia=null;
	private Button bt_jian=null;
	private TextView tv_lx=null;
	private TextView tv_jia=null;
	private TextView tv_days=null;
	private TextView tv_totalprice=null;
	private TextView tv_oneprice=null;
	private TextView tv_jg=null;
	private TextView tv_zk=null;
	private EditText xyhl;
	/**
	 * One map per rider row with keys id, v_pname, v_ptel, v_pic and scdd. The id is the row's
	 * position as a string, because rows are only appended or taken off the end.
	 */
	private List<Map<String, Object>> listmap;
	/**
	 * Payment code sent as v_opay; submit sets it to "1" for the Alipay radio button and "9"
	 * otherwise.
	 */
	private String o_pay ="1";
	/**
	 * Rider count shown in tv_jia. It changes only after the server accepts a new number in
	 * validate, so it lags listmap while a request is pending.
	 */
	int count = 1;
	private CustomListView line_ccr=null;
	private MyLvAdapter adapter;
	List<View> list_views=null;
	View view;
	private RelativeLayout rl_fpxx;
	private Button bt_submit=null;
	private String ordersn = "";
	private String price = "";
	/**
	 * Invoice choice returned by FapiaoActivity: "1" none, "2" personal, anything else a company
	 * title with extra details. submit and the invoice row click both branch on it.
	 */
	private String type = "1";
	private TextView tv_gr;
	private TextView tv_gsmc;
	private TextView tv_qtxx;
	private TextView tv_bz;
	/**
	 * Chosen stop per row, keyed by the row id string and holding an index into list; 0 means the
	 * placeholder is still selected. It is created in MyLvAdapter's constructor, so the adapter
	 * must exist before either button touches it.
	 */
	private Map<String, Integer> allValues;
	private RadioGroup rg_zffs;
	/**
	 * Boarding stop names shared by every spinner, with the placeholder at index 0; filled by
	 * MyLvAdapter's constructor.
	 */
	private List<String> list;
	/**
	 * Set by the per-character name check, so the name length check runs only when every character
	 * passed.
	 */
	private Boolean boo = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_order);
		list_views = new ArrayList<View>();
		rl_fpxx = (RelativeLayout) findViewById(R.id.rl_fpxx);
		tv_gr = (TextView) findViewById(R.id.tv_gr);
		tv_gsmc = (TextView) findViewById(R.id.tv_tt);
		tv_qtxx = ((TextView) findViewById(R.id.tv_qtxx));
		bt_jia = (Button) findViewById(R.id.bt_jia);
		bt_jian = (Button) findViewById(R.id.bt_jian);
		tv_lx = (TextView) findViewById(R.id.tv_lx);
		tv_jia = (TextView) findViewById(R.id.tv_jia);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		tv_days = (TextView) findViewById(R.id.tv_days);
		tv_jg = (TextView) findViewById(R.id.tv_jg);
		tv_zk = (TextView) findViewById(R.id.tv_zk);
		xyhl = (EditText) findViewById(R.id.xyhl);
		tv_bz = (TextView) findViewById(R.id.tv_bz);
		line_ccr = (CustomListView) findViewById(R.id.line_ccr);
		tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
		tv_oneprice = (TextView) findViewById(R.id.tv_oneprice);
		rg_zffs = (RadioGroup) findViewById(R.id.rg_dd_zffs);
		// Strikes through the original price so it reads as the pre-discount amount shown beside
		// tv_zk.
		tv_jg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		rg_zffs.check(R.id.zfb);
		tv_lx.setText(getIntent().getExtras().getString("busname"));
		tv_oneprice.setText(getIntent().getExtras().getString("price"));
		tv_jg.setText("￥" + getIntent().getExtras().getString("shop_price"));
		tv_zk.setText(getIntent().getExtras().getString("shop_rate"));
		String bz = Utils.getSharedPreferences(this).getString("swdgbz", "");
		tv_bz.setText(bz);
		// The day count comes from v_bdate. A comma list counts its entries, so "3,4,5" gives 3;
		// the single value "0" shows 22; any other single value shows 1.
		if (getIntent().getExtras().getString("v_bdate").indexOf(",") !=-1) {
			tv_days.setText(String.valueOf(getIntent().getExtras().getString("v_bdate").split(",").length));
		}else {
			if ("0".equals(getIntent().getExtras().getString("v_bdate"))) {
				tv_days.setText("22");
			}else {
				tv_days.setText("1");
			}
		}
		tv_totalprice.setText(getIntent().getExtras().getString("price"));
		
		// Starts with one empty rider row with id "0"; the adapter's constructor then seeds
		// allValues with 0 for that id.
		listmap = new ArrayList<Map<String,Object>>();
		Map<String, Object> map1 = new HashMap<String,Object>();
		map1.put("id", "0");
		map1.put("v_pname", "");
		map1.put("v_ptel", "");
		map1.put("v_pic", "");
		map1.put("scdd", "");
		listmap.add(map1);
		adapter = new MyLvAdapter(listmap,SubmitOrder.this);
		line_ccr.setAdapter(adapter);
		
		bt_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Caps the party at five rows. The row is appended before the server is asked, and
				// validate removes it again if the new count is refused.
				if (listmap.size() < 5) {
					Map<String, Object> map2 = new HashMap<String,Object>();
					map2.put("id", listmap.size() + "");
					map2.put("v_pname", "");
					map2.put("v_ptel", "");
					map2.put("v_pic", "");
					map2.put("scdd", "");
					listmap.add(map2);
					allValues.put((listmap.size()-1) +"", 0);
					validate(count+1,"jia");
				}
			}
		});
		
		bt_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one rider must remain. The last row is dropped first, and validate
				// re-adds an empty one if the server refuses the smaller count.
				if (listmap.size() > 1) {
					listmap.remove(listmap.size()-1);
					allValues.remove(listmap.size());
					validate(count-1, "jian");
				}
			}
		});

		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				xyhl.requestFocus();
				// Reads the checked payment button now; submit later uses fs from the worker
				// thread to choose o_pay.
				fs = (RadioButton) findViewById(rg_zffs.getCheckedRadioButtonId());
				Boolean titile = true;
				
				// "[0-9]*" with matches() accepts only all-digit strings; p is tested against one
				// character at a time and matches a CJK ideograph.
				Pattern pattern = Pattern.compile("[0-9]*");
				Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
				
				// Every row is checked, and each failure shows its own toast; titile ends false if
				// any row fails, so nothing is sent. The checks run in this order: all fields
				// filled and a stop chosen, an 11-digit phone, then a 17- or 20-character card
				// number starting with one of two fixed 8-character prefixes, and last a name of 2
				// to 4 ideographs.
				for (int i = 0; i < listmap.size(); i++) {
					String v_pname = listmap.get(i).get("v_pname").toString();
					String v_ptel = listmap.get(i).get("v_ptel").toString();
					String v_pic = listmap.get(i).get("v_pic").toString();
					// Row ids equal positions, so i+"" finds this row's stop index in allValues.
					int scdd = allValues.get(i+"");
					if (!v_pname.trim().equals("") && !v_ptel.trim().equals("") && !v_pic.trim().equals("") && scdd != 0) {
						if (v_ptel.trim().length() == 11 && pattern.matcher(v_ptel.trim()).matches()) {
							if (v_pic.trim().length() == 17 || v_pic.trim().length() == 20) {
								if (v_pic.trim().substring(0, 8).equals("10007510") || v_pic.trim().substring(0, 8).equals("10007511")) {
									char[] stringArr = v_pname.toCharArray();
									// A name like "张三" passes on every character; one Latin letter
									// stops the loop and skips the length check.
									for (int k = 0; k < stringArr.length; k++) {
									    Matcher m = p.matcher(String.valueOf(stringArr[k]));
									    if (!m.find()) {
										   Toast.makeText(context, "姓名必须为汉字", Toast.LENGTH_SHORT).show();
									       boo = false;
									       titile = false;
									       break;
									    }else{
									       boo = true;
									    }
									}
									
									if (boo) {
										if (v_pname.length() < 2 || v_pname.length() > 4) {
											titile = false;
											Toast.makeText(context, "姓名格式不正确", Toast.LENGTH_SHORT).show();
										}	
									}
								}else {
									titile = false;
									Toast.makeText(context, "一卡通格式不正确", Toast.LENGTH_SHORT).show();
								}
							}
							else {
								titile = false;
								Toast.makeText(context, "一卡通格式不正确", Toast.LENGTH_SHORT).show();
							}
						}else {
							titile = false;
							Toast.makeText(context, "手机格式不正确", Toast.LENGTH_SHORT).show();
						}
						
					}else {
						titile = false;
						Toast.makeText(context, "信息不完整", Toast.LENGTH_SHORT).show();
					}
					
					// Compares this row with every later row using the untrimmed values; a shared
					// phone or card number in any pair blocks submission.
					for (int j = (i+1); j < listmap.size(); j++) {
						if (listmap.get(i).get("v_ptel").toString().equals(listmap.get(j).get("v_ptel").toString())
								|| listmap.get(i).get("v_pic").toString().equals(listmap.get(j).get("v_pic").toString())) {
							Toast.makeText(context, "电话号和IC卡不能重复", Toast.LENGTH_SHORT).show();
							titile = false;
						}
					}
				} 
		        if (titile) {
		        	// submit dismisses Pdialog1 on each path: success, a server error status, or
		        	// an exception.
		        	Pdialog1 = ProgressDialog.show(context, "请稍等", "数据提交中");
		        	Pdialog1.setCancelable(true);
                    // submit does blocking network I/O, so it runs off the UI thread.
                    new Thread(new Runnable() {
						@Override
						public void run() {
							submit();
						}
					}).start();
				}
			}
		});   
		
		rl_fpxx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Passes the current invoice choice to FapiaoActivity, plus the company fields for
				// type 3. The reply comes back to onActivityResult with result code 30.
				Intent intent = new Intent(SubmitOrder.this,FapiaoActivity.class);
				if ("1".equals(type)) {
					intent.putExtra("type", "1");
				}
				else if ("2".equals(type)) {
					intent.putExtra("type", "2");
				}
				else {
					intent.putExtra("type", "3");
					intent.putExtra("gsmc", tv_gsmc.getText().toString());
					intent.putExtra("qtxx", tv_qtxx.getText().toString());
				}
				startActivityForResult(intent, 200);
			}
		});
	}

// 验证数据有效性
	public void validate(final int number,final String type){
		// The booking state from the intent maps to v_bstate: tcyd is 4, ydsyr is 2, ydyz is 3,
		// anything else is 1.
		String v_bstate = "";
		if ("tcyd".equals(getIntent().getExtras().getString("state"))) {
			v_bstate = "4";
		}else if ("ydsyr".equals(getIntent().getExtras().getString("state"))) {
			v_bstate = "2";
		}else if ("ydyz".equals(getIntent().getExtras().getString("state"))) {
			v_bstate = "3";
		}
		else {
			v_bstate = "1";
		}	
		// The signature is an MD5 of the same parameters in the same order followed by the key. A
		// parameter changed in the URL must be changed in the signed string too.
		String urlString = "http://orders.example/"+"MInterface/dzPrice.php?v_mid="
				+ "10001"+"&v_bid="
				+ getIntent().getExtras().getString("bgoodsid")+ "&v_bdate="
				+ getIntent().getExtras().getString("v_bdate")+ "&v_number="
				+ String.valueOf(number)+ "&v_bstate="
				+ v_bstate+ "&v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=" + "10001"+ "&v_bid="
					+ getIntent().getExtras().getString("bgoodsid")
					+ "&v_bdate="
					+ getIntent().getExtras().getString("v_bdate")
					+ "&v_number="+ String.valueOf(number)+"&v_bstate="
					+ v_bstate+ "&v_key=API_KEY_PLACEHOLDER");
		
		// Pdialog belongs to this price check and is closed in both onSuccess and onFailure.
		Pdialog = ProgressDialog.show(context, "请稍等", "正在验证数据");
		Pdialog.setCancelable(true);
		// The response handler runs on the main thread, so it updates views and listmap directly.
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				Pdialog.dismiss();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = JSON.parseObject(arg0, new TypeReference<Map<String,Object>>() {});
				// Any status other than "00" refuses the new count, and the row change made by the
				// button is undone. After a plus the appended row is removed; after a minus an
				// empty row is appended again with stop index 0.
				if (!"00".equals(map.get("v_status"))) {
					Toast.makeText(context, "预定人数超过限制", Toast.LENGTH_SHORT).show();
					if ("jia".equals(type)) {
						listmap.remove(listmap.size()-1);
						allValues.remove(listmap.size());
					}
					else {
						Map<String, Object> map2 = new HashMap<String,Object>();
						map2.put("id", listmap.size() + "");
						map2.put("v_pname", "");
						map2.put("v_ptel", "");
						map2.put("v_pic", "");
						map2.put("scdd", "");
						listmap.add(map2);
						allValues.put((listmap.size()-1) +"", 0);
					}
				}else {
					// On acceptance count follows the change, and the button images mark the
					// limits: a grey plus at five rows and the plain minus at one. For example,
					// with two rows an accepted plus makes count 3.
					if ("jia".equals(type)) {
						count += 1;
						tv_jia.setText(String.valueOf(count));
						bt_jian.setBackgroundResource(R.drawable.jianyellow);
						if (listmap.size() == 5) {
							bt_jia.setBackgroundResource(R.drawable.jiagrey);
						}
					}else {
						count -= 1;
						tv_jia.setText(String.valueOf(count));
						bt_jia.setBackgroundResource(R.drawable.jia);
						if (listmap.size() == 1) {
							bt_jian.setBackgroundResource(R.drawable.jian);
						}
					}
					// The server's prices for the new count replace both the listed and the total
					// price, so submit later sends the server's total as v_oprice.
					tv_jg.setText("￥"+map.get("shop_price"));
					tv_totalprice.setText(map.get("price").toString());
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
                Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
                Pdialog.dismiss();
			}

			@Override
			public void onFinish() {
			}
		});
	}
	
	public void submit(){
		// v_btype uses its own mapping: zyyd is 1, ydsyr is 2, tcyd is 4, anything else is 3.
		String v_btype = "";
		String state = getIntent().getExtras().getString("state");
		if("zyyd".equals(state)){
			v_btype = "1";
		}else if("ydsyr".equals(state)){
			v_btype = "2";
		}else if("tcyd".equals(state)){
			v_btype = "4";
		}else{
			v_btype = "3";
		}
		String v_oin = "";
		String v_ointitle = "";
		String v_oincontent = "";
		// Invoice fields: type "1" sends v_oin 0 with an empty title; "2" sends 1 with the title
		// 个人; other types send 1 with the company name and extra info read from the views.
		if("1".equals(type)){
			v_oin = "0";
			v_ointitle = "";
			v_oincontent = "";
		}else if("2".equals(type)){
			v_oin = "1";
			v_ointitle = "个人";
			v_oincontent = "";
		}else{
			v_oin = "1";
			v_ointitle = tv_gsmc.getText().toString();
			v_oincontent = ""+tv_qtxx.getText();
		}
		
		// Riders are joined as name|phone|card|stop with "!!" between rows, so two rows give
		// "n1|t1|c1|s1!!n2|t2|c2|s2". The stop is the name looked up in list, not its index.
		String v_oblist = "";
		for (int i = 0; i < listmap.size(); i++) {
			if (i == (listmap.size()-1)) {
				v_oblist += listmap.get(i).get("v_pname").toString()+"|"+listmap.get(i).get("v_ptel").toString()+"|"+listmap.get(i).get("v_pic").toString()+"|"+list.get(allValues.get(i+"")); 
			}
			else {
				v_oblist += listmap.get(i).get("v_pname").toString()+"|"+listmap.get(i).get("v_ptel").toString()+"|"+listmap.get(i).get("v_pic").toString()+"|"+list.get(allValues.get(i+""))+"!!";
			}
		}
		
		// An empty user id opens LoginActivity with type "finish".
		final String v_uid = Utils.getSharedPreferences(this).getString("v_uid", "");
		if (v_uid == null || "".equals(v_uid)) {
			Intent intent = new Intent(this, LoginActivity.class);
			  intent.putExtra("type", "finish");
			  startActivity(intent);
		}
		// The payment method is chosen by comparing the button's label text, so changing that
		// label changes the code sent.
		if ("支 付 宝 支 付".equals(fs.getText().toString())) {
			o_pay = "1";
		}else {
			o_pay = "9";
		}
		// Uses the same signing scheme as validate: an MD5 over the identical parameter sequence
		// plus the key.
		String urlString = "http://orders.example/"+"MInterface/IOrder.php?v_mid="
				+ "10001"+ "&v_uid="
				+ v_uid+ "&v_gid="
				+ getIntent().getExtras().getString("bgoodsid")+ "&v_gtype=2" +"&v_bdate="
				+ getIntent().getExtras().getString("v_bdate")+ "&v_btype="
				+ v_btype+ "&v_oblist="
				+ v_oblist+ "&v_oin="
				+ v_oin+ "&v_ointitle="
				+ v_ointitle+ "&v_oincontent="
				+ v_oincontent+ "&v_ocontent="+""+"&v_oprice="
				+ tv_totalprice.getText()+ "&v_opay="
				+ o_pay+ "&v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=" + "10001"+ "&v_uid="
					+ v_uid+ "&v_gid="
					+ getIntent().getExtras().getString("bgoodsid")+ "&v_gtype=2" + "&v_bdate="
					+ getIntent().getExtras().getString("v_bdate")+ "&v_btype="
					+ v_btype + "&v_oblist="
					+ v_oblist + "&v_oin="
					+ v_oin + "&v_ointitle="
					+ v_ointitle + "&v_oincontent="
					+ v_oincontent + "&v_ocontent="+""+"&v_oprice="
					+ tv_totalprice.getText() + "&v_opay="
					+ o_pay + "&v_key=API_KEY_PLACEHOLDER");
        try {
        	URL url = new URL(urlString);
     	    // The multi-argument URI constructor percent-encodes characters a query may not hold
     	    // raw, such as the Chinese names, spaces and | separators, which new URI(urlString)
     	    // would reject.
     	    URI uri = new URI(url.getProtocol(), url.getHost(), url.getPath(), url.getQuery(), null);
     	    HttpClient client = new DefaultHttpClient();
     	    HttpGet httpget = new HttpGet(uri);
			HttpResponse response = client.execute(httpget);
		    HttpEntity entity = response.getEntity();
		    String info = EntityUtils.toString(entity);
		    @SuppressWarnings("unchecked")
			Map<String, Object> map = JSON.parseObject(info, new TypeReference<Map<String,Object>>() {});
		    Pdialog1.dismiss();
		    // Status "25" becomes handler message 1 (phone or card already bought); any other
		    // status except "00" becomes message 0.
		    if (!"00".equals(map.get("v_status"))) {
				Message msg = new Message();
				if ("25".equals(map.get("v_status"))) {
					msg.what = 1;
				}else {
					msg.what = 0;
				}	
				handler.sendMessage(msg);
			}else {
				// Order fields from the response are copied into almap for the payment screen. A
				// missing key throws, which lands in the catch and shows the failure toast.
				HashMap<String, String> maps = new HashMap<String, String>();  
				maps.put("out_trade_no", map.get("ordersn").toString());
				maps.put("subject", map.get("otitle").toString());
				maps.put("body", map.get("otitle").toString());
				maps.put("price", map.get("price").toString());
				maps.put("pay_time", map.get("optime").toString());
				maps.put("oid", map.get("oid").toString());
				maps.put("osn", map.get("osn").toString());
				maps.put("busname", getIntent().getExtras().getString("busname"));
				fs = (RadioButton) findViewById(rg_zffs.getCheckedRadioButtonId());
				Intent intent =null;
				if ("支 付 宝 支 付".equals(fs.getText().toString())) {
					intent = new Intent(SubmitOrder.this,AliPayActivity.class);
				}else{
					intent = new Intent(SubmitOrder.this,PayActivity.class);
				}
				intent.putExtra("almap", maps);
				startActivity(intent);
			}
		} catch (Exception e) {
			// Any exception, whether from the network, parsing or a missing field, closes the
			// dialog and posts message 3.
			Pdialog1.dismiss();
			handler.sendEmptyMessage(3);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. Code 20 carries a rider picked in
		// ConetuserActivity; code 30 carries the invoice choice from FapiaoActivity.
		switch(resultCode){
		case 20:
			Bundle b = data.getExtras();
			// index is the row position that getView's picker click sent as an extra; the row's
			// stop choice in allValues is left as it was.
			int index = Integer.valueOf(b.get("index").toString());
			listmap.get(index).put("v_pname", b.get("v_pname"));
			listmap.get(index).put("v_ptel", b.get("v_ptel"));
			listmap.get(index).put("v_pic", b.get("v_pic"));
			adapter.notifyDataSetChanged();
			break;
		case 30:
			Bundle d = data.getExtras();
			type = d.get("type").toString();
			// The invoice views are updated through handler message 2, which receives the same
			// bundle.
			Message msg = new Message();
			msg.setData(d);
			msg.what = 2;
			handler.sendMessage(msg);
			break;
		}
	}
	
	/**
	 * Created on the main thread, so messages posted from submit's worker thread are handled on
	 * the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle first = null;
            switch(msg.what){
            case 0:
            	Toast.makeText(context, "预定人数超过限制", Toast.LENGTH_SHORT).show();
            	break;
            case 1:
            	Toast.makeText(context, "一卡通或者手机号已经在系统购买", Toast.LENGTH_SHORT).show();
            	break;
            case 3:
            	Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
            	break;
            case 2:
            	first = msg.getData();
            	// Type 3 shows the company name and details, type 2 shows only the label 个人, and
            	// any other type hides all three invoice views.
            	if ("3".equals(first.get("type").toString())) {
            		tv_qtxx.setVisibility(View.VISIBLE);
                    tv_gsmc.setVisibility(View.VISIBLE);
                    tv_gr.setVisibility(View.GONE);
                    tv_gsmc.setText(first.get("gsmc").toString());
                    tv_qtxx.setText(first.get("qtxx").toString());
            	}
            	else if ("2".equals(first.get("type").toString())){
                    tv_qtxx.setVisibility(View.GONE);
                    tv_gsmc.setVisibility(View.GONE);
                    tv_gr.setVisibility(View.VISIBLE);
                    tv_gr.setText("个人");
            	}
            	else {
            		tv_qtxx.setVisibility(View.GONE);
                    tv_gsmc.setVisibility(View.GONE);
                    tv_gr.setVisibility(View.GONE);
				}
            	break;
            }
		}	
	};
	
	/**
	 * Renders one ccr_item per listmap row and keeps edits in sync. Text watchers write typed
	 * values into listmap, and each spinner writes its choice into allValues under the row id.
	 */
	class MyLvAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> list_map;
		ViewHolder holder = null;
		private Integer index1 = -1;
		public MyLvAdapter(List<Map<String, Object>> list_map,Context context) { 
	        this.context = context;
	        this.list_map = list_map;
	        
	        list = new ArrayList<String>();
	        list.add("请选择");
	        // Stop names come from CalendarSelect.bscommunity when it is set, otherwise from the
	        // bscommunity extra. A comma list such as "A,B" gives list ["请选择","A","B"].
	        if (CalendarSelect.bscommunity == null || "".equals(CalendarSelect.bscommunity)) {
	        	if (getIntent().getExtras().getString("bscommunity").indexOf(",") != -1) {
	        		String[] str = getIntent().getExtras().getString("bscommunity").split(",");
	        		for (int j = 0; j < str.length; j++) {
	        			list.add(str[j]);
					}	
				}
	        	else {
	        		list.add(getIntent().getExtras().getString("bscommunity"));
				}
			}
	        else {
	        	if (CalendarSelect.bscommunity.indexOf(",") != -1) {
	        		String[] str = CalendarSelect.bscommunity.split(",");
	        		for (int j = 0; j < str.length; j++) {
	        			list.add(str[j]);
					}	
				}
	        	else {
	        		list.add(CalendarSelect.bscommunity);
				}
			}
	        // allValues is rebuilt here, so creating the adapter resets every row's stop to the
	        // placeholder.
	        allValues = new HashMap<String, Integer>();  
	        putAllValues();
	    }
		
		@Override
		public int getCount() { 
			return listmap.size();
		}
		
		private void putAllValues(){  
	        for(int i = 0; i < listmap.size(); i++){  
	            allValues.put(listmap.get(i).get("id").toString(), 0);  
	        }  
	    }  
		
		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int index, View view, ViewGroup arg2) {
			// Recycled views keep their holder and watchers, so the else branch resets each
			// field's tag to the current index; the watchers read that tag to learn which row to
			// write.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.ccr_item,null);
				holder = new ViewHolder();
				holder.et_cname = (EditText) view.findViewById(R.id.et_ccrxm);
				holder.et_cname.setTag(index);
				holder.et_cphone = (EditText) view.findViewById(R.id.et_ccrsj);
				holder.et_cphone.setTag(index);
				holder.et_cno = (EditText) view.findViewById(R.id.et_yktkh);
				holder.et_cno.setTag(index);
				holder.iv_jiahao = (ImageView) view.findViewById(R.id.iv_jiahao);
				holder.sp_scdd = (Spinner) view.findViewById(R.id.et_scdd);
				holder.sp_scdd.setTag(index);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
		        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        holder.sp_scdd.setAdapter(adapter);
		        holder.sp_scdd.setOnItemSelectedListener(new ItemClickSelectListener(holder.sp_scdd));
		        view.setTag(holder);
		        
		        // One watcher per field. names selects which listmap key receives the text, and
		        // the row comes from the field's current tag rather than the index at inflation
		        // time.
		        class MyTextWatcher implements TextWatcher {  
		            private ViewHolder mHolder;
		            private String names;
		              
		            public MyTextWatcher(String name,ViewHolder holder) {
		                mHolder = holder;
		                names = name;
		            }
		              
		            @Override  
		            public void onTextChanged(CharSequence s, int start, int before, int count) {}  
		              
		            @Override  
		            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  
		  
		            @Override  
		            public void afterTextChanged(Editable s) {
		            	if (s == null) {
							return;
						}
		                if ("et_cname".equals(names)) {
		                	int position = (Integer) mHolder.et_cname.getTag();
			                listmap.get(position).put("v_pname", s.toString());
						}
		                else if ("et_cphone".equals(names)) {
		                	int position = (Integer) mHolder.et_cphone.getTag();
			                listmap.get(position).put("v_ptel", s.toString());
						}
		                else if ("et_cno".equals(names)) {
		                	int position = (Integer) mHolder.et_cno.getTag();
			                listmap.get(position).put("v_pic", s.toString());
						}
		            }  
		        } 
		        holder.et_cname.addTextChangedListener(new MyTextWatcher("et_cname",holder));
		        holder.et_cphone.addTextChangedListener(new MyTextWatcher("et_cphone",holder));
		        holder.et_cno.addTextChangedListener(new MyTextWatcher("et_cno",holder));
		        view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				holder.et_cname.setTag(index);
				holder.et_cphone.setTag(index);
				holder.et_cno.setTag(index);
				holder.sp_scdd.setTag(index);
			}
			String checkedName = listmap.get(index).get("id").toString();
	        // The row id is stored as the spinner's prompt so ItemClickSelectListener can find the
	        // allValues key. It is set before setSelection, so a selection event raised here
	        // writes under the right row.
	        holder.sp_scdd.setPrompt(checkedName);
	        int spinnerOptionPosition = allValues.get(checkedName);         
	        Log.d("CheckList", checkedName + " = = " + spinnerOptionPosition);  
	        holder.sp_scdd.setSelection(spinnerOptionPosition);
			
	        // Without a saved user id the icon opens LoginActivity. Otherwise it opens
	        // ConetuserActivity with the row index, and the picked contact returns through
	        // onActivityResult with result code 20.
	        holder.iv_jiahao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String v_uid = Utils.getSharedPreferences(SubmitOrder.this).getString("v_uid","");
					if ("".endsWith(v_uid) || v_uid == null) {
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("type", "finish");
						SubmitOrder.this.startActivity(intent);
					}else{
						Intent intent = new Intent(SubmitOrder.this, ConetuserActivity.class);
				        intent.putExtra("index", String.valueOf(index));
				        intent.putExtra("bscommunity", getIntent().getExtras().getString("bscommunity"));
				        intent.putExtra("type", "2");
				        SubmitOrder.this.startActivityForResult(intent, 100);
					}
				}
			});
	        // Setting the text fires the watchers, which store the same value back into this row
	        // because the tags already point at index.
	        holder.et_cname.setText(Html.fromHtml(list_map.get(index).get("v_pname").toString()));
	        holder.et_cphone.setText(Html.fromHtml(list_map.get(index).get("v_ptel").toString()));
	        holder.et_cno.setText(Html.fromHtml(list_map.get(index).get("v_pic").toString()));
			return view;
		}
		
		private class ViewHolder {
			EditText et_cname;
			EditText et_cphone;
			EditText et_cno;
			ImageView iv_jiahao;
			Spinner sp_scdd;
		}
		
		/**
		 * Holds its own spinner so the row id can be read from that spinner's prompt.
		 */
		private class ItemClickSelectListener implements AdapterView.OnItemSelectedListener {
			Spinner sp_scdd;
			public ItemClickSelectListener(Spinner sp_scdd) {
				this.sp_scdd = sp_scdd;  
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// For example, choosing the second stop on row "1" stores allValues["1"] = 2,
				// which submit turns into list.get(2).
				allValues.put(sp_scdd.getPrompt().toString(), position);  
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		}

	}
	
	private ProgressDialog Pdialog;
	/**
	 * Pdialog1 covers order submission and is shown before submit's thread starts.
	 */
	private ProgressDialog Pdialog1;
	/**
	 * The checked payment button; it is read on the submit click and read again before the payment
	 * screen opens.
	 */
	private RadioButton fs;
	
	/**
	 * Hooks required by BaseThemeActivity: theme type 1, and the tjdd string resource as the
	 * title.
	 */
	@Override
	public int setThemeType() {
		return 1;
	}

	@Override
	public String setTitle() {
		return getResources().getString(R.string.tjdd);
	}
}
