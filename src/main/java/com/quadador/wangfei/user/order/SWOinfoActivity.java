/*
 * Shows the details of one order. The order id comes from the launching Intent's "id" extra, and
 * the data is fetched from the server again on every resume. onCreate binds the views and sends
 * the user to login if needed. onResume rereads the user's uid and phone from the application's
 * user map and calls query. On a "00" status, query fills the text fields and keeps the returned
 * v_data map in mapInfo. Every click handler reads from that map, and flags in it decide which
 * buttons appear; the order's line items go to a Pinformation adapter.
 */
package com.quadador.wangfei.user.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.quadador.wangfei.product.business.SWInfoActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.user.order.refund.SWRefundActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ScreenTools;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 *
 * 酒店商家订单信息
 *
 */
public class SWOinfoActivity extends Activity {
	private ImageButton leftButton;
	/** 页面标题 */
	private TextView tv_title;
	/** 订单编号*/
	private String id="";
	/** 当前用户ID */
	private String v_uid;
	/** 当前用户电话号码 */
	private String v_tel;
	/**
	 * Holds the v_data map from the last successful query and stays null until then. The invoice,
	 * goods, refund and pay handlers read oid, iprice, bid, oprice, paykey and other keys from it.
	 */
	private Map<String, Object> mapInfo;
	/** 订单号 */
	private TextView tv_osn;
	/** 实付金额 */
	private TextView tv_amount;
	/** 订单状态 */
	private TextView tv_status;
	/** 入住日期 */
	private TextView tv_cal;
	/** 商品名称 */
	private TextView tv_bname;
	/** 商品单价 */
	private TextView tv_price;
	/** 入住人数 */
	private TextView tv_number;
	/** 入住时间 */
	private TextView tv_stime;
	/** 商品信息列表 */
	private NoScrollListView lv_pinformation;
	/** 退款 */
	private Button bt_refund;
	/** 立即支付 */
	private Button bt_conpay;
	/** 所属商品布局 */
	private LinearLayout li_goods;
	/**
	 * Set to true only when the response's hstate is "1", then passed to the Pinformation adapter
	 * along with the item list.
	 */
	public boolean ishtz=false;
	/** 发票*/
	private TextView invoice;
	private Dialog dialog;
	/**
	 * Points to the most recently created instance, assigned in onCreate; the goods click handler
	 * uses it as the Intent context.
	 */
	public static SWOinfoActivity instance =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.swbc_oinfo);
		instance = this;
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单详情");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// These values are read here only to decide the login redirect below; onResume reads them
		// again before each query.
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
			  Bundle bundle=getIntent().getExtras();
			  // The order id is required: it is sent as v_oid in every query.
			  id=bundle.getString("id");//得到传过来的订单id
