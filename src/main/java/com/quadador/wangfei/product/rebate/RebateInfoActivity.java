/*
 * Shows one coupon's detail page and lets a logged-in user claim it. The id extra from the
 * launching intent is kept and sent with every request. Each resume calls query, which loads the
 * coupon's HTML into the WebView; when that succeeds it chains into checkRebate, which sets the
 * button to the claimed or unclaimed state. Tapping the button calls reviceRebate to claim the
 * coupon. All three requests read v_uid and v_tel from the application's user map, and open
 * LoginActivity instead when either is an empty string.
 */
package com.quadador.wangfei.product.rebate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

public class RebateInfoActivity extends Activity {
	private TextView tv_title;
	private ImageButton leftButton = null;
	public WebView webView;
	private Button bt_confirm;
	/**
	 * Coupon id taken from the intent extra "id"; it is sent as v_id by all three requests and is
	 * not changed after onCreate.
	 */
	private String id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rebate_info);
		id = getIntent().getStringExtra("id");
		leftButton = findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RebateInfoActivity.this.finish();
			}
		});
		tv_title =  findViewById(R.id.tv_title);
		tv_title.setText("优惠券");
		webView = findViewById(R.id.wv_con);
		bt_confirm=findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reviceRebate();
			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first. After the login screen is shown and closed,
		// the load is tried again, and the page and button state are fetched afresh each time the
		// screen comes back.
		query();
	}
	public void query(){
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// An empty value for either field means there is no logged-in user: the login screen is
		// opened and no request is sent.
		if( "".equals(v_uid) || "".equals(v_tel) ){
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type","finish");
			startActivity(intent);
		}else{
			// The parameters go into a TreeMap, so CommonUtil.getUrl receives them in key order;
			// the resulting query string is appended to CommonUtil.iterserver.
			Map treeMap = new TreeMap();
			treeMap.put("v_act", "v_actinfo");
			treeMap.put("v_mid", "10001");
			treeMap.put("v_uid", v_uid);
			treeMap.put("v_tel", v_tel);
			treeMap.put("v_id", id);
			String urlStr = CommonUtil.iterserver + "?" + CommonUtil.getUrl(treeMap);
			HttpUtils.getClient().url(urlStr)
					.onExecute(new StringCallBack() {
						@Override
						public void onSucceed(String result) {
							Map<String,Object> jlist =  JSON.parseObject(result,  new TypeReference<Map<String,Object>>(){});
							Object v_status = jlist.get("v_status");
							// Only the status "00" counts as success; any other status leaves the
							// page and button unchanged and shows no message.
							if("00".equals(v_status)){
								String content ="";
								Map<String,Object> v_data = (Map)jlist.get("v_data");
								content+=(String)v_data.get("content");
								// These settings are applied on each successful load, before the
								// HTML is set. JavaScript must be on for the scripts injected in
								// onPageFinished to run.
								WebSettings webSettings = webView.getSettings();
								webSettings.setDefaultTextEncodingName("UTF-8");
								webSettings.setJavaScriptEnabled(true);
								webView.setWebViewClient(new WebViewClient() {
									@Override
									public void onPageFinished(WebView view, String url) {
										super.onPageFinished(view, url);
										// After the page renders, the first script limits every
										// img to the view width and keeps its aspect ratio. The
										// second gives each img a click handler that passes its
										// src to window.imagelistner.openImage.
										view.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName('img');"
												+ "for(var i=0;i<objs.length;i++){" + "var img = objs[i];" + "img.style.maxWidth = '100%'; img.style.height = 'auto';"
												+ "}" + "})()");
										view.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName('img');"
												+ "for(var i=0;i<objs.length;i++) "
												+ "{" + "objs[i].onclick=function() " + "{  " + "window.imagelistner.openImage(this.src);" + "  }  "
												+ "}" + "})()");
									}
									@Override
									public boolean shouldOverrideUrlLoading(WebView webView, String url) {
										ToastUtils.makeText(RebateInfoActivity.this, "文章禁止打开链接", Toast.LENGTH_SHORT).show();
										return true;
									}

								});

								// With a null base URL, the fetched HTML is loaded directly as a
								// UTF-8 string.
								webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
								bt_confirm.setText("领取车票");
								// checkRebate starts only after the content has loaded, so the
								// button state is refreshed after each successful query.
								checkRebate();
							}
						}

						@Override
						public void onFailed(Throwable t) {
							HttpUtils.showToast(RebateInfoActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
						}

					});
		}
	}

	/**
	 * Sends v_rebatesave with v_status "1" and reads v_data.receive from the reply. A value of "1"
	 * greys the button and labels it as claimed; any other value leaves the claim label in place.
	 * A non-"00" status changes nothing.
	 */
	public void checkRebate(){
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if( "".equals(v_uid) || "".equals(v_tel) ){
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type","finish");
			startActivity(intent);
		}else{
			Map treeMap = new TreeMap();
			treeMap.put("v_act", "v_rebatesave");
			treeMap.put("v_mid", "10001");
			treeMap.put("v_uid", v_uid);
			treeMap.put("v_tel", v_tel);
			treeMap.put("v_id", id);
			treeMap.put("v_status", "1");
			String urlStr = CommonUtil.iterserver + "?" + CommonUtil.getUrl(treeMap);
			HttpUtils.getClient().url(urlStr)
					.onExecute(new StringCallBack() {
						@Override
						public void onSucceed(String result) {
							Map<String,Object> jlist =  JSON.parseObject(result,  new TypeReference<Map<String,Object>>(){});
							Object v_status = jlist.get("v_status");
							if("00".equals(v_status)){
								Map<String,Object> v_data = (Map)jlist.get("v_data");
								if("1".equals((String)v_data.get("receive"))){
									bt_confirm.setText("已领取");
									bt_confirm.setBackgroundColor(getResources().getColor(R.color.gray));
								}else{
									bt_confirm.setText("领取车票");
								}
							}
						}

						@Override
						public void onFailed(Throwable t) {
							HttpUtils.showToast(RebateInfoActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));

						}

					});
		}
	}

	/**
	 * Called from the button. It sends the same v_rebatesave request as checkRebate but with
	 * v_status "0". On "00" the button is greyed and shown as claimed; otherwise the server's
	 * v_scontent text is shown as a toast.
	 */
	public void reviceRebate(){
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if( "".equals(v_uid) || "".equals(v_tel) ){
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type","finish");
			startActivity(intent);
		}else{
			Map treeMap = new TreeMap();
			treeMap.put("v_act", "v_rebatesave");
			treeMap.put("v_mid", "10001");
			treeMap.put("v_uid", v_uid);
			treeMap.put("v_tel", v_tel);
			treeMap.put("v_id", id);
			treeMap.put("v_status", "0");
			String urlStr = CommonUtil.iterserver + "?" + CommonUtil.getUrl(treeMap);
			HttpUtils.getClient().url(urlStr)
					.onExecute(new StringCallBack() {
						@Override
						public void onSucceed(String result) {
							Map<String,Object> jlist =  JSON.parseObject(result,  new TypeReference<Map<String,Object>>(){});
							Object v_status = jlist.get("v_status");
							if("00".equals(v_status)){
								bt_confirm.setText("已领取");
								bt_confirm.setBackgroundColor(getResources().getColor(R.color.gray));
							}else {
								ToastUtils.makeText(RebateInfoActivity.this, jlist.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onFailed(Throwable t) {
							HttpUtils.showToast(RebateInfoActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));

						}

					});
		}
	}
}
