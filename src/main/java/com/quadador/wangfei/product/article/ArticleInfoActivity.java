/*
 * Shows one announcement or help text as HTML in a WebView, chosen by the "name" extra. onCreate
 * binds the title bar, back button and WebView, then calls query. query builds request parameters
 * for that name and sends a GET to CommonUtil.iterserver. On a "00" status, the callback assembles
 * HTML from v_data, configures the WebView, installs a client that resizes images and blocks
 * navigation, and loads the HTML. The name field is written in query and read again in the
 * callback, so both use the same response shape.
 */
package com.quadador.wangfei.product.article;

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

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ArticleInfoActivity extends Activity{

	private TextView tv_title;
	private ImageButton leftButton;
	public WebView webView;
	/**
	 * Set in query from the intent extras, then read by the asynchronous success callback to pick
	 * how v_data is parsed.
	 */
	private String name="";//区分查看的是什么信息
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.web_view);
		//初始化
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) this.findViewById(R.id.leftButton);
		//返回键
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArticleInfoActivity.this.finish();
			}
		});
		webView = (WebView) findViewById(R.id.wv_con);
		// Runs after the views are bound, since query writes tv_title and the callback uses
		// webView.
		query();
	}
	
	private void query(){
		// A TreeMap hands the parameters to CommonUtil.getUrl in key order.
		Map<String, String> params = new TreeMap<String, String>();
		name = getIntent().getExtras().getString("name");
		// These are three independent checks; for a name matching none of them, params stays empty
		// and the title is unchanged, but the request is still sent.
		if("fwgg".equals(name)){//服务公告			
			tv_title.setText("服务公告");
			params.put("v_act", "v_webIinfo");
			params.put("v_mid", "10001");
			params.put("v_id", getIntent().getExtras().getString("id"));
			params.put("v_type", "1");
		}
		if("ckxz".equals(name)){//乘客须知	
			tv_title.setText("乘客须知");
			params.put("v_act", "v_arthelp");
			params.put("v_mid", "10001");		
			
		}
		if("yyxz".equals(name)){//预约须知
			tv_title.setText("乘客须知");
			params.put("v_act", "v_webIinfo");
			params.put("v_mid", "10001");
			params.put("v_id", getIntent().getExtras().getString("id"));
			params.put("v_type", "1");
		}
		
		String sendUrl = CommonUtil.iterserver+"?"+CommonUtil.getUrl(params);
		// Percent-encodes any "|" left in the assembled URL as "%7c".
		sendUrl = sendUrl.replace("|", "%7c");
		HttpUtils.getClient().url(sendUrl).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {});
				String getInfo = "";
				// Only the status "00" counts as success; any other status leaves getInfo as "",
				// and an empty page is still loaded below.
				boolean successFlag = "00".equals(map.get("v_status"));
				if(successFlag){	
					//解析结果
					if("fwgg".equals(name)){
						@SuppressWarnings("unchecked")
						Map<String, Object> datamap = (Map<String, Object>) map.get("v_data");
						// For "fwgg", v_data is one object: title "A" with content "<p>x</p>"
						// gives "<h3>A</h3><p>x</p>".
						getInfo = "<h3>"+datamap.get("title")+"</h3>" + datamap.get("content");
					}	
					if("yyxz".equals(name)){
						@SuppressWarnings("unchecked")
						Map<String, Object> datamap = (Map<String, Object>) map.get("v_data");			
						getInfo += datamap.get("content");
					}
					if("ckxz".equals(name)){
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> datalist = (List<Map<String, Object>>) map.get("v_data");
						for(int i = 0 ; i < datalist.size(); i++){	
							Map<String, Object> typemap = datalist.get(i);
							@SuppressWarnings("unchecked")
							List<Map<String, Object>> listmap = (List<Map<String, Object>>) typemap.get("list");
							for(int j = 0 ; j < listmap.size(); j++){					
								Map<String,Object> mapitem = listmap.get(j);
								getInfo += ("<h3>"+mapitem.get("title")+"</h3>");
								getInfo += mapitem.get("content");
							}
						}
					}
				}
				WebSettings webSettings = webView.getSettings(); 
				webSettings.setDefaultTextEncodingName("UTF-8");
				// JavaScript must be on for the javascript: URLs that onPageFinished injects.
				webSettings.setJavaScriptEnabled(true);  
				// 显示h5的内容
				webView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// 当所有的网页加载完毕做什么
						//////-----------显示的图片大小适应
						String js = "javascript:(function(){ " +
								"var objs = document.getElementsByTagName('img'); " +
								"for(var i=0;i<objs.length;i++){ " +
								"var img = objs[i]; " +
								"img.style.maxWidth = '100%'; " +
								"img.style.height = 'auto'; " +
								"} " +
								"})()";
						// Caps each image at the page width, and height auto keeps its aspect
						// ratio.
						view.loadUrl(js);

						// 遍历所有的图片，添加点击事件
						String js2 = "javascript:(function(){ " + 
								"var objs = document.getElementsByTagName('img'); " +
								"for(var i=0;i<objs.length;i++) " +
								"{objs[i].onclick=function() { " +
								"window.imagelistner.openImage(this.src);" +
								"}" +
								"}" +
								"})()" ;
						// Each image tap passes the image's src to window.imagelistner.openImage.
						view.loadUrl(js2);
					}
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						ToastUtils.makeText(ArticleInfoActivity.this, "文章禁止打开链接", Toast.LENGTH_SHORT).show();
						// Returning true cancels every navigation the page starts, so a tapped
						// link only shows the toast.
						return true;
					}
				});
				// The HTML is passed as-is, so a "%" or "#" in it is kept literally.
				webView.loadDataWithBaseURL(null, getInfo, "text/html", "UTF-8", null);
				}
				
			@Override
			public void onFailed(Throwable throwable) {
				// On failure, only a toast is shown and the WebView is not loaded.
				HttpUtils.showToast(ArticleInfoActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
		});
	}
	
}
