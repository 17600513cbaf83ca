/*
 * Shows the code page for one ticket in a WebView. onCreate takes name, posn and ptel from the
 * intent extras, sets name as the title, and builds a showCode request URL with posn as osn and
 * ptel as tel. It loads that URL with JavaScript on and WebAppInterface exposed to the page as
 * "Android". The back key steps back through the page history before closing the screen.
 */
package com.dalmevo.bjbus.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.home.WebAppInterface;
import com.dalmevo.bjbus.util.Utils;

import java.util.TreeMap;

/**
 * 显示定制公交乘车票验票码页面
 */
public class WTicketActivity extends Activity {
    private TextView tv_title;
    private ImageButton leftButton = null;

    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_view);
        title = getIntent().getExtras().getString("name") ;
        tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_title.setText(title);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        myWebView = (WebView) findViewById(R.id.wv_con);
        String posn = getIntent().getExtras().getString("posn");
        String ptel = getIntent().getExtras().getString("ptel");
        TreeMap<String, String> resourcemap = new TreeMap<String, String>();
        resourcemap.put("action", "showCode");
        resourcemap.put("method", "POST");
        resourcemap.put("osn", posn);
        resourcemap.put("tel", ptel);
        String url1 = Utils.getUrlQRServer(resourcemap);
        myWebView.loadUrl(url1);
        // A plain WebViewClient keeps pages the view navigates to inside this view instead of
        // handing them to a browser.
        myWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        myWebView.addJavascriptInterface(new WebAppInterface(this),
                "Android");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                WTicketActivity.this.finish();
            }
        });
    }


    private String title;

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With history to go back to, the page goes back and the screen stays open; only with
            // none does back close it.
            if (myWebView != null && myWebView.canGoBack()) {
                myWebView.goBack();
                return false;
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public WebView myWebView;

}
