/*
 * Hosts a WebView showing a page chosen by the intent extra "name". Some names build a URL from a
 * fixed host plus the "pramate" path or the "id"; others load "pramate" as a full URL. The host of
 * that first URL is kept, and the WebViewClient keeps navigation in the view only for file links,
 * about:blank and http(s) links to that host; any other link goes to an external app. Page starts
 * whose URL contains "appIndex" or "appLogin" open native screens. Back presses step through
 * WebView history before the activity closes.
 */
package com.dalmevo.bjbus.business.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadador.wangfei.frame.FrameActivity;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.entrance.LoginActivity;
import com.dalmevo.bjbus.home.WebAppInterface;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseThemeActivity;

public class FwggActivity extends BaseThemeActivity {
    public WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fwgg);

        myWebView = (WebView) findViewById(R.id.wv_skb);

        // Stays empty when name matches none of the branches below.
        String v_line_id = "";
        String name = getIntent().getExtras().getString("name");
        if ("fwgg".equals(name)) {
            v_line_id = "http://dingzhi.bjbus.com/"
                    + getIntent().getExtras().getString("pramate");
        } else if ("ckxz".equals(name)) {
            v_line_id = "http://dingzhi.bjbus.com/"
                    + getIntent().getExtras().getString("pramate");
        } else if ("xlzx".equals(name)) {
            v_line_id = "http://dingzhi.bjbus.com/app_linemap.php?id="
                    + getIntent().getExtras().getString("id");
        } else if ("zdsj".equals(name)) {
            v_line_id = "http://dingzhi.bjbus.com/app_lineshijing.php?id="
                    + getIntent().getExtras().getString("id");
        } else if ("xxlyzx".equals(name)) {
            v_line_id = getIntent().getExtras().getString("pramate");
        } else if ("lyxx".equals(name)) {
            v_line_id = getIntent().getExtras().getString("pramate");
        } else if ("syvp".equals(name)) {
            v_line_id = getIntent().getExtras().getString("pramate");
        }

        // Computed once from the starting URL and final, so the anonymous client can compare every
        // later link against it; a null URL gives a null host.
        final String v_host = v_line_id == null ? null : Uri.parse(v_line_id).getHost();
        myWebView.loadUrl(v_line_id);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setDomStorageEnabled(true);// 开启DOM storage API功能
        webSettings.setDatabaseEnabled(true);

        myWebView.setWebChromeClient(new WebChromeClient());
        // Page scripts reach a WebAppInterface bound to this activity under the name "Android".
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = false;
                if (Uri.parse(url).getScheme().startsWith("file")
                        || (Uri.parse(url).getScheme().startsWith("http")
                        && String.valueOf(Uri.parse(url).getHost()).equalsIgnoreCase(String.valueOf(v_host)))
                        || "about:blank".equals(url)) {
                    // Returning false lets the WebView load the URL itself.
                    flag = false;
                } else {
                    // hand other schemes and other sites' http links over to an external app
                    flag = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // startActivity throws, for example ActivityNotFoundException, when no app
                    // handles the URI; the link is then dropped but still reported as handled.
                    try {
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return flag;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // These checks run on every page start, including redirects, and both can fire for
                // one URL; the WebView keeps loading the page either way.
                if (url.indexOf("appIndex") >= 0) {
                    Intent intent = new Intent(FwggActivity.this, FrameActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                if (url.indexOf("appLogin") >= 0) {
                    // The stored "v_uid" defaults to "", which yields "&uid=" with no value; the
                    // "&" assumes the URL already has a query string.
                    String v_uid = Utils.getSharedPreferences(FwggActivity.this).getString("v_uid", "");
                    Intent intent = new Intent(FwggActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // LoginActivity receives type "xxlyzx" and the page URL with the user id
                    // appended.
                    intent.putExtra("type", "xxlyzx");
                    intent.putExtra("pramate", url + "&uid=" + v_uid);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public int setThemeType() {
        String name = getIntent().getExtras().getString("name");
        // Only "xxlyzx" gets theme 3; every other name, unknown ones included, gets 1.
        if ("fwgg".equals(name) || "ckxz".equals(name) || "xlzx".equals(name)) {
            return 1;
        } else if ("xxlyzx".equals(name)) {
            return 3;
        } else {
            return 1;
        }

    }

    @Override
    public String setTitle() {
        // CkxzActivity puts the tapped item's short_title into this "title" extra.
        String name = getIntent().getExtras().getString("title");
        return name;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (myWebView != null && myWebView.canGoBack()) {
                myWebView.goBack();
                // Returns false even though the back step is done here; true is returned only when
                // the activity finishes.
                return false;
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
