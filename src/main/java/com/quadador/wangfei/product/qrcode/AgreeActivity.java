/*
 * Shows a usage agreement and lets the logged-in user sign Alipay and WeChat payment agreements.
 * onCreate loads the agreement HTML into a WebView through query(), and queryAccount() fetches the
 * signing state of both channels and wires taps on unsigned rows to the signing requests. The
 * Alipay path runs in stages: reqConcatAlipay() fetches auth info, a worker thread runs the SDK
 * authorization, mHandler receives the result on the main thread, and reqConcatAlipay(userCode,
 * code) submits the returned codes and opens the URL the server returns. Every status and signing
 * request reads v_uid and v_tel from the application's user map and opens LoginActivity instead
 * when either equals "". The field alipayInfo is shared by both Alipay stages and holds the latest
 * URL the server sent.
 */
package com.quadador.wangfei.product.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.AuthTask;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.pay.alipay.AuthResult;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AgreeActivity extends Activity{
	private ImageButton leftButton;
	private TextView tv_title,tv_alistatus,tv_weistatus;
	private Button bt_show;
	/**
	 * alipayInfo is written by both Alipay request stages and read by the authorization thread;
	 * type comes from the launching intent and only its value "1" changes behaviour.
	 */
	private String alipayInfo="",type="";
	private RelativeLayout bing_alipay,bing_weixin;
	private WebView wv_con;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE blocks screenshots and keeps the window content out of screen recordings and
		// the recent-apps thumbnail.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_agree);
		// type is null when the extra is absent; it is only compared with "1", so null just
		// disables the jump to CodeActivity.
		type=getIntent().getStringExtra("type");
		tv_title=findViewById(R.id.tv_title);
		tv_title.setText("使用协议");

		leftButton=findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			AgreeActivity.this.finish();
			}
		});
		bt_show=findViewById(R.id.bt_show);
		bt_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryAccount();
			}
		});
		tv_alistatus=findViewById(R.id.tv_alistatus);
		tv_weistatus=findViewById(R.id.tv_weistatus);
		bing_alipay=findViewById(R.id.bing_alipay);
		bing_weixin=findViewById(R.id.bing_weixin);
		wv_con=findViewById(R.id.wv_con);
		// The status query is not started here because onResume always follows onCreate and runs
		// queryAccount.
		query();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running on every resume refreshes the signing labels after returning from LoginActivity
		// or from the payment apps.
		queryAccount();

	}




	public void queryAccount(){
		String v_uid= (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
		// Only an empty string counts as logged out; in that case the login screen opens instead
		// of any request being sent.
		if (!"".equals(v_uid) && !"".equals(v_tel)){
			// TreeMap keeps keys sorted, so CommonUtil.getUrl sees v_act, v_mid, v_status, v_tel,
			// v_uid in that order whatever the put order.
			Map paramMap=new TreeMap();

			paramMap.put("v_act","v_scanpayment");
			paramMap.put("v_mid","10001");
			paramMap.put("v_uid",v_uid);
			paramMap.put("v_tel",v_tel);
			paramMap.put("v_status","1");
			String substring = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramMap);
			HttpUtils.getClient().url(substring).onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(AgreeActivity.this,HttpUtils.getErrMsgStr(e.getMessage()));
				}

				@Override
				public void onSucceed(String body) {
					// A v_status of "00" marks success; v_data then carries the string flags
					// alipay, weixin and status, where "1" means set.
					Map map= JSON.parseObject(body, new TypeReference<Map<String, Object>>(){});
					if ("00".equals(map.get("v_status"))){
						Map data=(Map)map.get("v_data");
						if ("1".equals(data.get("alipay"))){
							tv_alistatus.setText("已签约");
						}else{
							tv_alistatus.setText("未签约");
							// Only an unsigned row gets a tap handler, which starts that channel's
							// signing request.
							bing_alipay.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									reqConcatAlipay();
								}
							});
						}
						if ("1".equals(data.get("weixin"))){
							tv_weistatus.setText("已签约");
						}else {
							tv_weistatus.setText("未签约");
							bing_weixin.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									reqConcatWeixin();
								}
							});
						}
						// When launched with type "1" and the server reports status "1", the
						// screen hands over to CodeActivity and finishes so Back does not return
						// here.
						if ("1".equals(type)){
							if ("1".equals(data.get("status"))){
								Intent intent=new Intent(AgreeActivity.this,CodeActivity.class);
								startActivity(intent);
								finish();
							}

						}


					}else{
						ToastUtils.makeText(AgreeActivity.this,map.get("v_scontent").toString(),Toast.LENGTH_SHORT).show();
					}
				}
			});

		}else{
			// The extra type=finish is passed to LoginActivity along with the request to log in.
			Intent i=new Intent(this,LoginActivity.class);
			i.putExtra("type","finish");
			startActivity(i);
		}
	}

	//微信签约

	public void reqConcatWeixin(){
		String v_uid= (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
		if (!"".equals(v_uid) && !"".equals(v_tel)) {
			Map paramMap=new TreeMap();

			paramMap.put("v_act","v_scanpayment");
			paramMap.put("v_mid","10001");
			paramMap.put("v_uid",v_uid);
			paramMap.put("v_tel",v_tel);
			paramMap.put("v_status","2");
			// v_status "2" together with v_type picks the channel; the second Alipay stage sends
			// the same status with v_type alipay.
			paramMap.put("v_type","weixin");
			String substring = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramMap);
			HttpUtils.getClient().url(substring).onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(AgreeActivity.this,HttpUtils.getErrMsgStr(e.getMessage()));
				}

				@Override
				public void onSucceed(String body) {
					Map map= JSON.parseObject(body, new TypeReference<Map<String, Object>>(){});
					if ("00".equals(map.get("v_status"))){
						Map data=(Map)map.get("v_data");
						// The URL from v_data is passed to WeChat as an OpenWebview request, which
						// opens it inside WeChat.
						OpenWebview.Req req1 = new OpenWebview.Req();
						req1.url =((String) data.get("url")).toString() ;
						IWXAPI api = WXAPIFactory.createWXAPI(AgreeActivity.this, "YOUR_WECHAT_APP_ID");
						api.sendReq(req1);

					}else{
						ToastUtils.makeText(AgreeActivity.this,map.get("v_scontent").toString(),Toast.LENGTH_SHORT).show();
					}

				}
			});

		}else{
			Intent i=new Intent(this,LoginActivity.class);
			i.putExtra("type","finish");
			startActivity(i);
		}
	}
	//支付宝签约
	public void reqConcatAlipay(){
		String v_uid= (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
		if (!"".equals(v_uid) && !"".equals(v_tel)) {
			Map paramMap=new TreeMap();

			paramMap.put("v_act","v_bindAlipay");
			paramMap.put("v_mid","10001");
			paramMap.put("v_uid",v_uid);
			paramMap.put("v_tel",v_tel);
			// First Alipay stage: v_status "0" asks the server for the auth info string;
			// authorization starts only when v_data.status is "1", otherwise nothing visible
			// happens.
			paramMap.put("v_status","0");
			String substring = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramMap);
			HttpUtils.getClient().url(substring).onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(AgreeActivity.this,HttpUtils.getErrMsgStr(e.getMessage()));
				}

				@Override
				public void onSucceed(String body) {
					Map map= JSON.parseObject(body, new TypeReference<Map<String, Object>>(){});
					if ("00".equals(map.get("v_status"))){
						Map data=(Map)map.get("v_data");
						if ("1".equals(data.get("status"))){
							alipayInfo=(String)data.get("url");
							Log.e("wf",alipayInfo);
							// 在子线程中执行授权，结果通过mHandler回传
							Runnable authRunnable = new Runnable() {
								@Override
								public void run() {
									// 构造AuthTask 对象
									AuthTask authTask = new AuthTask(AgreeActivity.this);
									// 调用授权接口，获取授权结果
									Map<String, String> result = authTask.authV2(alipayInfo, true);
									Message msg = new Message();
									msg.what = 2;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							};
							Thread authThread=new Thread(authRunnable);
							authThread.start();




						}

					}else{
						ToastUtils.makeText(AgreeActivity.this,map.get("v_scontent").toString(),Toast.LENGTH_SHORT).show();
					}

				}
			});

		}else{
			Intent i=new Intent(this,LoginActivity.class);
			i.putExtra("type","finish");
			startActivity(i);
		}
	}
	/**
	 * Second Alipay stage, called from mHandler case 2 with the user id and auth code of a
	 * successful authorization; it replaces alipayInfo with the URL the server returns.
	 */
	public void reqConcatAlipay(String userCode,String code){
		String v_uid= (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
		if (!"".equals(v_uid) && !"".equals(v_tel)) {
			Map paramMap=new TreeMap();

			paramMap.put("v_act","v_scanpayment");
			paramMap.put("v_mid","10001");
			paramMap.put("v_uid",v_uid);
			paramMap.put("v_tel",v_tel);
			paramMap.put("v_status","2");
			paramMap.put("v_type","alipay");
			paramMap.put("v_ucode",userCode);
			paramMap.put("v_code",code);
			String substring = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramMap);
			HttpUtils.getClient().url(substring).onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(AgreeActivity.this,HttpUtils.getErrMsgStr(e.getMessage()));
				}

				@Override
				public void onSucceed(String body) {
					Log.e("wf",body);
					Map map= JSON.parseObject(body, new TypeReference<Map<String, Object>>(){});
					if ("00".equals(map.get("v_status"))){
						Map data=(Map)map.get("v_data");
						if ("1".equals(data.get("status"))){
							alipayInfo=(String)data.get("url");

							if (hasApplication()){
								Intent intent=new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(alipayInfo));
								startActivity(intent);
							}else{
								new AlertDialog.Builder(AgreeActivity.this).setMessage("是否下载并安装支付宝完成认证?")
										.setPositiveButton("好的", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent=new Intent(Intent.ACTION_VIEW);
												intent.setData(Uri.parse("https://m.alipay.com"));
												startActivity(intent);

											}
										})
										.setNegativeButton("算了", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).show();

							}


						}

					}else{
						ToastUtils.makeText(AgreeActivity.this,map.get("v_scontent").toString(),Toast.LENGTH_SHORT).show();
					}

				}
			});

		}else{
			Intent i=new Intent(this,LoginActivity.class);
			i.putExtra("type","finish");
			startActivity(i);
		}
	}
	private boolean hasApplication() {
		PackageManager manager = getPackageManager();
		Intent action = new Intent(Intent.ACTION_VIEW);
		action.setData(Uri.parse("alipays://"));
		List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}





