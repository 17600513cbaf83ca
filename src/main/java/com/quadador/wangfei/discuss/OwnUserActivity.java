/*
 * Loads the server's v_sameline list for the logged-in user into an expandable list. onCreate
 * reads v_uid and v_tel from the BjbusApplication user map and opens LoginActivity when either is
 * empty; otherwise it calls query(). A successful reply's v_data rows are handed to
 * OwnUserAdapter.
 */
package com.quadador.wangfei.discuss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OwnUserActivity extends Activity {
	
	private ImageButton leftButton;
	/**
	 * Copied from the application's user map in onCreate and sent with every query.
	 */
	private String v_tel,v_uid;
	private ExpandableListView listview;
	private OwnUserAdapter adapter;
	private List<Map<String,Object>> listmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ownuser_list);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ExpandableListView) findViewById(R.id.listview);
		
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		
		// An empty uid or phone opens LoginActivity with type "finish" and closes this activity,
		// so query() does not run with an empty credential.
		if("".equals(v_uid)||"".equals(v_tel)){
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
			finish();
		}else{
			
			query();
		}
		
	}

	public void query() {

		Map<String, String> transmap = new TreeMap<String, String>();

		transmap.put("v_act", "v_sameline");
		transmap.put("v_mid", "10001");
		transmap.put("v_uid", v_uid);
		transmap.put("v_tel", v_tel);
		transmap.put("v_type", "0");
		// The TreeMap passes the parameters to CommonUtil.getUrl sorted by key.
		String result = CommonUtil.getUrl(transmap);
		
		String url = CommonUtil.iterserver+"?"+result;
		
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

			@Override
			public void onSucceed(String body) {

				Map<String, Object> bodymap = JSON.parseObject(body, new TypeReference<Map<String, Object>>() {
				});
				Object v_status = bodymap.get("v_status");
				
				
				// Status "00" binds v_data through a new OwnUserAdapter on each call; any other
				// status shows v_scontent as a toast.
				if ("00".equals(v_status)) {
					
					
					listmap = (List<Map<String,Object>>) bodymap.get("v_data");
					adapter = new OwnUserAdapter(listmap,OwnUserActivity.this);
					
					listview.setAdapter(adapter);
					
										
				}else{
					ToastUtils.makeText(OwnUserActivity.this, bodymap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(Throwable throwable) {
				// Network errors are turned into a readable message by HttpUtils.getErrMsgStr and
				// shown as a toast.
				HttpUtils.showToast(OwnUserActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
		});
	}
	
}
