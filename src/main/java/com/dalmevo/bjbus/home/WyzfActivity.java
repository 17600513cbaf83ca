/*
 * Opens a web payment page for one order. The URL carries a fixed merchant id, the "ordersn"
 * extra, a pay flag and an MD5 signature. The page loads in a WebView with JavaScript on and a
 * bridge named "Android". The back button opens an order detail screen chosen by the "type" extra.
 */
package com.dalmevo.bjbus.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.bjtravel.TravelOInfoActivity;
import com.dalmevo.bjbus.business.user.OrderInfoActivity;
import com.quadador.wangfei.utils.CommonUtil;

public class WyzfActivity extends Activity{
	private ImageButton leftButton;
	private WebView myWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssgj_skb);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Defaults to 12, and only a "type" extra whose text is "18" switches to the
				// travel order screen. A missing key or any other value opens OrderInfoActivity,
				// and both paths need getExtras() to be non-null.
				boolean iszb =false;
				int type = 12;
				iszb = getIntent().getExtras().containsKey("type");
				if (iszb) {
					if ("18".equals(getIntent().getExtras().get("type").toString())) {
						type = 18;
					} 
				}
				
				if (type == 12) {
					Intent it = new Intent(WyzfActivity.this,OrderInfoActivity.class);
	        		it.putExtra("oid", getIntent().getExtras().getString("oid"));
	        		it.putExtra("type", "zfdd");
					startActivity(it);
				} else if (type == 18) {
					Intent it = new Intent(WyzfActivity.this,TravelOInfoActivity.class);
	        		it.putExtra("oid", getIntent().getExtras().getString("oid"));
	        		it.putExtra("type", "zfdd");
					startActivity(it);
				}
			}
		});
        myWebView = (WebView) findViewById(R.id.wv_skb);
        // The signature is the MD5 of the same query text without v_signMsg plus "&v_key=" and the
        // key. The ordersn in both parts must match for the signature to fit the parameters.
        String url = "http://orders.example/MInterface/Palipay.php?v_mid=10001&v_osn="+this.getIntent().getExtras().getString("ordersn")+"&v_opay=1"+"&v_signMsg="+
        CommonUtil.getMd5Str("v_mid=10001&v_osn="+this.getIntent().getExtras().getString("ordersn")+"&v_opay=1"+"&v_key=" + "YOUR_SIGN_KEY");
        myWebView.loadUrl(url);
        // With a WebViewClient set, links followed inside the page stay in this WebView.
        myWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings  = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);//启用js
		myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");//添加javascript到webview
	}
}