/**
 * Sends the code with v_status "1" to v_bindAlipay; success is silent and only a non-"00" status
 * shows the server's message.
 */
public void reqConcatAlipay(String code){
	String v_uid= (String) BjbusApplication.getUsermap().get("v_uid");
	String v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
	if (!"".equals(v_uid) && !"".equals(v_tel)) {
		Map paramMap=new TreeMap();
		paramMap.put("v_act","v_bindAlipay");
		paramMap.put("v_mid","10001");
		paramMap.put("v_uid",v_uid);
		paramMap.put("v_tel",v_tel);
		paramMap.put("v_status","1");
		paramMap.put("v_code",code);
		String substring = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramMap);
		HttpUtils.getClient().url(substring).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(AgreeActivity.this,HttpUtils.getErrMsgStr(e.getMessage()));
			}

			@Override
			public void onSucceed(String body) {
				Log.e("wf",body);
				Map map= JSON.parseObject(body, new TypeReference<Map<String, Object>>(){});
				if (!"00".equals(map.get("v_status"))){
					ToastUtils.makeText(AgreeActivity.this,map.get("v_scontent").toString(),Toast.LENGTH_SHORT).show();
				}

			}
		});

	}else{
		Intent i=new Intent(this,LoginActivity.class);
		i.putExtra("type","finish");
		startActivity(i);
	}
}
	/**
	 * 支付宝授权结果处理
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					break;
				case 2:
					Log.e("wf",msg.obj.toString());

					AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
					String resultStatus = authResult.getResultStatus();
					// 判断resultStatus 为“9000”且result_code
					// 为“200”则代表授权成功
					if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
						// Both checks must pass; for example status "9000" with result code "200"
						// moves on to the second stage, any other pair shows the failure toast.
						reqConcatAlipay(authResult.getUserid(),authResult.getAuthCode());

					} else {
						// 其他状态值则为授权失败
						ToastUtils.makeText(AgreeActivity.this,"授权失败",Toast.LENGTH_SHORT).show();

					}
					break;
				// Case 3 applies the same success test but only reports the outcome with a toast,
				// sending no request.
				case 3:
					Log.e("wf",msg.obj.toString());

					AuthResult authResult2 = new AuthResult((Map<String, String>) msg.obj, true);
					String resultStatus2 = authResult2.getResultStatus();
					// 判断resultStatus 为“9000”且result_code
					// 为“200”则代表授权成功
					if (TextUtils.equals(resultStatus2, "9000") && TextUtils.equals(authResult2.getResultCode(), "200")) {
						ToastUtils.makeText(AgreeActivity.this,"授权成功",Toast.LENGTH_SHORT).show();

						// 其他状态值则为授权失败
					} else {

						ToastUtils.makeText(AgreeActivity.this,"授权失败",Toast.LENGTH_SHORT).show();

					}
			}
		}
	};
	private void query(){
		Map paramMap=new TreeMap();
		paramMap.put("v_act","v_webIinfo");
		paramMap.put("v_mid","10001");
		paramMap.put("v_id","396");
		paramMap.put("v_type","1");
		String substring = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramMap);
		// Each '|' in the finished URL is replaced by its percent-escape %7c before the request is
		// sent.
		substring=substring.replace("|","%7c");
		HttpUtils.getClient().url(substring).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(AgreeActivity.this,HttpUtils.getErrMsgStr(e.getMessage()));
			}

			@Override
			public void onSucceed(String body) {
				Map map= JSON.parseObject(body, new TypeReference<Map<String, Object>>(){});
				// con stays empty when v_status is not "00", so the WebView then loads a blank
				// page.
				String con="";
				if ("00".equals(map.get("v_status"))){
					Map data=(Map)map.get("v_data");
					con="<h3>"+(String)data.get("title")+"</h3>"+(String)data.get("content");

				}
				WebSettings w=wv_con.getSettings();
				w.setDefaultTextEncodingName("UTF-8");
				// JavaScript must be on for the javascript: URLs injected by addImageClickListner
				// to run.
				w.setJavaScriptEnabled(true);
				wv_con.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// html加载完成之后，添加监听图片的点击js函数
						addImageClickListner();
					}
					// Returning true cancels every navigation, including taps on links inside the
					// article, and the toast tells the user why.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						ToastUtils.makeText(AgreeActivity.this,"文章禁止打开链接",Toast.LENGTH_SHORT).show();
						return true;

					}
				});
				// The title is wrapped in an h3 ahead of the content, e.g. title "A" and content
				// "<p>x</p>" load as "<h3>A</h3><p>x</p>", and a null base URL loads it without an
				// origin.
				wv_con.loadDataWithBaseURL(null, con, "text/html; charset=UTF-8", "UTF-8", null);
			}
		});

	}
	/**
	 * Runs from onPageFinished so the img elements already exist. The first script caps each image
	 * at the page width with automatic height to keep its aspect ratio; the second sets each
	 * image's onclick to call window.imagelistner.openImage with its src, which works only when
	 * the page holds an object by that name.
	 */
	private void addImageClickListner() {
		wv_con.loadUrl("javascript:(function(){" +
				"var objs = document.getElementsByTagName('img'); " +
				"for(var i=0;i<objs.length;i++)  " +
				"{"
				+ " var img = objs[i];   " +
				"    img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
				"}" +
				"})()");//防止图片比例被修改
		// 遍历所有的img节点，并添加onclick函数，点击时调用本地接口传递图片url
		wv_con.loadUrl("javascript:(function(){" +
				"var objs = document.getElementsByTagName('img'); " +
				"for(var i=0;i<objs.length;i++)  " +
				"{"
				+ "    objs[i].onclick=function()  " +
				"    {  "
				+ "        window.imagelistner.openImage(this.src);" +
				"    }  " +
				"}" +
				"})()");
	}
}
