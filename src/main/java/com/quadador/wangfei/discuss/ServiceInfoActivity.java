/*
 * Shows one service-window message. It reads the message id from the launching intent, fetches the
 * message from the server, and fills the header, the title, an optional description and image, and
 * an HTML body in a web view. query() runs from onCreate, and on success it stores the returned
 * v_data map in mapInfo. The share button reads that same map, so sharing does nothing until a
 * fetch has succeeded. The fetch and the share both need a non-empty v_uid and v_tel in the
 * application's user map, and otherwise open LoginActivity instead.
 */
package com.quadador.wangfei.discuss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.pop.SharePopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Map;
import java.util.TreeMap;

/**
 * 服务详情
 */
public class ServiceInfoActivity extends Activity{
	private ImageButton leftButton;
	
	private TextView tv_title;
	private TextView tv_desc;
	private TextView tv_name;
	
	private LinearLayout rl_img;
	private LinearLayout rl_desc;
	/**
	 * Message id from the launching intent's "id" extra, sent as v_id in query().
	 */
	private String id;
	
	private Button bt_share;
	/**
	 * The v_data map from the last successful query, and null until then; the share button reads
	 * its id and title.
	 */
	private Map<String, Object> mapInfo;
	
	private WebView wv_content;
	
	private ImageView im_desc;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);   
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_info_web);
		
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceInfoActivity.this.finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		// getExtras() is read without a null check, so the activity expects to be started with
		// extras carrying "id", as ServiceWindowActivity does.
		id = this.getIntent().getExtras().getString("id");
		
		query();
		
		bt_share = (Button) findViewById(R.id.bt_share);
		bt_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mapInfo!=null){
					// This local id is the user's v_uid and shadows the id field that holds the
					// message id.
					String id = (String) BjbusApplication.getUsermap().get("v_uid");
					String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
					if("".equals(id) || "".equals(v_tel)){
						Intent intent = new Intent(ServiceInfoActivity.this, LoginActivity.class);
						intent.putExtra("type", "finish");
						startActivity(intent);
					}else{
						Intent intenti = new Intent();  
						intenti.setClass(ServiceInfoActivity.this, SharePopupWindow.class);
						// The share link is sharserver plus a=circle, the message id as c and the
						// processed user id as d; for message id 42 it reads
						// sharserver?a=circle&c=42&d= followed by NumberUtil.getBase64 of the
						// v_uid.
						String url = CommonUtil.sharserver+"?a=circle&c="+mapInfo.get("id").toString();
						url+="&d="+NumberUtil.getBase64(id); 
						intenti.putExtra("name", mapInfo.get("title").toString());
						intenti.putExtra("url", url);
						startActivity(intenti);
					}
				}
			}
		});
		
		rl_img = (LinearLayout) findViewById(R.id.rl_img);
		rl_desc = (LinearLayout) findViewById(R.id.rl_desc);
		
		im_desc = (ImageView)findViewById(R.id.im_desc);
		
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		
		wv_content = (WebView) findViewById(R.id.wv_content);
	}
	
	public void query(){
		String id = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if("".equals(id) || "".equals(v_tel)){
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}else{
			// TreeMap keeps the parameters sorted by key, so CommonUtil.getUrl receives them as
			// v_act, v_id, v_mid, v_tel, v_uid whatever order they were put in.
			Map<String,Object> localMap = new TreeMap<String,Object>();
			localMap.put("v_act", "v_serWinInfo");
			localMap.put("v_mid", "10001");
			localMap.put("v_id", this.id);
			localMap.put("v_uid",id);
			localMap.put("v_tel",v_tel);
			
			String url = CommonUtil.iterserver+"?"+CommonUtil.getUrl(localMap);
			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable throwable) {
					HttpUtils.showToast(ServiceInfoActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
				}
				
				@Override
				public void onSucceed(String obj) {
					Map<String, Object> mapInfo= JSON.parseObject(obj, new TypeReference<Map<String, Object>>() {});
					// Only a v_status of "00" counts as success; any other status shows the
					// server's v_scontent text as a toast.
					if("00".equals(mapInfo.get("v_status"))){
						ServiceInfoActivity.this.mapInfo = (Map<String, Object>) mapInfo.get("v_data");
						// The header gets the title as returned by CommonUtil.idgui with 30, while
						// tv_name below shows the full title.
						tv_title.setText(CommonUtil.idgui(ServiceInfoActivity.this.mapInfo.get("title").toString(), 30));
						tv_name.setText(ServiceInfoActivity.this.mapInfo.get("title").toString());
						// The description and image sections are made visible only when their
						// field is present and non-empty; otherwise their visibility is left as
						// the layout set it.
						if(ServiceInfoActivity.this.mapInfo.get("desc")!=null && !"".equals(ServiceInfoActivity.this.mapInfo.get("desc"))){
							rl_desc.setVisibility(View.VISIBLE);
							tv_desc.setText(ServiceInfoActivity.this.mapInfo.get("desc").toString());
						}
						if(ServiceInfoActivity.this.mapInfo.get("img")!=null && !"".equals(ServiceInfoActivity.this.mapInfo.get("img"))){
							rl_img.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(ServiceInfoActivity.this.mapInfo.get("img").toString(), im_desc, new SimpleImageLoadingListener(){
							});
						}
						
						// Both the default encoding and the MIME charset are set to UTF-8 so that
						// the web view renders non-ASCII content correctly.
						wv_content.getSettings().setDefaultTextEncodingName("UTF-8");
						// The body is the HTML in the content field, loaded with no base URL and
						// no history URL.
						wv_content.loadDataWithBaseURL(null, ServiceInfoActivity.this.mapInfo.get("content").toString(),"text/html; charset=UTF-8","UTF-8",null); 
						
					}else{
						ToastUtils.makeText(ServiceInfoActivity.this, mapInfo.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
