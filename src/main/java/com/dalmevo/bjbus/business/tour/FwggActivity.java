/*
 * Shows a web page whose address arrives in the "pramate" intent extra, with JavaScript, DOM
 * storage, zoom and a JavaScript bridge registered as "Android". Links stay in the WebView only
 * while they are file links, about:blank, or http(s) links on the host of the first address;
 * everything else is handed to an external app. Page loads whose address contains "appIndex" or
 * "appLogin" jump to the main frame or the login screen, and the back key walks the page history
 * before closing.
 */
package com.dalmevo.bjbus.business.tour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quadador.wangfei.frame.FrameActivity;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.entrance.LoginActivity;
import com.dalmevo.bjbus.home.WebAppInterface;
import com.dalmevo.bjbus.util.Utils;

/**
 * 服务 广告
 *
 */
public class FwggActivity extends Activity {
	public WebView myWebView;
	private Context context;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fwgg);
		context = this;
		myWebView = (WebView) findViewById(R.id.wv_skb);
		Bundle extraBundle = getIntent().getExtras();
		final String v_line_id = extraBundle.getString("pramate");
		// Host of the starting address, used below to decide which links stay inside; null when no
		// address was passed.
		final String v_host = v_line_id == null ? null : Uri.parse(v_line_id).getHost();

		myWebView.loadUrl(v_line_id);
		WebSettings ws = myWebView.getSettings();

		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAllowFileAccess(true);

		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);

		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		// LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);//是否开启数据库存储模式

		myWebView.setWebChromeClient(new WebChromeClient());
		// Bind the JavaScript instance
		myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
		myWebView.setWebViewClient(new WebViewClient() {
			// 非 file/http 链接及其他站点的 http 链接交给外部应用打开，其余在本 WebView 中加载
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				boolean shouldOverrideUrlLoading = false;
				// "https" also starts with "http", and String.valueOf makes a missing host compare
				// as "null" instead of throwing. Example: a tel: link, or an http link to a
				// different host, opens outside; about:blank and same-host links load here.
				if ((!Uri.parse(url).getScheme().startsWith("file")
						&& !Uri.parse(url).getScheme().startsWith("http")
						&& !"about:blank".equals(url))
						|| (Uri.parse(url).getScheme().startsWith("http")
						&& !String.valueOf(Uri.parse(url).getHost()).equalsIgnoreCase(String.valueOf(v_host)))) {

					Intent intent;
					intent = new Intent(Intent.ACTION_VIEW);

					// If no app can take the link, the exception is only printed and the link
					// still counts as handled, so the WebView does not load it.
					try {
						intent.setData(Uri.parse(url));
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

					shouldOverrideUrlLoading = true;
				}

				if (shouldOverrideUrlLoading) {
					return true;
				} else {
					return false;
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}

			@Override
			public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Both markers are matched anywhere in the address, so one address can start both
				// screens.
				if (url.indexOf("appIndex") >= 0) {
					Intent gotoMainMenu = new Intent(FwggActivity.this,
							FrameActivity.class);
					gotoMainMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(gotoMainMenu);
				}
				if (url.indexOf("appLogin") >= 0) {
					SharedPreferences sp = Utils
							.getSharedPreferences(FwggActivity.this);
					String v_uid = sp.getString("v_uid", "");
					Intent gotoMainMenu = new Intent(FwggActivity.this,
							LoginActivity.class);
					gotoMainMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					gotoMainMenu.putExtra("type", "xxlyzx");
					// The stored user id, or an empty string when none is saved, is appended after
					// "&uid=", and the whole address goes to LoginActivity.
					gotoMainMenu.putExtra("pramate", url + "&uid=" + v_uid);
					startActivity(gotoMainMenu);

				}
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 回退键：有历史页面则返回上一页，否则关闭
			if (myWebView != null && myWebView.canGoBack()) {
				myWebView.goBack();
			} else {
				finish();
				return true;
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
