/*
 * Shows ticket information in a WebView. It builds a signed showCode URL from the posn and ptel
 * intent extras, then loads it with JavaScript enabled and a WebAppInterface exposed to the page
 * as Android. The back key walks the page history before closing the screen.
 */
package com.dalmevo.bjbus.business.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.home.WebAppInterface;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.quadador.wangfei.utils.CommonUtil;

public class TicketInfo extends BaseThemeActivity{
	public WebView myWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fwgg);
		myWebView = (WebView) findViewById(R.id.wv_skb);

		String posn = this.getIntent().getExtras().getString("posn");
		String ptel = this.getIntent().getExtras().getString("ptel");

		// The signature digests exactly the query string that is sent, minus the signMsg part. For
		// example, osn 123 and tel 555 appear both in the URL and in the hashed text.
		String url      ="http://tickets.transit.example/dzApi/dzApi?action=showCode&key=YOUR_API_KEY&method=POST&mid=YOUR_MERCHANT_ID&osn="
						+ posn+"&tel="+ptel+"&signMsg="
						+ CommonUtil.getMd5Str("action=showCode&key=YOUR_API_KEY&method=POST&mid=YOUR_MERCHANT_ID&osn="+ posn+"&tel="+ptel+"");

		myWebView.loadUrl(url);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// another app.
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
	}

	@Override
	public int setThemeType() {
		return 1;
	}

	@Override
	public String setTitle() {
		return "车票信息";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back first steps through the page history, and only closes the activity once no
			// history is left.
			if (myWebView != null && myWebView.canGoBack()) {
				myWebView.goBack();
				return false;
			} else {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
