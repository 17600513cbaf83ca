/*
 * Fetches one page by id and shows it in a WebView. onCreate sends the request right away. On
 * status "00", the title is wrapped as a heading in front of the HTML content and the whole string
 * is loaded. Any other status shows v_scontent when present, and a failed request shows a toast.
 * The WebView stays blank until a successful reply arrives.
 */
package com.quadador.wangfei.product.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * The ticket offer a demand-responsive order points to ("buyid" of the order, passed as "id"):
 * its page, asked for with "v_webIinfo" like the app's other pages (IntegralActivity,
 * ArticleInfoActivity), shown as the "title" and HTML "content" of "v_data".
 */
public class BuyTicketActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title;
	private WebView webView;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_view);
		// The id goes into the request unchanged.
		id = getIntent().getStringExtra("id");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.wv_con);
		tv_title.setText("购票");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_webIinfo");
		params.put("v_mid", "10001");
		params.put("v_id", id);
		params.put("v_type", "1");
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				if ("00".equals(map.get("v_status"))) {
					Map<String, Object> data = (Map<String, Object>) map.get("v_data");
					// A missing title or content is concatenated as the text "null"; title "T"
					// with content "<p>x</p>" gives "<h3>T</h3><p>x</p>".
					String content = "<h3>" + data.get("title") + "</h3>" + data.get("content");
					WebSettings settings = webView.getSettings();
					settings.setDefaultTextEncodingName("UTF-8");
					// A plain WebViewClient keeps links tapped inside the page loading in this
					// WebView instead of handing them to another app.
					webView.setWebViewClient(new WebViewClient());
					// The HTML is loaded as data with no base URL and no history URL, so relative
					// links in it have no page address to resolve against.
					webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
				} else if (map.get("v_scontent") != null) {
					HttpUtils.showToast(BuyTicketActivity.this, map.get("v_scontent").toString());
				}
			}

			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(BuyTicketActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}
		});
	}
}
