/*
 * Shows one piece of server content, titled "积分产品", in a WebView. onCreate builds a request with
 * fixed parameters (action v_webIinfo, id 473, type 1) and sends it through HttpUtils. On a "00"
 * status it renders the returned title as an h3 heading followed by the returned HTML body. After
 * each page load, injected scripts fit images to the view width and hook image taps, while every
 * link navigation is blocked with a toast. A failed request is reported as a toast built from the
 * error message.
 */
package com.quadador.wangfei.user.sign;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

public class IntegralActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title;
    public WebView webView;
    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.integral_goods);
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("积分产品");
		leftButton = (ImageButton)findViewById(R.id.leftButton);
        // 返回键
        leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
        webView=(WebView)findViewById(R.id.wv_con);
        String v_id="473";
     
		// TreeMap hands the parameters to getUrl in sorted key order: v_act, v_id, v_mid, v_type.
		Map<String,Object> map = new TreeMap<String, Object>();// 定义部分参数
		map.put("v_act", "v_webIinfo");
		map.put("v_mid", "10001");
		map.put("v_id",v_id); 	
		map.put("v_type","1"); 	
		String url=CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
		// Every '|' in the finished URL, wherever it came from, is replaced by its percent-encoded
		// form %7c before the request is sent.
		url=url.replace("|", "%7c");		
		HttpUtils.getClient().url(url).onExecute(new StringCallBack()
		{
			@Override
			public void onSucceed(String jsonStr)
			{
				Map sMap = (Map<String, Object>) JSON.parseObject(jsonStr,
							new TypeReference<Map<String, Object>>()
				{
				});
				// Stays empty unless the status is exactly the string "00", so a failed or
				// unexpected reply loads a blank page instead of showing an error.
				String content = "";
				boolean isOk = "00".equals(sMap.get("v_status")) ? true : false;
				if (isOk)
				{
					Map dMap = (Map<String, Object>)sMap.get("v_data");
					content = "<h3>" + (String)dMap.get("title") + "</h3>"	
						+ (String)dMap.get("content");
				}
				WebSettings webSettings = webView.getSettings();
				webSettings.setDefaultTextEncodingName("UTF-8");
				webSettings.setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient() 
				{
					@Override
					public void onPageFinished(WebView view, String url)
					{
						// html加载完成之后，添加监听图片的点击js函数
						super.onPageFinished(view, url);
						// Runs after each page load. The first script caps every img at 100% width
						// with automatic height, and the second makes each img pass its src to
						// window.imagelistner.openImage when tapped.
						view.loadUrl("javascript:(function(){ var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++){ var img = objs[i]; img.style.maxWidth = '100%'; img.style.height = 'auto'; } })()");
						view.loadUrl("javascript:(function(){ var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++) {objs[i].onclick=function() { window.imagelistner.openImage(this.src);}}})()");
					}
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						ToastUtils.makeText(IntegralActivity.this, "文章禁止打开链接", Toast.LENGTH_SHORT).show();
						// Returning true stops the WebView from following the link, so the view
						// never leaves the loaded content.
						return true;
					}
				});
				webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			}
			@Override
			public void onFailed(Throwable throwable)
			{
				HttpUtils.showToast(IntegralActivity.this,HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
		});
        
	}
}
