/*
 * Shows the details of one train order, following the same load-on-resume flow keyed by the
 * Intent's "id" extra. query sends a v_trainoinfo request behind a cancelable progress dialog. On
 * a "00" status it fills the order number, status, subtotal and header text, and keeps v_data in
 * listmap for the click handlers. Pay shows when ostate is "0" and pstate is not "2", refund when
 * rstate is "1", and invoice when istatus is "1". The ckxx list is bound to train_qinfo rows
 * through a SimpleAdapter.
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
import com.quadador.wangfei.product.train.TrainDetailActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.user.order.refund.TrainRefundActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TrainOinfoActivity extends Activity {
	private ImageButton imagebutton;
	private SimpleAdapter simpleadapter;
	private TextView titile,tv_ddh,tv_ddzt,tv_xj,cposition;//订单号，订单状态，小计，header
	/**
	 * The order id from the Intent; it is sent as v_oid and later forwarded again as the payment
	 * oid.
	 */
	private String id="";
	private ProgressDialog Pdialog;
	private Button bt_conpay;//立即付款
	private NoScrollListView  lv_ckxx;
	private String v_tel,v_uid;
	private Button bt_refund;
	/**
	 * Holds the v_data map from the last successful query and stays null until then. Every click
	 * handler reads from it.
	 */
	private Map<String, Object> listmap;
	private TextView invoice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.train_oinfo);
		tv_ddh=(TextView) findViewById(R.id.tv_ddh);
		tv_ddzt=(TextView) findViewById(R.id.tv_ddzt);
		tv_xj=(TextView) findViewById(R.id.tv_xj);
		titile=(TextView) findViewById(R.id.tv_title);
		bt_conpay = (Button) findViewById(R.id.bt_conpay);
		bt_refund=(Button) findViewById(R.id.bt_refund);
		lv_ckxx = (NoScrollListView) findViewById(R.id.lv_ckxx);
		imagebutton=(ImageButton) findViewById(R.id.leftButton);
		titile.setText("订单详情");
		imagebutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		cposition=(TextView) findViewById(R.id.tv_cposition);
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
			Bundle bundle=getIntent().getExtras();
			id=bundle.getString("id");//得到传过来的订单id
			invoice	=	(TextView) findViewById(R.id.invoice);
			// Reads listmap, so it relies on a finished load; it is made visible only when istatus
			// is "1".
			invoice.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent	=	new Intent(TrainOinfoActivity.this,EinvoiceActivity.class);
					intent.putExtra("id", listmap.get("oid").toString());
					intent.putExtra("price", listmap.get("iprice").toString());
					startActivity(intent);
				}
			});
		// An empty uid or phone opens LoginActivity with type "finish". When this screen resumes,
		// the credentials are reread and the query is sent with them.
		if("".equals(v_uid) || "".equals(v_tel)){
			  Intent intent1 = new Intent(this, LoginActivity.class);
			  intent1.putExtra("type", "finish");
			  startActivity(intent1);
		  }
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// Reloading on each resume refreshes the status after returning from the payment or refund
		// screens.
		query();
	}
	/**
	 *  查询服务器 列表
	 */
	public void query() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_trainoinfo");
		map.put("v_mid", "10001");
		map.put("v_tel", v_tel);
		map.put("v_uid", v_uid);
		map.put("v_oid", id);
		final String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
		// The dialog is cancelable, so Back only closes the dialog; the request still completes
		// and fills the screen.
		Pdialog = ProgressDialog.show(TrainOinfoActivity.this, "请稍等", "数据加载中");
		Pdialog.setCancelable(true);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable throwable) {
				// On failure the screen shows the error text and closes, since it has nothing to
				// display.
				Pdialog.dismiss();
				HttpUtils.showToast(TrainOinfoActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
				finish();
			}
			@Override
			public void onSucceed(String result) {
				Pdialog.dismiss();
				Map<String, Object> resultmap = JSON.parseObject(result,new TypeReference<Map<String, Object>>() {});
				Object v_status = resultmap.get("v_status");
				//查询成功后执行的事件
				if ("00".equals(v_status)) {
					listmap = (Map<String, Object>) resultmap.get("v_data");
					tv_ddh.setText(listmap.get("osn").toString());//订单号
					final	String	ostate=listmap.get("ostate").toString();
					tv_ddzt.setText(listmap.get("status").toString());//订单状态
					tv_xj.setText(listmap.get("oprice").toString());//已付款的显示打款金额，未付款的显示实现的价格
					// The button is hidden first because the views persist across resumes; without
					// this, a button from an earlier unpaid state would remain after payment.
					bt_conpay.setVisibility(View.GONE);//每次刷新先隐藏立即付款，已付款的订单不再显示
					// For example, ostate "0" with pstate "2" keeps the button hidden, and any
					// ostate other than "0" also hides it.
					if("0".equals(ostate)&&(!"2".equals(listmap.get("pstate").toString()))){//判断是否已经退款
//					如果ostate的值为0代表没付款，其他值都代表付款
					bt_conpay.setVisibility(View.VISIBLE);//如果获取的值为0，代表没付款，显示立即付款
						bt_conpay.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								HashMap<String,String> almap = new HashMap<String, String>();
								// The price comes from tv_xj's text, which was just set from
								// oprice.
								almap.put("price", tv_xj.getText().toString());//享付价格
								// Unlike the other fields, the oid is taken from the launching
								// Intent rather than the response.
								almap.put("oid", getIntent().getExtras().getString("id"));//订单号
								almap.put("osn", listmap.get("osn").toString());//訂單流水號
								almap.put("busname",listmap.get("title").toString());
								// The "type" entry with "22" is added here for train orders and is
								// not set by the hotel screen.
								almap.put("type", "22");
								 if("9".equals(listmap.get("payid"))){//微信支付的
									if(listmap.get("wxulr") == null || "null".equals(listmap.get("wxulr").toString())){
										almap.put("wxulr", "");
										almap.put("paykey", listmap.get("paykey").toString());  //密钥
									}else{
										almap.put("wxulr", listmap.get("wxulr").toString());  //小微商户号
										almap.put("paykey", listmap.get("paykey").toString());  //小微密钥
									}
									almap.put("state", "9");
									Intent intent = new Intent(TrainOinfoActivity.this,PayActivity.class);
									intent.putExtra("almap", almap);
									startActivity(intent);
								} else{ //支付宝支付的
									almap.put("paykey", listmap.get("paykey").toString());
									Intent intent = new Intent(TrainOinfoActivity.this,AliPayActivity.class);
									almap.put("state", "1");
									intent.putExtra("almap",almap);
									startActivity(intent);	
								}
							}
						});
					}
					// The header shows cposition and, when tapped, opens TrainDetailActivity with
					// the response's id.
					cposition.setText(listmap.get("cposition").toString());//显示摘要信息，点击后跳转到商品界面
					cposition.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(TrainOinfoActivity.this,TrainDetailActivity.class);
							intent.putExtra("id", listmap.get("id").toString());
							startActivity(intent);
						}
					});
					//只有当rstate返回值为1才是可退款,不为1时不可退款
					bt_refund.setVisibility(View.GONE);
					// The refund button was hidden just above, so it shows only when rstate is
					// present and equals "1".
					if(listmap.containsKey("rstate")){
						if("1".equals(listmap.get("rstate").toString())){
							bt_refund.setVisibility(View.VISIBLE);
							//跳转到退票页面
							bt_refund.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									String oid = listmap.get("oid").toString();
									Intent bt_refundinterIntent = null;
									bt_refundinterIntent = new Intent(TrainOinfoActivity.this, TrainRefundActivity.class);
									bt_refundinterIntent.putExtra("id", oid);
									startActivity(bt_refundinterIntent);
								}
							});
						}
					}
					//获取值判断当前订单是否能开发票，
					if(listmap.containsKey("istatus")){
						if("1".equals(listmap.get("istatus").toString())){
							invoice.setVisibility(View.VISIBLE);
						}else{
							invoice.setVisibility(View.GONE);
						}
					}else{
						invoice.setVisibility(View.GONE);
					}
					List<Map<String,Object>>   ckxx = new ArrayList<Map<String,Object>>();
						// The empty list created above is replaced at once by the response's ckxx
						// list.
						ckxx = (List<Map<String,Object>>) listmap.get("ckxx");
						// SimpleAdapter pairs each key with the view id at the same position:
						// title to tv_bcmc, price to tv_bcjg, ccsj to tv_ccsj, num to tv_ccrs,
						// sdate to tv_ccrq and ewhere to tv_upss.
						simpleadapter= new SimpleAdapter(TrainOinfoActivity.this, ckxx,R.layout.train_qinfo, new String[] {"title","price","ccsj","num","sdate","ewhere"},
						new int[] {R.id.tv_bcmc,R.id.tv_bcjg,R.id.tv_ccsj,R.id.tv_ccrs,R.id.tv_ccrq,R.id.tv_upss});
						lv_ckxx.setAdapter(simpleadapter);
				}
			}
		});
	}

}
