/*
 * Shows an order's ticket page in a WebView and polls the server every three seconds for that
 * order's ticket info. onCreate reads the title, posn and ptel from the intent extras, builds the
 * ticket page URL and loads it with JavaScript on and caching off, then starts polling at once.
 * Each poll reply drives the status field: a reported status 1 arms it, and a later status 2
 * reveals the share button, opens an image dialog and stops polling. Polling also stops when
 * sharing is off, on any other ticket status, or when the activity is destroyed.
 */
package com.quadador.wangfei.user.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.dialog.CustomImageDialog;

import java.util.Map;
import java.util.TreeMap;

/**
 * 我要坐车-加载所选车型车票界面
 */
public class WTicketActivity extends Activity {

    private String title = "";

    private ImageButton leftButton = null;

    public WebView myWebView;
    private TextView tv_title;

    /**
     * Empty until a poll reports status 1, then "1"; it becomes "2" once the share dialog has been
     * shown.
     */
    private String status = "";
    private Handler handler = new Handler();

    private Button bt_share;

    /**
     * posn and ptel come from intent extras of the same names and are sent as v_osn and v_tel in
     * both requests.
     */
    private String posn;

    private String ptel;

    /**
     * Reposts itself after 3000 ms, so polling goes on until removeCallbacks drops the pending
     * post. Because check's reply arrives asynchronously, the next post is usually already queued
     * when a reply decides to stop, and removeCallbacks cancels it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            check();
            handler.postDelayed(runnable, 3000);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_view);
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("name");

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);

        leftButton = findViewById(R.id.leftButton);
        bt_share = findViewById(R.id.bt_share);
        myWebView = findViewById(R.id.wv_con);
        posn = getIntent().getExtras().getString("posn");
        ptel = getIntent().getExtras().getString("ptel");
        // The TreeMap keeps keys sorted, so getUrl sees v_act, v_mid, v_osn, v_tel in that order
        // whatever order they are put in.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("v_act", "v_ticket");
        params.put("v_mid", "10001");
        params.put("v_tel", ptel);
        params.put("v_osn", posn);
        String urlString = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);

        myWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // No app cache and LOAD_NO_CACHE make each load fetch the ticket page from the server.
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.loadUrl(urlString);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With a delay of 0 the first poll runs on a later pass of the main loop, after onCreate
        // returns.
        handler.postDelayed(runnable, 0);
    }

    /**
     * Asks for the order's ticket info. The reply is read on the callback and may stop the polling
     * loop.
     */
    public void check() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("v_act", "v_ticketinfo");
        params.put("v_mid", "10001");
        params.put("v_osn", posn);
        params.put("v_tel", ptel);
        String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
        HttpUtils.getClient().url(url)
                .onExecute(new StringCallBack() {
                    @Override
                    public void onFailed(final Throwable e) {
                        // A failed request only shows a toast; the runnable has already reposted
                        // itself, so polling continues.
                        HttpUtils.showToast(WTicketActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
                    }

                    @Override
                    public void onSucceed(String result) {
                        Map<String, Object> resultMap = JSON.parseObject(result,
                                new TypeReference<Map<String, Object>>() {
                                });
                        // Only "00" counts as success. Any other status toasts the server's
                        // v_scontent message and keeps polling.
                        if (("00").equals(resultMap.get("v_status"))) {
                            Map<String, Object> tmap = (Map<String, Object>) resultMap.get("v_data");
                            // Values are compared through toString, so both a JSON number 1 and a
                            // string "1" match.
                            if ("1".equals(tmap.get("ishare").toString())) {
                                // Example: replies with status 1 then 2 show the dialog on the
                                // second reply. A first reply with status 2 falls to the last
                                // branch and stops polling with no dialog.
                                if ("1".equals(tmap.get("status").toString())) {
                                    status = "1";
                                } else if ("1".equals(status) && "2".equals(tmap.get("status").toString())
                                        && !isFinishing() && !isDestroyed()) {
                                    // Marks the change as shown, so a later reply already in flight shows no second dialog.
                                    status = "2";
                                    bt_share.setVisibility(View.VISIBLE);
                                    new CustomImageDialog(WTicketActivity.this, tmap.get("id").toString(), tmap.get("actid").toString()).show();
                                    if (handler != null) {
                                        handler.removeCallbacks(runnable);
                                    }
                                } else {
                                    if (handler != null) {
                                        handler.removeCallbacks(runnable);
                                    }
                                }
                            } else {
                                if (handler != null) {
                                    handler.removeCallbacks(runnable);
                                }
                            }
                        } else {
                            ToastUtils.makeText(WTicketActivity.this, resultMap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loop so no check runs after the activity is gone.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps back through the WebView history. Only when there is none does it
            // close the activity.
            if (myWebView != null && myWebView.canGoBack()) {
                myWebView.goBack();
                return false;
            } else {
                finish();
                return true; // 已处理
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
