/*
 * Loads one travel order's details from the server and lets the user pay for it or open its
 * electronic invoice. onCreate binds the views, may open the login screen, takes the order id from
 * the launching intent and wires the invoice link. onResume reloads the uid and tel from the
 * application's user map and calls query on every resume, so the first start and each return from
 * the login, payment or invoice screens all refetch the order. query fills the labels and the
 * ticket list and stores the response's v_data in listmap, which the pay and invoice click
 * handlers read later.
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

public class BtravelOinfoActivity extends Activity {
	private TextView tv_ddh,tv_ddzt,tv_xj,titile,invoice;
	private Button bt_conpay;
	private ImageButton imagebutton;
	private NoScrollListView lv_ckxx;
	private SimpleAdapter simpleadapter;
	/**
	 * The v_data map from the last successful query; it stays null until one succeeds, and the
	 * invoice and pay handlers read it when clicked.
	 */
	private Map<String, Object> listmap;
	/**
	 * id is the order id from the intent's "id" extra and is sent as v_oid.
	 */
	private String v_uid,v_tel,id="";
	private ProgressDialog Pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.holiday_oinfo);
		tv_ddh = (TextView) findViewById(R.id.tv_ddh);
		tv_ddzt = (TextView) findViewById(R.id.tv_ddzt);
		tv_xj = (TextView) findViewById(R.id.tv_xj);
		titile = (TextView) findViewById(R.id.tv_title);
		bt_conpay = (Button) findViewById(R.id.bt_conpay);
		lv_ckxx = (NoScrollListView) findViewById(R.id.lv_ckxx);
		imagebutton=(ImageButton) findViewById(R.id.leftButton);
		titile.setText("订单详情");
		imagebutton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}});
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// Comparing against "" means a null uid or tel counts as logged in and skips the login
		// screen. When login is required, the login screen is opened, the order is still bound,
		// and onResume reads the user again before calling query.
		if("".equals(v_uid) || "".equals(v_tel))
		{
			Intent intent = new Intent(this,
					LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
			// getExtras returns null when the intent carries no extras, so callers must always put
			// the "id" extra.
			id = this.getIntent().getExtras().getString("id");
			invoice = (TextView) findViewById(R.id.invoice);
			invoice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BtravelOinfoActivity.this,EinvoiceActivity.class);
					// The invoice screen gets iprice, not the order total oprice.
					intent.putExtra("id", listmap.get("oid").toString());
					intent.putExtra("price", listmap.get("iprice").toString());
					startActivity(intent);
				}
			});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the user again here picks up the values the login screen stored before query
		// sends them.
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		query();
	}

	public void query() {
		// A TreeMap hands the parameters to getUrl sorted by key.
		Map<String, String> parmap = new TreeMap<String, String>();
		parmap.put("v_act", "v_traveloinfo");
		parmap.put("v_mid", "10001");
		parmap.put("v_tel", v_tel);
		parmap.put("v_uid", v_uid);
		parmap.put("v_oid", id);
		String url=CommonUtil.iterserver+"?"+CommonUtil.getUrl(parmap);
		Pdialog = ProgressDialog.show(BtravelOinfoActivity.this,"请稍等","数据加载中");
		// Cancelling only hides the dialog; both callbacks still call dismiss.
		Pdialog.setCancelable(true);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable e) {
				Pdialog.dismiss();
				HttpUtils.showToast(BtravelOinfoActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
				// A failed request shows the error and closes the screen.
				finish();
			}

			@Override
			public void onSucceed(String Response) {
				Pdialog.dismiss();
				Map<String,Object> map = JSON.parseObject(Response,new TypeReference<Map<String, Object>>() {});
				// Any status other than "00" leaves the views and listmap as they were, with no
				// message.
				if("00".equals(map.get("v_status"))){
					listmap=(Map<String, Object>) map.get("v_data");
					tv_ddh.setText(listmap.get("osn").toString());
					final String state = listmap.get("ostate").toString();
					tv_ddzt.setText(listmap.get("status").toString());
					tv_xj.setText(listmap.get("oprice").toString());
					// The pay button is offered only when ostate is "0" and pstate is anything but
					// "2". Each query hides it first, so a paid order loses it.
					bt_conpay.setVisibility(View.GONE);
					if ( "0".equals(state)  ) {
						if(!"2".equals(listmap.get("pstate").toString())){
							bt_conpay.setVisibility(View.VISIBLE);
							bt_conpay.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									HashMap<String, String> almap = new HashMap<String, String>();
									almap.put("price", listmap.get("oprice").toString());
									// The oid comes from the launching intent, while osn and title
									// come from the response.
									almap.put("oid", getIntent().getExtras().getString("id"));
									almap.put("osn", listmap.get("osn").toString());
									almap.put("busname", listmap.get("title").toString());
									almap.put("type", "26");
									// payid is compared as a String, so "9" opens the WeChat-style
									// PayActivity with state "9", "1" opens AliPayActivity with
									// state "1", and any other value, including a number or none,
									// only shows a toast.
									if ("9".equals(listmap.get("payid"))) {
										// A missing wxulr or the text "null" is sent as an empty
										// string; paykey is sent either way.
										if (listmap.get("wxulr") != null&& !"null".equals(listmap.get("wxulr").toString())) {
											almap.put("wxulr", listmap.get("wxulr").toString());
											almap.put("paykey", listmap.get("paykey").toString());
										}
										else {
											almap.put("wxulr", "");
											almap.put("paykey", listmap.get("paykey").toString());
										}
										almap.put("state", "9");
										Intent payintent = new Intent(BtravelOinfoActivity.this,PayActivity.class);
										payintent.putExtra("almap", almap);
										startActivity(payintent);
									} else if ("1".equals(listmap.get("payid"))) {
										almap.put("paykey", listmap.get("paykey").toString());
										Intent payintent = new Intent(BtravelOinfoActivity.this,AliPayActivity.class);
										almap.put("state", "1");
										payintent.putExtra("almap", almap);
										startActivity(payintent);
									} else
										ToastUtils.makeText(BtravelOinfoActivity.this, "app不支持该种支付方式",Toast.LENGTH_LONG).show();
								}
							});
						}
					}
					// The invoice link is shown only when istatus exists and equals "1"; every
					// other case hides it.
					if (listmap.containsKey("istatus")) {
						if("1".equals(listmap.get("istatus").toString()))
							invoice.setVisibility(View.VISIBLE);
						else
							invoice.setVisibility(View.GONE);
					}else {
						invoice.setVisibility(View.GONE);
					}
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					list = (List<Map<String, String>>) listmap.get("ckxx");
					// The adapter is rebuilt on each query, and the keys title, price, yysj, num
					// and sdate fill the row views in the same order.
					simpleadapter = new SimpleAdapter(BtravelOinfoActivity.this,list,R.layout.direct_qinfo,new String[] { "title","price", "yysj","num","sdate"},
									new int[] { R.id.tv_bcmc,R.id.tv_bcjg,R.id.tv_fcsj, R.id.tv_ccrs, R.id.tv_ccrq });
					lv_ckxx.setAdapter(simpleadapter);
				}
			}
		});
	}
}
