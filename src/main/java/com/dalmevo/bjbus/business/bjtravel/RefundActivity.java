/*
 * Lists the user's refund entries. onCreate reads v_uid and v_utel from shared preferences and
 * calls getInfo, which requests the list and, on status "00", attaches a new RefundAdapter. The
 * adapter receives handler and sends message 10 after a refund request succeeds. That message
 * reruns getInfo, so the list is fetched again. A connection failure closes the screen.
 */
package com.dalmevo.bjbus.business.bjtravel;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RefundActivity extends BaseThemeActivity{
	
	private ListView lv_lb;
	/**
	 * Empty when nothing is stored, in which case the request goes out with empty v_uid and v_tel
	 * values.
	 */
	private String v_uid = "";
	private String v_utel = "";
	private ProgressDialog pDialog;
	private RefundAdapter refundadapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund);
		lv_lb = (ListView) findViewById(R.id.lv_lb);
		v_uid = Utils.getSharedPreferences(context).getString("v_uid","");
		v_utel = Utils.getSharedPreferences(context).getString("v_utel","");
 		getInfo();
	}
	
	@Override
	public int setThemeType() {
		return 1;
	}
	
	@Override
	public String setTitle() {
		return "退款列表";
	}

	/**
	 * Each call builds a fresh dialog and a fresh adapter, so it can be rerun for a reload without
	 * clearing earlier state.
	 */
	public void getInfo(){
		
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_swrlist");
		map.put("v_mid", "10001");
		map.put("v_tel", v_utel);
		map.put("v_uid", v_uid);
		String url = "http://service.example/api/Interface.php?" + Utils.getUrl(map);
		this.pDialog = ProgressDialog.show(context,"请稍后", "数据加载中");
		pDialog.setCancelable(true);
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler (){
			  @Override
			  public void onSuccess(String content) {
				  pDialog.dismiss();
	                Map<String, Object> object = JSON.parseObject(content, new TypeReference<Map<String, Object>>(){});
	                if("00".equals(object.get("v_status"))){
	                List<Map<String,Object>> listmap = (List<Map<String, Object>>) object.get("v_data");
	                // handler is set by a field initializer, so it already exists when the adapter
	                // is built here.
	                refundadapter = new RefundAdapter(listmap, context,handler);
				    lv_lb.setAdapter(refundadapter);
	                 }
			  }
			  @Override
			  public void onFailure(Throwable error) {
				  pDialog.dismiss();
				  Toast.makeText(context, "连接超时", Toast.LENGTH_LONG).show();
				  // Unlike the holiday list, a failed load ends this activity instead of leaving
				  // the list empty.
				  finish();
			  }
	
		});
	}
	// message 10 is sent by RefundAdapter after a refund is submitted; reload the list
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 10:
				getInfo();
				break;
		  }
		
	  }
	};
}
