/*
 * Shows one holiday order's details loaded from the server, and offers payment or an electronic
 * invoice for it. onCreate binds the views and, when both stored user fields are non-empty, takes
 * the order id from the launching Intent. onResume rereads the user fields and calls query each
 * time the screen comes to the foreground. The query success callback fills the views, keeps the
 * order data in listmap, and decides whether the pay button and invoice link are shown. The pay
 * and invoice handlers both read listmap, so they depend on a query having succeeded.
 */
package com.quadador.wangfei.user.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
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
import com.quadador.wangfei.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HolidayOinfoActivity extends Activity {
	private Button bt_conpay;

	private TextView tv_ddh;
	private TextView tv_ddzt;
	private TextView tv_xj;
	private ImageButton imagebutton;
	private TextView titile;

	private NoScrollListView lv_ckxx;
	private SimpleAdapter simpleadapter;
	/**
	 * Holds the v_data object of the last response with status "00"; it stays null until the first
	 * such response, and the invoice handler reads it on click.
	 */
	private Map<String, Object> listmap;
	/**
	 * Sent as v_oid; stays "" while either user field is empty, so query then asks for an empty
	 * order id.
	 */
	private String id = "";
	private ProgressDialog Pdialog;// 显示加载
	private String v_uid ;
	private String v_tel ;
	private TextView invoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.holiday_oinfo);
		tv_ddh = (TextView) findViewById(R.id.tv_ddh);
		tv_ddzt = (TextView) findViewById(R.id.tv_ddzt);
		tv_xj = (TextView) findViewById(R.id.tv_xj);
		titile = (TextView) findViewById(R.id.tv_title);
		bt_conpay = (Button) findViewById(R.id.bt_conpay);
		lv_ckxx = (NoScrollListView) findViewById(R.id.lv_ckxx);
		imagebutton = (ImageButton) findViewById(R.id.leftButton);
		titile.setText("订单详情");
		imagebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		invoice = (TextView) findViewById(R.id.invoice);
		invoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HolidayOinfoActivity.this, EinvoiceActivity.class);
				// Both values are read with toString(), so the last response must have contained
				// oid and iprice.
				intent.putExtra("id",listmap.get("oid").toString());
				intent.putExtra("price", listmap.get("iprice").toString());
				startActivity(intent);
			}});
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// Both user fields must be non-empty to load the order; otherwise the login screen opens
		// and onResume reads them again, so the order loads once the user has logged in.
		if(!"".equals(v_uid)&&!"".equals(v_tel)){
			// getExtras() assumes the launching Intent carried a bundle holding "id".
			id = this.getIntent().getExtras().getString("id");
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after the first onCreate, so query fires on first open and again
		// after returning from login or payment screens.
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if(!"".equals(v_uid)&&!"".equals(v_tel)){
			id = this.getIntent().getExtras().getString("id");
		}
		query();
	}
	public void query() {
		// The TreeMap keeps the parameters in key order, so getUrl receives them as v_act, v_mid,
		// v_oid, v_tel, v_uid.
		TreeMap<String, String> treemap = new TreeMap<String, String>();
		treemap.put("v_act", "v_bjoinfo");
		treemap.put("v_mid", "10001");
		treemap.put("v_tel",v_tel);
		treemap.put("v_uid", v_uid);
		treemap.put("v_oid", id);
		String uRLStr = CommonUtil.iterserver + "?" + CommonUtil.getUrl(treemap);

		// Each query opens a new dialog, and each of the two callbacks dismisses it.
		Pdialog = ProgressDialog.show(this, "请稍等", "数据加载中");
		Pdialog.setCancelable(true);
		HttpUtils.getClient().url(uRLStr).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable throwable) {
				Pdialog.dismiss();
				HttpUtils.showToast(HolidayOinfoActivity.this,HttpUtils.getErrMsgStr(throwable.getMessage()));
				// A failed load closes the screen instead of leaving an empty order on view.
				HolidayOinfoActivity.this.finish();
			}
			@Override
			public void onSucceed(String json) {
				Pdialog.dismiss();
				Map<String, Object> map = JSON.parseObject(json,new TypeReference<Map<String, Object>>(){});
				// Any other v_status leaves the views and listmap as they were, with no message.
				if("00".equals(map.get("v_status"))){
					listmap = (Map<String, Object>) map.get("v_data");
					tv_ddh.setText(listmap.get("osn").toString());
					final String ostate = listmap.get("ostate").toString();
					tv_ddzt.setText(listmap.get("status").toString());

					tv_xj.setText(listmap.get("oprice").toString());
					// Payment is offered only for ostate "0" and a pstate other than "2". Every
					// field read with toString() must be present in v_data, or the callback
					// throws. Each reload hides the button first, so a paid order loses it.
					bt_conpay.setVisibility(View.GONE);
					if("0".equals(ostate)&&!"2".equals(listmap.get("pstate").toString())){
						bt_conpay.setVisibility(View.VISIBLE);
						bt_conpay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Type "1" pays in the app through the channel named by payid, and
								// type "2" opens the jxzf value in WebActivity. Any other type
								// does nothing on click.
								if("1".equals(listmap.get("type").toString())){
									HashMap<String, String> almap = new HashMap<String, String>();
									almap.put("price", listmap.get("oprice").toString());
									// The order id here comes from the Intent extra, while the
									// invoice handler takes oid from listmap.
									almap.put("oid", getIntent().getExtras().getString("id"));
									almap.put("osn", listmap.get("osn").toString());
									almap.put("busname", listmap.get("title").toString());
									almap.put("type", "18");
									// The raw object is compared with a string, so this matches
									// only when payid arrived as the JSON string "9", not as the
									// number 9.
									if("9".equals(listmap.get("payid"))){
										//微信支付
										if(listmap.get("wxulr")!=null&&!"null".equals(listmap.get("wxulr").toString())){
											almap.put("wxulr",listmap.get("wxulr").toString());
											almap.put("paykey", listmap.get("paykey").toString());
										}else{
											almap.put("wxulr", "");
											almap.put("paykey", listmap.get("paykey").toString());
										}
										almap.put("state","9");
										Intent intent = new Intent(HolidayOinfoActivity.this,PayActivity.class);
										intent.putExtra("almap", almap);
										startActivity(intent);
									}else if("1".equals(listmap.get("payid"))){
										almap.put("paykey", listmap.get("paykey").toString());
										//支付宝支付
										Intent intent1 = new Intent(HolidayOinfoActivity.this,AliPayActivity.class);
										almap.put("state","1");
										intent1.putExtra("almap", almap);
										startActivity(intent1);
									}else{
										// Any payid other than "9" or "1" only shows this toast.
										ToastUtils.makeText(HolidayOinfoActivity.this, "app不支持该种支付方式", Toast.LENGTH_LONG).show();
									}
								}
								if("2".equals(listmap.get("type").toString())){
									Intent intent = new Intent(HolidayOinfoActivity.this, WebActivity.class);
									intent.putExtra("name","holiday");
									intent.putExtra("pramate", listmap.get("jxzf").toString());
									startActivity(intent);
									// Closing this screen means it is not reloaded when the web
									// page is left.
									finish();
								}

							}
						});
					}
					// The invoice link is shown only when istatus is "1". A missing key or any
					// other value hides it.
					if(listmap.containsKey("istatus")){
						if("1".equals(listmap.get("istatus").toString())){
							invoice.setVisibility(View.VISIBLE);
						}else{
							invoice.setVisibility(View.GONE);
						}
					}else{
						invoice.setVisibility(View.GONE);
					}
					
					List<Map<String, Object>> ckxx = new ArrayList<Map<String,Object>>();
					ckxx =(List<Map<String, Object>>)listmap.get("ckxx");
					// ckxx must be a list of objects. Each object's title, price, yysj, num and
					// sdate values fill the five row views in the same order.
					simpleadapter = new SimpleAdapter(HolidayOinfoActivity.this, ckxx,
							R.layout.direct_qinfo, new String[] {"title","price","yysj","num","sdate"}, new int[] {R.id.tv_bcmc,R.id.tv_bcjg,R.id.tv_fcsj,R.id.tv_ccrs,R.id.tv_ccrq});
					lv_ckxx.setAdapter(simpleadapter);
				}
				
			}
		});
	}
}
