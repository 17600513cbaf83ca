/*
 * Shows the details of one order, whose id arrives as the "id" intent extra. onCreate binds the
 * views and may open LoginActivity. Every onResume rereads v_uid and v_tel from the shared user
 * map and calls query(). When the server answers v_status "00", query() keeps v_data in mapInfo,
 * fills the order number, status and price, and lists the "ckxx" entries. The pay button and the
 * invoice link are set from mapInfo on each load, and their click handlers read mapInfo only when
 * tapped, so they act on the latest loaded data.
 */
package com.quadador.wangfei.user.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import com.quadador.wangfei.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DirectOinfoActivity extends Activity {
	
	private TextView tv_osn;
	private TextView tv_status;
	private TextView tv_oprice;
	private Button bt_conpay;
	private NoScrollListView lv_pinfo;
	private String id="";
	private TextView tv_title;
	private TextView invoice;
	private ImageButton leftButton;
	private String v_uid;
	private String v_tel;
	/**
	 * Holds v_data from the last successful query and stays null before it; the invoice and pay
	 * handlers read their values from here.
	 */
	private Map<String, Object> mapInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.direct_oinfo);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单详情");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// Only an empty string sends the user to login. A null v_uid or v_tel does not. Either
		// way the order id and the views below are set up, and onResume reads the user fields
		// again before query().
		if("".equals(v_uid) || "".equals(v_tel)){
			Intent intent = new Intent(DirectOinfoActivity.this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
			// The activity must be started with an "id" extra; this value becomes v_oid in every
			// query and the oid sent to payment.
			id = this.getIntent().getExtras().getString("id");
			tv_osn = (TextView) findViewById(R.id.tv_osn);
			tv_status = (TextView) findViewById(R.id.tv_status);
			tv_oprice = (TextView) findViewById(R.id.tv_oprice);
			lv_pinfo = (NoScrollListView) findViewById(R.id.lv_pinfo);
			bt_conpay = (Button) findViewById(R.id.bt_conpay);
			invoice = (TextView) findViewById(R.id.invoice);
			invoice.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DirectOinfoActivity.this, EinvoiceActivity.class);
					// Sends the oid and iprice of the last loaded order, not the intent id, to
					// EinvoiceActivity.
					intent.putExtra("id", mapInfo.get("oid").toString());
					intent.putExtra("price", mapInfo.get("iprice").toString());
					startActivity(intent);
				}
			});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rereading on each resume means the query uses the user map as it is now, not as it was
		// when onCreate ran.
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		query();
	}


	public void query() {
		// A TreeMap keeps the parameters sorted by key, so CommonUtil.getUrl always gets them in
		// the order v_act, v_mid, v_oid, v_tel, v_uid.
		Map<String, String> maps = new TreeMap<String, String>();
		maps.put("v_act", "v_zdoinfo");
		maps.put("v_mid", "10001");
		maps.put("v_uid", v_uid);
		maps.put("v_tel", v_tel);
		maps.put("v_oid", id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(maps);
		
			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable arg0) {
				// A failed request only shows a toast; the views keep whatever the last successful
				// load put in them.
				HttpUtils.showToast(DirectOinfoActivity.this,
						HttpUtils.getErrMsgStr(arg0.getMessage()));
			}

			@Override
			public void onSucceed(String arg0) {
				Map<String, Object> maprevc = JSON.parseObject(arg0,
						new TypeReference<Map<String, Object>>() {
						});
				// Any other v_status, or a missing one, leaves the screen unchanged and shows no
				// message.
				if("00".equals(maprevc.get("v_status"))){
					mapInfo = (Map<String, Object>) maprevc.get("v_data");
					tv_osn.setText(mapInfo.get("osn").toString());
					tv_status.setText(mapInfo.get("status").toString());
					tv_oprice.setText(mapInfo.get("oprice").toString());
					List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
					// The empty list is replaced at once by the response's "ckxx" list, which is
					// what the adapter below displays.
					list = (List<Map<String, Object>>) mapInfo.get("ckxx");
					// The pay button is shown only for an unpaid order (pstate "0") whose ostate
					// is "0" or "1". Each reload hides it first, so a paid order loses it.
					bt_conpay.setVisibility(View.GONE);
					if("0".equals(mapInfo.get("pstate").toString()) && ("0".equals(mapInfo.get("ostate").toString()) 
							|| "1".equals(mapInfo.get("ostate").toString())) ){
						bt_conpay.setVisibility(View.VISIBLE);
						bt_conpay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								HashMap<String,String> maptmp = new HashMap<String,String>();
								maptmp.put("price", mapInfo.get("oprice").toString());
								// The oid comes from the intent id, while price and osn come from
								// the response.
								maptmp.put("oid", id);
								maptmp.put("osn", mapInfo.get("osn").toString());
								maptmp.put("busname", "快速直达专线");
								maptmp.put("type", "20");
								// A payid of "9" goes to PayActivity with state "9", and any other
								// value goes to AliPayActivity with state "1". A wxulr that is
								// null or the text "null" is sent as an empty string, and paykey
								// is sent in both cases.
								if("9".equals(mapInfo.get("payid"))){
									if(mapInfo.get("wxulr") != null && !"null".equals(mapInfo.get("wxulr").toString())){
										maptmp.put("wxulr", mapInfo.get("wxulr").toString());
										maptmp.put("paykey", mapInfo.get("paykey").toString());
									}else{
										maptmp.put("wxulr", "");
										maptmp.put("paykey", mapInfo.get("paykey").toString());
									}
									maptmp.put("state", "9");//微信
									Intent intent = new Intent(DirectOinfoActivity.this, PayActivity.class);
									intent.putExtra("almap", maptmp);
									startActivity(intent);
								}else{
									maptmp.put("paykey", mapInfo.get("paykey").toString());
									Intent intent = new Intent(DirectOinfoActivity.this, AliPayActivity.class);
									maptmp.put("state", "1");//阿里
									intent.putExtra("almap", maptmp);
									startActivity(intent);
								}
							}
						});
					}
					// The invoice link shows only when istatus is present and equals "1"; a
					// missing key hides it, the same as any other value.
					if(mapInfo.containsKey("istatus")){
						if("1".equals(mapInfo.get("istatus").toString())){
							invoice.setVisibility(View.VISIBLE);
						}else{
							invoice.setVisibility(View.GONE);
						}
					}else{
						invoice.setVisibility(View.GONE);
					}
					// Each row maps title, price, yysj, num and sdate of one ckxx entry to the
					// five text views, pairing them by position.
					SimpleAdapter adapter = new SimpleAdapter(
							DirectOinfoActivity.this, list,
							R.layout.direct_qinfo, new String[] { "title", "price",
									"yysj", "num", "sdate"}, new int[] { R.id.tv_bcmc,
									R.id.tv_bcjg, R.id.tv_fcsj, R.id.tv_ccrs,
									R.id.tv_ccrq});
					lv_pinfo.setAdapter(adapter);
				}
			}

		});
	}
}