//			得到各个控件
			  tv_osn= (TextView) findViewById(R.id.tv_osn);
			  tv_amount= (TextView) findViewById(R.id.tv_amount);
			  tv_status= (TextView) findViewById(R.id.tv_status);
			  tv_cal= (TextView) findViewById(R.id.tv_cal);
			  tv_bname= (TextView) findViewById(R.id.tv_bname);
			  tv_price= (TextView) findViewById(R.id.tv_price);
			  tv_number= (TextView) findViewById(R.id.tv_number);
			  tv_stime= (TextView) findViewById(R.id.tv_stime);
			  lv_pinformation= (NoScrollListView) findViewById(R.id.lv_pinformation);
			  bt_refund= (Button) findViewById(R.id.bt_refund);
			  bt_conpay = (Button) findViewById(R.id.bt_conpay);
			  li_goods = (LinearLayout) findViewById(R.id.li_goods);
			  invoice	=	(TextView) findViewById(R.id.invoice);
			  // Reads mapInfo, so it relies on a finished load; the link is only made visible
			  // after a response with istatus "1".
			  invoice.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent	=	new Intent(SWOinfoActivity.this,EinvoiceActivity.class);
					intent.putExtra("id", mapInfo.get("oid").toString());
					intent.putExtra("price", mapInfo.get("iprice").toString());
					startActivity(intent);
				}
			});
		  // An empty uid or phone opens LoginActivity with type "finish". This screen stays
		  // underneath, and when it resumes, onResume picks up the new credentials before
		  // querying.
		  if("".equals(v_uid)||"".equals(v_tel)){
			  Intent intent1 = new Intent(this, LoginActivity.class);
			  intent1.putExtra("type", "finish");
			  startActivity(intent1);
		  }
	}

	@Override
	protected void onResume() {
		super.onResume();
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// Querying on every resume makes a status change from the payment or refund screens show
		// up on return.
		query();
	}

	/**
	 *  查询服务器 列表
	 */
	public void query() {
		dialog = ScreenTools.createLoadingDialog(this, "数据加载中....");
		// The dialog is not cancelable, so a Back press while loading is handled here: it
		// dismisses the dialog and closes the whole screen. Returning false leaves the key event
		// unconsumed.
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
					finish();
				}
				return false;
			}
		});
		dialog.setCancelable(false);
		dialog.show();

		// The TreeMap keeps the parameters sorted by key before CommonUtil.getUrl turns them into
		// the query string.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_swoinfo");
		map.put("v_mid", "10001");
		map.put("v_uid", v_uid);
		map.put("v_tel", v_tel);
		map.put("v_oid", id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable throwable) {
				// On failure the screen shows the error text and closes, since it has nothing to
				// display.
				dialog.dismiss();
				HttpUtils.showToast(SWOinfoActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
				finish();
			}
			@Override
			public void onSucceed(String result) {
				dialog.dismiss();

				Map<String, Object> returnmap = JSON.parseObject(result,new TypeReference<Map<String, Object>>() {});
				// Any status other than "00" leaves the views as they were, with only the dialog
				// dismissed.
				Object v_status = returnmap.get("v_status");
				//查询成功后执行的事件
				if ("00".equals(v_status)) {

					mapInfo = (Map<String, Object>) returnmap.get("v_data");
					tv_osn.setText(mapInfo.get("osn").toString()); //订单号
					tv_amount.setText(mapInfo.get("oprice").toString()); //实付金额
					tv_status.setText(mapInfo.get("status").toString()); //订单状态
					tv_cal.setText(mapInfo.get("bdate").toString()); //入住时间
					tv_bname.setText(mapInfo.get("bname").toString()); //商品名称
					tv_price.setText(mapInfo.get("bprice").toString()); //商品单价
					tv_number.setText(mapInfo.get("bnum").toString()); //入住人数
					tv_stime.setText(mapInfo.get("bstime").toString()); //入住时长

					//所属商品
					li_goods.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent=new Intent(instance,SWInfoActivity.class);
							intent.putExtra("id", mapInfo.get("bid").toString());
							startActivity(intent);
						}
					});

					//只有当rstate值为1才是可退款 不为1时不可退款
					if(mapInfo.containsKey("rstate")){
						if("1".equals(mapInfo.get("rstate").toString())){
							bt_refund.setVisibility(View.VISIBLE);
							//跳转到退票页面
							bt_refund.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									String oid = mapInfo.get("oid").toString();
									Intent bt_refundinterIntent = null;
									bt_refundinterIntent = new Intent(SWOinfoActivity.this, SWRefundActivity.class);
									bt_refundinterIntent.putExtra("id", oid);
									startActivity(bt_refundinterIntent);
								}
							});
						}else {
							bt_refund.setVisibility(View.GONE);
						}
					}

					//hstate值为1时标记ishtz
					if(mapInfo.containsKey("hstate")){
						if("1".equals(mapInfo.get("hstate").toString())){
							ishtz = true;
						}
					}

					// A missing istatus hides the invoice link the same way as any value other
					// than "1".
					if(mapInfo.containsKey("istatus")){
						if("1".equals(mapInfo.get("istatus").toString())){
							invoice.setVisibility(View.VISIBLE);
						}else{
							invoice.setVisibility(View.GONE);
						}
					}else{
						invoice.setVisibility(View.GONE);
					}
					// Pay is offered only when opay is "0" and ostyle is "0" or "1". For example,
					// opay "0" with ostyle "2" hides the button.
					if("0".equals(mapInfo.get("opay").toString())&&("0".equals(mapInfo.get("ostyle").toString())||"1".equals(mapInfo.get("ostyle").toString()))){

						bt_conpay.setVisibility(View.VISIBLE); //立即付款
						bt_conpay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								HashMap<String,String> almap = new HashMap<String, String>();
								almap.put("price", mapInfo.get("oprice").toString()); //享付金额
								almap.put("oid", mapInfo.get("oid").toString());  //订单编号
								almap.put("osn", mapInfo.get("osn").toString());  //订单流水号
								almap.put("busname", mapInfo.get("bname").toString());  //订单名称
								// payid is compared with equals against a String, so only the
								// string "9" or "1" matches. Any other value, including a
								// non-string one, reaches the toast branch.
								if("9".equals(mapInfo.get("payid"))){ //微信支付
									// A missing wxulr and the literal text "null" both send an
									// empty wxulr, while paykey is always forwarded.
									if(mapInfo.get("wxulr") == null || "null".equals(mapInfo.get("wxulr").toString())){
										almap.put("wxulr", "");
										almap.put("paykey", mapInfo.get("paykey").toString());
									}else{
										almap.put("wxulr", mapInfo.get("wxulr").toString());  //小微商户号
										almap.put("paykey", mapInfo.get("paykey").toString());  //小微密钥
									}
									almap.put("state", "9");
									Intent intent = new Intent(SWOinfoActivity.this,PayActivity.class);
									intent.putExtra("almap", almap);
									startActivity(intent);
								}else if("1".equals(mapInfo.get("payid"))){ //支付宝支付
									almap.put("paykey", mapInfo.get("paykey").toString());  //支付宝密钥
									Intent intent = new Intent(SWOinfoActivity.this,AliPayActivity.class);
									intent.putExtra("almap",almap);
									startActivity(intent);
								}else{
									ToastUtils.makeText(SWOinfoActivity.this, "app不支持该种平台的支付方式", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}else{
						bt_conpay.setVisibility(View.GONE);
					}

					List<Map<String,Object>> lm = new ArrayList<Map<String,Object>>();
					 // The empty list created above is replaced at once by the response's oblist.
					 lm = (List<Map<String,Object>>) mapInfo.get("oblist");
					 // This local id is the response's oid and shadows the field holding the
					 // Intent's order id.
					 String id = mapInfo.get("oid").toString();
					 Pinformation sadapter = new Pinformation(lm,SWOinfoActivity.this,id,ishtz);
					 lv_pinformation.setAdapter(sadapter);
				}

			}
		});
	}

}
