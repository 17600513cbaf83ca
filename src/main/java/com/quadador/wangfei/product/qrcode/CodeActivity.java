/*
 * Shows the rider's QR ticket and keeps it current while the screen is in front. onResume calls
 * queryAccount to label the bound payment method and starts refreshRunnable, which runs checkUnpay
 * and checkScanLog every 10 seconds. checkUnpay loads a freshly stamped code image through
 * showImage only when no order is unpaid, and checkScanLog opens the station screen when the
 * server reports a scan record. The shared isclick flag decides whether a queryAccount reply
 * updates the label or opens a payment-switch dialog. onPause removes the runnable, so polling
 * happens only while the activity is resumed.
 */
package com.quadador.wangfei.product.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ImageUtils;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.iosdialog.AlertDialog;
import com.quadador.wangfei.view.iosdialog.ChangePayDialog;

import java.util.Map;
import java.util.TreeMap;

public class CodeActivity extends Activity {
	private TextView tv_title;
	private ImageButton leftButton;
	private ImageView image;
	/**
	 * True means the next queryAccount reply only updates tv_paytype; false means it opens the
	 * payment-switch dialogs. Only the rl_change click sets it to false.
	 */
	private boolean isclick=true;
	private RelativeLayout rl_log,rl_change;
	private TextView tv_paytype;
	/**
	 * Held in a field so its own button listeners can dismiss it.
	 */
	private AlertDialog dialog;
	/**
	 * Kept across polls so an earlier unpaid-order warning can be dismissed before a new one is
	 * shown, instead of one dialog stacking on another every 10 seconds.
	 */
	private AlertDialog unpayDialog;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the ticket window out of screenshots and off non-secure displays; it
		// is set before the layout is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		// requestWindowFeature has to come before setContentView, which would otherwise throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_code);
		// Without a network the code cannot be fetched, so the screen closes at once and none of
		// the views or listeners below are wired.
		if(!CommonUtil.isNetworkConnected(this)){
			ToastUtils.makeText(this, "没有网络链接，请检查网络", Toast.LENGTH_SHORT).show();
			this.finish();
		}else{
			tv_title=(TextView) findViewById(R.id.tv_title);
			tv_title.setText("我的车票");
			leftButton=(ImageButton) findViewById(R.id.leftButton);
			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CodeActivity.this.finish();
				}
			});
			
			image=(ImageView) findViewById(R.id.image);
			
			
			rl_log=(RelativeLayout) findViewById(R.id.rl_log);
			rl_log.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(CodeActivity.this,LogAvtivity.class);
					CodeActivity.this.startActivity(intent);
				}
			});
			
			// Switching payment first re-reads the account, because which dialog appears depends
			// on which methods the server reports as signed.
			rl_change=(RelativeLayout) findViewById(R.id.rl_change);
			rl_change.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isclick=false;
					queryAccount();
				}
			});
				
			tv_paytype=(TextView) findViewById(R.id.tv_paytype);
		}
	}

	/**
	 * Asks the server (v_act v_scanpayment, v_status "1") for the account's payment binding. When
	 * isclick is true the reply only sets tv_paytype; when it is false the weixin and alipay flags
	 * choose a dialog. If either stored user field is an empty string, the login screen is opened
	 * with type "finish" and no request is sent.
	 */
	public void queryAccount(){
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if(!"".equals(v_uid)&&!"".equals(v_tel)){
			// The TreeMap keeps the parameters sorted by key while the query string is built.
			Map<String, String> map = new TreeMap<>();
			map.put("v_act", "v_scanpayment");
			map.put("v_mid", "10001");
			map.put("v_uid", v_uid);
			map.put("v_tel", v_tel);
			map.put("v_status", "1");
			String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

				@Override
				public void onFailed(Throwable tr) {
					HttpUtils.showToast(CodeActivity.this,HttpUtils.getErrMsgStr(tr.getMessage()));
				}

				@Override
				public void onSucceed(String result) {
					//根据返回标识码返回信息
					Map<String, Object> data= JSON.parseObject(result, new TypeReference<Map<String, Object>>(){});
					// Any status other than "00" shows the server's v_scontent message and changes
					// nothing, including isclick.
					if("00".equals(data.get("v_status"))){
						Map<String, Object> map=(Map<String, Object>) data.get("v_data");
						if(isclick){
							// ispay names the method now in use: "alipay" and "weixin" get their
							// labels, and any other value, including a missing one, shows the
							// unbound text.
							if("alipay".equals(map.get("ispay"))){
								tv_paytype.setText("支付宝");
							}else if("weixin".equals(map.get("ispay"))){
								tv_paytype.setText("微信");
							}else{
								tv_paytype.setText("未绑定");
							}
						}else{
							// Both flags "1" means both methods are signed, so the user may pick
							// one; the dialog receives the current ispay. When only weixin is "1",
							// Alipay is unsigned; every other case is treated as WeChat unsigned.
							// Both warnings offer AgreeActivity with type "2".
							if("1".equals(map.get("weixin"))&&"1".equals(map.get("alipay"))){
								
								ChangePayDialog payDialog = new ChangePayDialog(CodeActivity.this,(String) map.get("ispay")).builder().setCancelable(
										true).setCanceledOnTouchOutside(true);
								payDialog.show();
								payDialog.setDialogClickListener(
												new ChangePayDialog.OnSheetItemClickListener() {
													
													@Override
													public void onClick(String payid) {
														changePayCount(payid);
													}
												});
							}else if("1".equals(map.get("weixin"))){
								dialog = new AlertDialog(CodeActivity.this).builder().setTitle("信息提示").setMsg("您的支付宝未签约委托代扣，暂时无法进行支付方式切换")
										.setPositiveButton("确定", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent=new Intent(CodeActivity.this,AgreeActivity.class);
												intent.putExtra("type", "2");
												CodeActivity.this.startActivity(intent);
												dialog.dismiss();
											}
										}).setNegativeButton("取消", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
								dialog.show();
							}else{
								dialog = new AlertDialog(CodeActivity.this).builder().setTitle("信息提示").setMsg("您的微信账户未签约免密支付，暂时无法进行支付方式切换")
										.setPositiveButton("确定", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent=new Intent(CodeActivity.this,AgreeActivity.class);
												intent.putExtra("type", "2");
												CodeActivity.this.startActivity(intent);
												dialog.dismiss();
											}
										}).setNegativeButton("取消", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
								dialog.show();
							}
							// Reset only after a "00" reply, so the following query, such as the
							// one in onResume, updates the label again.
							isclick=true;
						}
					}else{
						ToastUtils.makeText(CodeActivity.this, data.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			Intent intent=new Intent(this,LoginActivity.class);
			intent.putExtra("type","finish");
			startActivity(intent);
		}
	}
	/**
	 * Sends the chosen payid as v_type with v_status "3" to switch the method. On "00" it shows
	 * the server message and calls queryAccount again; isclick is already true by then, so that
	 * second reply refreshes tv_paytype to the new method. Replies with any other status are
	 * ignored without a message.
	 */
	public void changePayCount(final  String payid){
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if(!"".equals(v_uid)&&!"".equals(v_tel)){
			Map<String, String> map = new TreeMap<>();
			map.put("v_act", "v_scanpayment");
			map.put("v_mid", "10001");
			map.put("v_uid", v_uid);
			map.put("v_tel", v_tel);
			map.put("v_status", "3");
			map.put("v_type", payid);
			String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

				@Override
				public void onFailed(Throwable tr) {
					HttpUtils.showToast(CodeActivity.this,HttpUtils.getErrMsgStr(tr.getMessage()));
				}

				@Override
				public void onSucceed(String result) {
					//根据返回标识码返回信息
					Map<String, Object> data= JSON.parseObject(result, new TypeReference<Map<String, Object>>(){});
					if("00".equals(data.get("v_status"))){
						ToastUtils.makeText(CodeActivity.this, data.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
						queryAccount();
					}
				}
			});
		}else{
			Intent intent=new Intent(this,LoginActivity.class);
			intent.putExtra("type","finish");
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		queryAccount();
		// The first run starts 3 milliseconds after resume, and each run reschedules itself 10
		// seconds later; for example, a resume at t=0 polls at about 0 s, 10 s and 20 s.
		mHandler.postDelayed(refreshRunnable, 3);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Removing the callback ends the self-rescheduling chain; without it, polling and dialogs
		// would continue behind other screens.
		mHandler.removeCallbacks(refreshRunnable);
	}
	/**
	 * Built with the activity on the main thread, so the runnable and the UI work it triggers run
	 * on the main looper.
	 */
	Handler mHandler = new Handler();  
    Runnable refreshRunnable = new Runnable() {  
        public void run() {  
            checkUnpay();
            checkScanLog();
            mHandler.postDelayed(this, 10*1000); //10秒调用一次runnable  
        }  
    }; 

    /**
     * Asks v_qrcodedate with v_status "1" whether an order is unpaid. ispay "0" means none, and
     * only then is the code image loaded. Any other value replaces the warning dialog, whose
     * button leads to the ride log where the order can be paid.
     */
    public void checkUnpay(){
    	String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
    	String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
    	if(!"".equals(v_uid)&&!"".equals(v_tel)){
    		Map<String, String> map = new TreeMap<>();
    		map.put("v_act", "v_qrcodedate");
    		map.put("v_mid", "10001");
    		map.put("v_uid", v_uid);
    		map.put("v_tel", v_tel);
    		map.put("v_status", "1");
    		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
    		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

    			@Override
    			public void onFailed(Throwable tr) {
    				HttpUtils.showToast(CodeActivity.this,HttpUtils.getErrMsgStr(tr.getMessage()));
    			}

    			@Override
    			public void onSucceed(String result) {
    				//根据返回标识码返回信息
    				Map<String, Object> data= JSON.parseObject(result, new TypeReference<Map<String, Object>>(){});
    				if("00".equals(data.get("v_status"))){
    					Map<String, Object> map=(Map<String, Object>) data.get("v_data");
    					if("0".equals(map.get("ispay"))){
    						showImage();
    					}else{
    						if(unpayDialog!=null){
    							unpayDialog.dismiss();
    						}
    						unpayDialog = new AlertDialog(CodeActivity.this).builder().setTitle("信息提示").setMsg("您还有未支付订单，请支付后在使用二维码乘车")
    								.setPositiveButton("确定", new View.OnClickListener() {
    									@Override
    									public void onClick(View v) {
    										Intent intent=new Intent(CodeActivity.this,LogAvtivity.class);
    										CodeActivity.this.startActivity(intent);
    										unpayDialog.dismiss();
    									}
    								});
    						unpayDialog.show();
    					}
    				}else{
    					ToastUtils.makeText(CodeActivity.this, data.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
    				}
    			}
    		});
    	}else{
    		Intent intent=new Intent(this,LoginActivity.class);
    		intent.putExtra("type","finish");
    		startActivity(intent);
    	}
    }

    /**
     * Asks v_qrcodedate with v_status "3" for the latest scan record. An id of "0" means there is
     * none; any other id is passed to StationActivity. Because this runs on every poll, each poll
     * that returns a non-"0" id starts the station screen.
     */
    public void checkScanLog(){
    	String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
    	String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
    	if(!"".equals(v_uid)&&!"".equals(v_tel)){
    		Map<String, String> map = new TreeMap<>();
    		map.put("v_act", "v_qrcodedate");
    		map.put("v_mid", "10001");
    		map.put("v_uid", v_uid);
    		map.put("v_tel", v_tel);
    		map.put("v_status", "3");
    		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
    		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

    			@Override
    			public void onFailed(Throwable tr) {
    				HttpUtils.showToast(CodeActivity.this,HttpUtils.getErrMsgStr(tr.getMessage()));
    			}

    			@Override
    			public void onSucceed(String result) {
    				//根据返回标识码返回信息
    				Map<String, Object> data= JSON.parseObject(result, new TypeReference<Map<String, Object>>(){});
    				if("00".equals(data.get("v_status"))){
    					Map<String, Object> map=(Map<String, Object>) data.get("v_data");
    					if(!"0".equals(map.get("id"))){
    						Intent intent=new Intent(CodeActivity.this,StationActivity.class);
    						intent.putExtra("id", (String) map.get("id"));
    						CodeActivity.this.startActivity(intent);
    					}
    				}else{
    					ToastUtils.makeText(CodeActivity.this, data.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
    				}
    			}
    		});
    	}else{
    		Intent intent=new Intent(this,LoginActivity.class);
    		intent.putExtra("type","finish");
    		startActivity(intent);
    	}
    }
    
	
    /**
     * Builds the v_usercode image URL and hands it, with the ImageView, to ImageUtils.loadImage.
     * The network check is repeated because this runs on every poll, not only at creation; a lost
     * connection closes the screen.
     */
    public void showImage(){
    	if(!CommonUtil.isNetworkConnected(this)){
    		ToastUtils.makeText(this, "没有网络链接，请检查网络", Toast.LENGTH_SHORT).show();
    		this.finish();
    	}else{
    		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
    		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
    		if(!"".equals(v_uid)&&!"".equals(v_tel)){
    			Map<String, String> map = new TreeMap<>();
    			map.put("v_act", "v_usercode");
    			map.put("v_mid", "10001");
    			map.put("v_uid", v_uid);
    			map.put("v_tel", v_tel);
    			// The current millisecond time makes every URL differ; for example, two polls 10
    			// seconds apart differ by 10000 in v_time.
    			map.put("v_time", System.currentTimeMillis()+"");
    			String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
    			Log.e("wf", url);
    			ImageUtils.loadImage(url, image);
    		}else{
    			Intent intent=new Intent(this,LoginActivity.class);
    			intent.putExtra("type","finish");
    			startActivity(intent);
    		}
    	}
    }
}
