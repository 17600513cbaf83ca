/*
 * Shows one item's detail page and lets the user share a link to it. onCreate reads the "id" and
 * "act_id" extras, wires the back and share buttons, and configures the WebView. It then calls
 * check(), which fetches the record for act_id from iterserver. On success, check() puts the name
 * in the title bar and loads the HTML content into the WebView. check() must run after the views
 * are looked up, because its callback writes to tv_title and myWebView.
 */
package com.quadador.wangfei.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.wxapi.WXEntryActivity;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

public class ActActivity extends Activity {

	private TextView tv_title;

	private ImageButton leftButton;

	private Button bt_share;

	public WebView myWebView;

	private String id = "";

	private String act_id = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_info);
		// id is used only to build the share link, and act_id only for the detail query in
		// check().
		id = getIntent().getExtras().getString("id");
		act_id = getIntent().getExtras().getString("act_id");
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_share = (Button) findViewById(R.id.bt_share);
		bt_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String uid = (String) BjbusApplication.getUsermap().get("v_uid");
				// For example, with id "7" the link is actserver followed by "?a=rebate&b=1&c=7".
				// When a user id exists, "&d=" and the value NumberUtil.getBase64 returns for it
				// are appended.
				String shareurl_dz = CommonUtil.actserver + "?a=rebate&b=1&c=" + id;
				// A null or empty uid leaves the link without the d parameter.
				if (uid != null && !"".equals(uid)) {
					shareurl_dz = shareurl_dz + "&d=" + NumberUtil.getBase64(uid);
				}

				SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(ActActivity.this).edit();
				intent.setClass(ActActivity.this, WXEntryActivity.class);
				intent.putExtra("type", "shareUrl");
				intent.putExtra("isTimeline", "true");
				intent.putExtra("name", "定制公交送您到家，快来试试吧");
				intent.putExtra("url", shareurl_dz);

				intent.putExtra("desc", getApplicationContext().getString(R.string.dingzhidesc));
				// The same link is saved under share_url, with share_type "2". commit() writes
				// synchronously, so both values are stored before the share screen starts.
				editor.putString("share_type", "2");
				editor.putString("share_url", shareurl_dz);
				editor.commit();
				ActActivity.this.startActivity(intent);
			}
		});

		myWebView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps navigation from links inside this WebView instead of handing
		// the URL to another app.
		myWebView.setWebViewClient(new WebViewClient());
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(false);
		// With cache loading off, every open fetches the content again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		check();
	}

	public void check() {
		// A TreeMap iterates its parameters in key order: v_act, v_id, v_mid.
		Map<String, String> paramsmap =new TreeMap<String, String>();
		paramsmap.put("v_act", "v_actinfo");
		paramsmap.put("v_mid", "10001");
		paramsmap.put("v_id", act_id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramsmap);

		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(ActActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}

			@Override
			public void onSucceed(String response) {
				Map<String, Object> retMap=JSON.parseObject(response, new TypeReference<Map<String,Object>>() {});
				// Only status "00" renders the page. A missing or other status shows the server's
				// v_scontent message in a toast.
				if ("00".equals(retMap.get("v_status"))) {
					Map datamap = (Map) retMap.get("v_data");
					tv_title.setText(datamap.get("name").toString());
					// The server's content becomes the body. The styles cap images and the body at
					// the screen width and scale image height to match, so wide pictures don't
					// force sideways scrolling.
					String webView = "<html><head>" + "<meta name=\"viewport\" content=\"width=device-width, "
							+ "initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, " + "user-scalable=yes\" />"
							+ "<style>img{max-width:100% !important;height:auto !important;}</style>"
							+ "<style>body{max-width:100% !important;}</style></head><body>" + datamap.get("content").toString()
							+ "</body></html>";
					// With a null base URL, the page loads as about:blank, so relative links in
					// the content have no origin to resolve against.
					myWebView.loadDataWithBaseURL(null, webView, "text/html", "utf-8", null);

				} else {
					ToastUtils.makeText(ActActivity.this, retMap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
}
