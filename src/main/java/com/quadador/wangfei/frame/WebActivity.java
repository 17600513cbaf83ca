/*
 * Shows one web page in a WebView, taking the title and URL from the "name" extra of the launching
 * Intent and whichever other extras that branch reads. onCreate builds the URL into v_line_id,
 * loads it, sets up the WebView so links open inside it, and wires the back and share buttons. The
 * share button reads the same v_line_id field. onResume and onPause report page start and end
 * under the same "name" extra.
 */
package com.quadador.wangfei.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.MobclickAgent;
import com.quadador.wangfei.utils.NumberUtil;
import com.quadador.wangfei.view.pop.SharePopupWindow;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class WebActivity extends Activity {
	
	public WebView webView;
	/**
	 * URL to load, built in onCreate and later encoded by the share handler; it stays empty when
	 * the name extra matches no branch.
	 */
	String v_line_id="";
	private ImageButton leftButton;
	private TextView tv_title;
	private Button bt_share;
	/**
	 * Set to the most recently created WebActivity in onCreate; the back button finishes the
	 * activity through this reference.
	 */
	public static WebActivity instance = null;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_view);
		instance = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebActivity.instance.finish();
			}
		});
		bt_share = (Button) findViewById(R.id.bt_share);
		webView = (WebView) findViewById(R.id.wv_con);

		// Every launcher must supply extras, and the name value picks the title and URL source.
		// The first two branches append the pramate extra to CommonUtil.webserver, the next two
		// pass the id extra to a server page, and the rest take pramate as a complete URL.
		String flag = getIntent().getExtras().getString("name");
		if("fwgg".equals(flag)) {
			tv_title.setText("服务公告");
			v_line_id =CommonUtil.webserver+"/" + getIntent().getExtras().getString("pramate");
			// These two branches are the only ones that make the share button visible.
			bt_share.setVisibility(View.VISIBLE);
		}  else if("ckxz".equals(flag)) {
			tv_title.setText("乘客须知");
			v_line_id =CommonUtil.webserver+"/" + getIntent().getExtras().getString("pramate");
			bt_share.setVisibility(View.VISIBLE);
		} else if("xlzx".equals(flag)) {
			tv_title.setText("线路走向");
			v_line_id =CommonUtil.webserver+"/app_linemap.php?id=" + getIntent().getExtras().getString("id");
		} else if("zdsj".equals(flag)) {
			tv_title.setText("站点实景");
			v_line_id =CommonUtil.webserver+"/app_lineshijing.php?id=" + getIntent().getExtras().getString("id");
		} else if("xxlyzx".equals(flag)) {
			tv_title.setText("休闲旅游专线");
			v_line_id =getIntent().getExtras().getString("pramate");
			webView.setWebViewClient(new WebViewClient());
		}else if("holiday".equals(flag)) {
			tv_title.setText("节假日专线");
			v_line_id =getIntent().getExtras().getString("pramate");
			webView.setWebViewClient(new WebViewClient());
		} else if("lyxx".equals(flag)){
			tv_title.setText("休闲旅游专线");
			v_line_id =getIntent().getExtras().getString("pramate");
		} else if("syvp".equals(flag)){
			tv_title.setText(getIntent().getExtras().getString("title"));
			v_line_id =getIntent().getExtras().getString("pramate");
		} else if("alpayweb".equals(flag)){
			tv_title.setText("支付宝网页支付");
			// TreeMap keeps the query keys in sorted order for CommonUtil.getUrl; v_osn carries
			// the ordersn extra.
			Map<String, String> map = new TreeMap<String, String>();
			map.put("v_act", "v_paliweb");
			map.put("v_mid", "10001");
			map.put("v_osn", getIntent().getExtras().getString("ordersn"));
			map.put("v_opay", "1");
			v_line_id = CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
			webView.setWebViewClient(new WebViewClient());
		} else if("integraltype".equals(flag)){
			tv_title.setText("领取方式");
			v_line_id = getIntent().getExtras().getString("pramate");
		}
		Log.e("wf",v_line_id);
		webView.loadUrl(v_line_id);

		// These settings enable JavaScript, DOM storage and the database, turn caching off,
		// disable zoom and fit wide pages to the screen.
		WebSettings set = webView.getSettings();
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setAllowFileAccess(true);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setDomStorageEnabled(true);
		set.setDatabaseEnabled(true);
		set.setJavaScriptEnabled(true);
		set.setSupportZoom(false);//不支持缩放
		set.setJavaScriptCanOpenWindowsAutomatically(true);

		set.setBuiltInZoomControls(false);

		set.setUseWideViewPort(true);
		//大视图模式
		set.setLoadWithOverviewMode(true);
		//和setUseWideViewPort(true)一起解决网页自适应问题
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		bt_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(WebActivity.this, SharePopupWindow.class);
				// The share link wraps the URL-encoded page address. When v_uid is non-null and
				// non-empty, a d parameter produced by NumberUtil.getBase64 is added; an empty
				// v_uid leaves only the a and u parameters.
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String urlGet =CommonUtil.sharserver+"?a=news&u="+URLEncoder.encode(v_line_id);
				if (v_uid!=null&&(!"".equals(v_uid))){
					urlGet = urlGet +"&d="+ NumberUtil.getBase64(v_uid);
				}
				intent.putExtra("name",tv_title.getText().toString());
				intent.putExtra("url",urlGet);
				startActivity(intent);
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so each visible stretch is reported as a page start and end under
		// the same name.
		MobclickAgent.onPageEnd(getIntent().getExtras().getString("name")); // 统计页面
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getIntent().getExtras().getString("name"));// 统计页面
	}
}
