/*
 * Shows one order's details, with the order id taken from the "id" extra, and offers payment,
 * refund, sharing, buying and an invoice depending on what the server returns. Each onResume
 * rereads v_uid and v_tel and calls query(). query() shows a cancelable progress dialog, requests
 * the order, and stores v_data in listmap before it fills the texts and sets each button's
 * visibility and handler. saveRefund() asks the server to refund the same order and calls query()
 * again on success so the screen is redrawn; tshare() requests a share entry and opens ActActivity
 * with the returned id.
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
import com.quadador.wangfei.product.dynamic.BuyTicketActivity;
import com.quadador.wangfei.product.dynamic.DynamicActivity;
import com.quadador.wangfei.user.ActActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.iosdialog.AlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DynamicOinfoActivity extends Activity {
	private TextView tv_ddh, tv_ddzt, tv_xj, tv_xlxx, tv_cxsj, tv_cxnum,titile,cposition;
	private String id = "", v_uid, v_tel;
	/**
	 * Holds v_data of the last successful query and is null before it; every click handler below
	 * reads its values from here when tapped.
	 */
	private Map<String, Object> listmap;
	private Button bt_conpay, bt_refund,bt_share,bt_buy;
	/**
	 * Reassigned on every query(); each callback dismisses whichever dialog the field holds at the
	 * moment it runs.
	 */
	private ProgressDialog Pdialog = null;
	private ImageButton imagebutton;
	private TextView tv_things;
	private TextView invoice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dynamic_oinfo);

		tv_ddh = (TextView) findViewById(R.id.tv_ddh);
		tv_ddzt = (TextView) findViewById(R.id.tv_ddzt);
		tv_xj = (TextView) findViewById(R.id.tv_xj);
		titile = (TextView) findViewById(R.id.tv_title);
		bt_conpay = (Button) findViewById(R.id.bt_conpay);
		bt_refund = (Button) findViewById(R.id.bt_refund);
		bt_share = (Button) findViewById(R.id.bt_share);
		imagebutton = (ImageButton) findViewById(R.id.leftButton);
		bt_buy = (Button) findViewById(R.id.bt_buy);
		titile.setText("订单详情");
		imagebutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");

		// The order id and the views below are set up in either case; onResume reads the user
		// again before it queries.
		if ("".equals(v_uid) || "".equals(v_tel)) {
			Intent intent = new Intent(DynamicOinfoActivity.this,
					LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
		// The activity must be started with an "id" extra; it is the v_oid for query() and
		// saveRefund().
		id = this.getIntent().getExtras().getString("id");

		tv_xlxx = (TextView) findViewById(R.id.tv_xlxx);
		tv_cxsj = (TextView) findViewById(R.id.tv_cxsj);
		tv_cxnum = (TextView) findViewById(R.id.tv_cxnum);
		tv_things =  (TextView) findViewById(R.id.tv_things);
		cposition = (TextView) findViewById(R.id.tv_cposition);
		cposition.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// listmap stays null until the first successful query. A tap on this view before
				// then does nothing.
				if (listmap == null) {
					return;
				}
				Intent intent = new Intent(DynamicOinfoActivity.this, DynamicActivity.class);
				intent.putExtra("id", listmap.get("id").toString());
				DynamicOinfoActivity.this.startActivity(intent);
			}
		});
		invoice = (TextView) findViewById(R.id.invoice);
		invoice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DynamicOinfoActivity.this, EinvoiceActivity.class);
				// Sends the oid and iprice of the last loaded order, not the intent id, to
				// EinvoiceActivity.
				intent.putExtra("id", listmap.get("oid").toString());
				intent.putExtra("price", listmap.get("iprice").toString());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereading on each resume means query() uses the user map as it is now, not as it was in
		// onCreate.
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		query();
	}

	public void query() {
		// A TreeMap hands the parameters to CommonUtil.getUrl sorted by key: v_act, v_mid, v_oid,
		// v_tel, v_uid.
		Map<String, String> maps = new TreeMap<String, String>();
		maps.put("v_act", "v_dynamicoinfo");
		maps.put("v_mid", "10001");
		maps.put("v_tel", v_tel);
		maps.put("v_uid", v_uid);
		maps.put("v_oid", id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(maps);
		Pdialog = ProgressDialog.show(DynamicOinfoActivity.this, "请稍等",
				"数据加载中");
		// Because the dialog is cancelable, the back key can close it, but nothing here stops the
		// request, so the callbacks still run.
		Pdialog.setCancelable(true);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable arg0) {
				Pdialog.dismiss();
				HttpUtils.showToast(DynamicOinfoActivity.this,
						HttpUtils.getErrMsgStr(arg0.getMessage()));
				// Unlike a bad v_status, a failed request closes this screen after the toast.
				finish();
			}

			@Override
			public void onSucceed(String arg0) {
				Pdialog.dismiss();
				Map<String, Object> maprevc = JSON.parseObject(arg0,
						new TypeReference<Map<String, Object>>() {
						});

				// Any other v_status only dismisses the dialog; the views keep their earlier
				// contents.
				if ("00".equals(maprevc.get("v_status"))) {
					listmap = (Map<String, Object>) maprevc.get("v_data");
					tv_ddh.setText(listmap.get("osn").toString());
					// ostate is used only for the pay check below; the status text shown comes
					// from "status".
					String ostate = listmap.get("ostate").toString();
					tv_ddzt.setText(listmap.get("status").toString());
					tv_xj.setText(listmap.get("oprice").toString());
					tv_xlxx.setText(listmap.get("start_station").toString()
							+ "->" + listmap.get("end_station").toString());
					tv_cxsj.setText("" + listmap.get("start_time").toString());
					tv_cxnum.setText(listmap.get("people").toString());
					cposition.setText(listmap.get("cposition").toString());
					// When things is "" or "0" the view shows "无". Any other value, for example
					// "2", is shown as "超规行李2件".
					if ("".equals(listmap.get("things").toString()) || "0".equals(listmap.get("things").toString())) {
						tv_things.setText("无");
					}else{
						tv_things.setText("超规行李"+listmap.get("things").toString()+"件");
					}
					

					// Payment is offered only when ostate is "0" and pstate is anything but "2".
					// Each reload hides the button first, so a paid order loses it.
					bt_conpay.setVisibility(View.GONE);
					if ("0".equals(ostate) && !"2".equals(listmap.get("pstate").toString())) {
						bt_conpay.setVisibility(View.VISIBLE);
						bt_conpay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								HashMap<String, String> maptemp = new HashMap<String, String>();
								maptemp.put("price", listmap.get("oprice")
										.toString());
								// The oid is read again from the intent extras; it is the same
								// value query() sent as v_oid.
								maptemp.put("oid", getIntent().getExtras()
										.getString("id"));
								maptemp.put("osn", listmap.get("osn").toString());
								maptemp.put("busname", listmap
										.get("start_station").toString()
										+ "->"
										+ listmap.get("end_station")
												.toString());
								maptemp.put("type", "28");
								// A payid of "9" goes to PayActivity with state "9", and a wxulr
								// that is null or the text "null" is sent empty. A payid of "1"
								// goes to AliPayActivity with state "1". Any other value only
								// shows a toast. The type here is "28".
								if ("9".equals(listmap.get("payid"))) {//微信
									if(listmap.get("wxulr") != null&& !"null".equals(listmap.get("wxulr").toString())){
										maptemp.put("wxulr", listmap.get("wxulr").toString());
										maptemp.put("paykey", listmap.get("paykey").toString());
									}else{
										maptemp.put("wxulr", "");
										maptemp.put("paykey", listmap.get("paykey").toString());
									}
									maptemp.put("state", "9");
									Intent intent = new Intent(DynamicOinfoActivity.this, PayActivity.class);
									intent.putExtra("almap", maptemp);
									startActivity(intent);
								} else if("1".equals(listmap.get("payid"))) {//阿里
									maptemp.put("paykey", listmap.get("paykey").toString());
									Intent intent = new Intent(DynamicOinfoActivity.this, AliPayActivity.class);
									maptemp.put("state", "1");
									intent.putExtra("almap", maptemp);
									startActivity(intent);
								}else{
									ToastUtils.makeText(DynamicOinfoActivity.this, "app不支持该种支付方式", Toast.LENGTH_LONG).show();
								}
								
							}
						});
					}
					// The refund button is shown for rstate "1" and hidden for other values; when
					// rstate is absent, its visibility is left as it was.
					if (listmap.containsKey("rstate")) {
						if ("1".equals(listmap.get("rstate").toString())) {
							bt_refund.setVisibility(View.VISIBLE);
							bt_refund.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// Only the positive button calls saveRefund(); the negative
									// handler does nothing itself.
									new AlertDialog(DynamicOinfoActivity.this).builder()
									.setTitle("信息提示").setMsg("你将整单进行退款(包含上车补票的订单)，是否确认退款？")
									.setPositiveButton("确认", new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											saveRefund();
										}
									}).setNegativeButton("取消", new OnClickListener() {
										@Override
										public void onClick(View arg0) {
										}
									}).show();
								}
							});
						}else{
							bt_refund.setVisibility(View.GONE);
						}
					}
					if(listmap.containsKey("istatus")){
						if("1".equals(listmap.get("istatus").toString())){
							invoice.setVisibility(View.VISIBLE);
						}else{
							invoice.setVisibility(View.GONE);
						}
					}else{
						invoice.setVisibility(View.GONE);
					}
					// The share button appears only when sid is present and non-empty, and a tap
					// passes that sid to tshare().
					if(listmap.containsKey("sid")){
						if(!"".equals(listmap.get("sid").toString())){
							bt_share.setVisibility(View.VISIBLE);
							bt_share.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									tshare(listmap.get("sid").toString());
								}
							});
						}else{
							bt_share.setVisibility(View.GONE);
						}
					}else{
						bt_share.setVisibility(View.GONE);
					}
					// The buy button follows the same rule with buyid, which is passed as the "id"
					// extra to BuyTicketActivity.
					if(listmap.containsKey("buyid")){
						if(!"".equals(listmap.get("buyid").toString())){
							bt_buy.setVisibility(View.VISIBLE);
							bt_buy.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(DynamicOinfoActivity.this, BuyTicketActivity.class);
									intent.putExtra("id", listmap.get("buyid").toString());
									startActivity(intent);
								}
							});
						}else{
							bt_buy.setVisibility(View.GONE);
						}
					}else{
						bt_buy.setVisibility(View.GONE);
					}
				}
			}

		});
	}
	/**
	 * Here the parameter id is the share sid and hides the order-id field. The user values are
	 * read straight from the shared map, not from the fields. v_status "2" and v_id "1" are sent
	 * as fixed values.
	 */
	public void tshare(String id){
		Map<String, String> maps = new TreeMap<String, String>();
		maps.put("v_act", "v_shareurl");
		maps.put("v_mid", "10001");
		maps.put("v_uid",(String) BjbusApplication.getUsermap().get("v_uid"));
		maps.put("v_tel", (String) BjbusApplication.getUsermap().get("v_tel"));
		maps.put("v_status", "2");
		maps.put("v_id", "1");
		maps.put("v_sid", id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(maps);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable arg0) {
				HttpUtils.showToast(DynamicOinfoActivity.this,
						HttpUtils.getErrMsgStr(arg0.getMessage()));
			}
			@Override
			public void onSucceed(String arg0) {
				Map<String, Object> mapinfo = JSON.parseObject(arg0,
						new TypeReference<Map<String, Object>>() {
						});
				// On "00" this opens ActActivity with v_data's id and act_id "1"; otherwise it
				// toasts v_scontent with duration 0, which is Toast.LENGTH_SHORT.
				if ("00".equals(mapinfo.get("v_status"))) {
					Map<String, Object> map = (Map<String, Object>) mapinfo
							.get("v_data");
					Intent intent = new Intent();
					intent.setClass(DynamicOinfoActivity.this, ActActivity.class);
					intent.putExtra("id", map.get("id").toString());
					intent.putExtra("act_id", "1");
					DynamicOinfoActivity.this.startActivity(intent);
				} else {
					ToastUtils.makeText(DynamicOinfoActivity.this,
							mapinfo.get("v_scontent").toString(), 0)
							.show();
				}
			}
		});
	}
	
	/**
	 * Asks the server to refund the whole order in the id field, using the v_uid and v_tel read at
	 * the last resume.
	 */
	public void saveRefund(){
		Map<String, String> maps = new TreeMap<String, String>();
		maps.put("v_act", "v_dynamicrsave");
		maps.put("v_mid", "10001");
		maps.put("v_uid", v_uid);
		maps.put("v_tel", v_tel);
		maps.put("v_oid", id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(maps);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable arg0) {
				HttpUtils.showToast(DynamicOinfoActivity.this,
						HttpUtils.getErrMsgStr(arg0.getMessage()));
			}
			@Override
			public void onSucceed(String arg0) {
				Map<String, Object> mapinfo = JSON.parseObject(arg0,
						new TypeReference<Map<String, Object>>() {
						});
				if ("00".equals(mapinfo.get("v_status"))) {
					// Reloading redraws every button from the updated order, so the refund and pay
					// buttons follow the new rstate and pstate.
					query();
				} else {
					ToastUtils.makeText(DynamicOinfoActivity.this,
							mapinfo.get("v_scontent").toString(), 0)
							.show();
				}
			}
		});
	}
}
