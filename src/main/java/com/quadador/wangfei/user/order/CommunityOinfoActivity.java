/*
 * Loads one community order's details from the server and offers pay, refund, review, map and
 * invoice actions depending on flags in the response. onCreate binds the views, may open the login
 * screen, takes the order id from the launching intent and wires the invoice link. onResume
 * reloads the uid and tel from the application's user map and calls query on every resume, so
 * returning from any opened screen refetches the order. query fills the labels and the ticket list
 * and keeps the response's v_data in listmap, which every button handler reads when clicked. The
 * pay flow sends type "24" and routes every payid other than "9" to AliPayActivity.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.pay.alipay.AliPayActivity;
import com.quadador.wangfei.pay.wxpay.PayActivity;
import com.quadador.wangfei.product.ssline.CommunityMapLineActivty;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.user.comment.ComPostActivity;
import com.quadador.wangfei.user.order.refund.TrainRefundActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CommunityOinfoActivity extends Activity {
	private TextView tv_ddh,tv_ddzt,tv_xj,titile,invoice;
	private Button bt_conpay,bt_refund,bt_comment,bt_where;
	private ImageButton imagebutton;
	private NoScrollListView lv_ckxx;
	private SimpleAdapter simpleadapter;
	/**
	 * The v_data map from the last successful query; it is null until one succeeds, and all click
	 * handlers read it.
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
		// Window features must be requested before setContentView, so this order is fixed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.community_oinfo);
		tv_ddh = (TextView) findViewById(R.id.tv_ddh);
		tv_ddzt = (TextView) findViewById(R.id.tv_ddzt);
		tv_xj = (TextView) findViewById(R.id.tv_xj);
		titile = (TextView) findViewById(R.id.tv_title);
		bt_conpay = (Button) findViewById(R.id.bt_conpay);
		bt_refund = (Button) findViewById(R.id.bt_refund);
		bt_comment = (Button) findViewById(R.id.bt_comment);
		bt_where = (Button) findViewById(R.id.bt_where);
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
		// Comparing against "" means a null uid or tel counts as logged in. When login is
		// required, the login screen opens and onResume queries again on return.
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
					Intent intent = new Intent(CommunityOinfoActivity.this,EinvoiceActivity.class);
					intent.putExtra("id", listmap.get("oid").toString());
					// The invoice screen gets iprice rather than oprice.
					intent.putExtra("price", listmap.get("iprice").toString());
					startActivity(intent);
				}
			});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the user again here picks up what the login screen stored before query sends it.
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		query();
	}

	public void query() {
		// A TreeMap hands the parameters to getUrl sorted by key.
		Map<String, String> parmap = new TreeMap<String, String>();
		parmap.put("v_act", "v_communityoinfo");
		parmap.put("v_mid", "10001");
		parmap.put("v_tel", v_tel);
		parmap.put("v_uid", v_uid);
		parmap.put("v_oid", id);
		String url=CommonUtil.iterserver+"?"+CommonUtil.getUrl(parmap);
		Pdialog = ProgressDialog.show(CommunityOinfoActivity.this,"请稍等","数据加载中");
		// Cancelling only hides the dialog; both callbacks still call dismiss.
		Pdialog.setCancelable(true);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable e) {
				Pdialog.dismiss();
				HttpUtils.showToast(CommunityOinfoActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
				// A failed request shows the error and closes the screen.
				finish();
			}

			@Override
			public void onSucceed(String Response) {
				Pdialog.dismiss();
				Map<String,Object> map = JSON.parseObject(Response,new TypeReference<Map<String, Object>>() {});
				// Any status other than "00" leaves the views and listmap unchanged and shows
				// nothing.
				if("00".equals(map.get("v_status"))){
					listmap=(Map<String, Object>) map.get("v_data");
					tv_ddh.setText(listmap.get("osn").toString());
					final String state = listmap.get("ostate").toString();
					tv_ddzt.setText(listmap.get("status").toString());
					tv_xj.setText(listmap.get("oprice").toString());
					// The pay button is shown only when ostate is "0" and pstate is not "2"; each
					// query hides it first, so a paid order loses it.
					bt_conpay.setVisibility(View.GONE);
					if ( "0".equals(state)  ) {
						if(!"2".equals(listmap.get("pstate").toString())){
							bt_conpay.setVisibility(View.VISIBLE);
							bt_conpay.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									HashMap<String, String> almap = new HashMap<String, String>();
									// The price is read back from the total label, which this
									// query set from oprice.
									almap.put("price", tv_xj.getText().toString());
									// The oid comes from the launching intent, while osn and title
									// come from the response.
									almap.put("oid", getIntent().getExtras().getString("id"));
									almap.put("osn", listmap.get("osn").toString());
									almap.put("busname", listmap.get("title").toString());
									almap.put("type", "24");
									// payid is compared as a String: only "9" goes to PayActivity
									// with state "9"; any other value, including a missing one,
									// goes to AliPayActivity with state "1".
									if("9".equals(listmap.get("payid"))){
										// A missing wxulr or the text "null" is sent as an empty
										// string; paykey is sent in both cases.
										if (listmap.get("wxulr") != null&& !"null".equals(listmap.get("wxulr").toString())) {
											almap.put("wxulr", listmap.get("wxulr").toString());
											almap.put("paykey", listmap.get("paykey").toString());
										}else {
											almap.put("wxulr", "");
											almap.put("paykey", listmap.get("paykey").toString());
										}
										almap.put("state", "9");
										Intent payintent = new Intent(CommunityOinfoActivity.this,PayActivity.class);
										payintent.putExtra("almap", almap);
										startActivity(payintent);
									}else {
										almap.put("paykey", listmap.get("paykey").toString());
										Intent payintent = new Intent(CommunityOinfoActivity.this,AliPayActivity.class);
										almap.put("state", "1");
										payintent.putExtra("almap", almap);
										startActivity(payintent);
									}
								}
							});
						}
					}
					// Each optional button needs its key present and equal to "1". A missing key
					// hides the refund button and leaves the others at their layout default.
					bt_refund.setVisibility(View.GONE);
					if(listmap.containsKey("rstate")){
						// Refund is offered only for rstate "1"; the refund screen gets the oid
						// from the response.
						if ("1".equals(listmap.get("rstate").toString())) {
							bt_refund.setVisibility(View.VISIBLE);
							bt_refund.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									String oid=listmap.get("oid").toString();
									Intent intent = new Intent(CommunityOinfoActivity.this,TrainRefundActivity.class);
									intent.putExtra("id", oid);
									startActivity(intent);
								}
							});
						}
					}
					if (listmap.containsKey("criticism")){
						// This button is never hidden here, so once a query shows it, a later
						// criticism value other than "1" leaves it visible.
						if("1".equals(listmap.get("criticism").toString())){
							bt_comment.setVisibility(View.VISIBLE);
							bt_comment.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									String oid=listmap.get("oid").toString();
									Intent intent = new Intent(CommunityOinfoActivity.this,ComPostActivity.class);
									intent.putExtra("id", oid);
									startActivity(intent);
								}
							});
						}
					}
					// The gpswhere button opens the line's map with the order id.
					if (listmap.containsKey("gpswhere")){
						// Like the review button, bt_where is only ever made visible here, so a
						// later query with gpswhere other than "1" does not hide it again.
						if("1".equals(listmap.get("gpswhere").toString())){
							bt_where.setVisibility(View.VISIBLE);
							bt_where.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									String oid=listmap.get("oid").toString();
									Intent intent = new Intent(CommunityOinfoActivity.this,CommunityMapLineActivty.class);
									intent.putExtra("id", oid);
									startActivity(intent);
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
					// The adapter is rebuilt on each query; the six keys fill the row views in
					// order, with yysj going to tv_ccsj and ewhere going to tv_ewhere.
					simpleadapter = new SimpleAdapter(CommunityOinfoActivity.this,list,R.layout.community_qinfo,
							new String[] { "title","price", "yysj","num","sdate","ewhere"},
									new int[] { R.id.tv_bcmc,R.id.tv_bcjg,R.id.tv_ccsj, R.id.tv_ccrs, R.id.tv_ccrq,R.id.tv_ewhere });
					lv_ckxx.setAdapter(simpleadapter);
				}
			}
		});
	}
}
