/*
 * Shows one leisure-travel order loaded from the server, plus a button that opens the order's jxzf
 * value in WebActivity when that value is non-empty. onCreate binds the views, reads the order id
 * from the launching Intent, and opens login when either stored user field is empty. onResume
 * rereads the user fields and calls query each time the screen comes to the foreground. The
 * success callback fills the text views and keeps v_data in mapInfo for the button handler.
 */
package com.quadador.wangfei.user.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.frame.WebActivity;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;

import java.util.Map;
import java.util.TreeMap;

public class LeisureOinfoActivity extends Activity{
	private TextView tv_osn;
	private TextView tv_amount;
	private TextView tv_status;
	private TextView tv_sdate;
	private TextView tv_bname;
	private TextView tv_num;
	private TextView tv_numstr;
	private TextView tv_call;
	private String id = "";
	private String v_uid ;
	private String v_tel ;
	private ImageButton leftButton;
	private TextView tv_title;
	private Button bt_jxzf;

	/**
	 * Holds the v_data object of the last response with status "00"; the jxzf button handler reads
	 * it on click.
	 */
	private Map<String, Object> mapInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leisure_oinfo);

		tv_title  =  (TextView)findViewById(R.id.tv_title);
		tv_title.setText("订单详情");
		leftButton   =   (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LeisureOinfoActivity.this.finish();
			}
		});

		bt_jxzf = (Button) findViewById(R.id.bt_jxzf);

		v_uid  = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel  = (String) BjbusApplication.getUsermap().get("v_tel");
		// The order id and text views are set up whether or not the user is signed in; a
		// signed-out user is sent to login, and onResume reads the user again.
			id = this.getIntent().getExtras().getString("id");
			tv_osn = (TextView) findViewById(R.id.tv_osn);
			tv_amount = (TextView) findViewById(R.id.tv_amount);
			tv_status = (TextView) findViewById(R.id.tv_status);
			tv_sdate = (TextView) findViewById(R.id.tv_sdate);
			tv_bname = (TextView) findViewById(R.id.tv_bname);
			tv_num = (TextView) findViewById(R.id.tv_num);
			tv_numstr = (TextView) findViewById(R.id.tv_numstr);
			tv_call = (TextView) findViewById(R.id.tv_call);
		// Only an empty string counts as signed out here; either field being "" opens login.
		if("".equals(v_uid)||"".equals(v_tel)){
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// There is no login check before the query, so it runs with whatever user fields are
		// stored, and runs again after returning from login.
		query();
	}
	public void query() {
		TreeMap<String, String> treemap = new TreeMap<String, String>();
		treemap.put("v_act", "v_lyoinfo");
		treemap.put("v_mid", "10001");
		treemap.put("v_uid", v_uid);
		treemap.put("v_tel", v_tel);
		treemap.put("v_oid", id);
		String uRLStr = CommonUtil.iterserver + "?" + CommonUtil.getUrl(treemap);		
		// No progress dialog is shown. A failure only shows a toast and leaves the screen open
		// with whatever it showed before.
		HttpUtils.getClient().url(uRLStr).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable throwable) {
				HttpUtils.showToast(LeisureOinfoActivity.this,HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
			@Override
			public void onSucceed(String json) {
				Map<String, Object> map = JSON.parseObject(json,new TypeReference<Map<String, Object>>(){});
				// Any other v_status leaves the views unchanged. Every key read below with
				// toString() must be present, or the callback throws.
				if("00".equals(map.get("v_status"))){
					mapInfo = (Map<String, Object>) map.get("v_data");
					tv_osn.setText(mapInfo.get("osn").toString());
					tv_amount.setText(mapInfo.get("price").toString());
					tv_status.setText(mapInfo.get("status").toString());
					tv_sdate.setText(mapInfo.get("sdate").toString());
					tv_bname.setText(mapInfo.get("title").toString());
					tv_num.setText(mapInfo.get("num").toString());
					// Whatever value the server sent as ckxx is shown through its toString().
					tv_numstr.setText(mapInfo.get("ckxx").toString());
					// The phone number passes through NumberUtil.phoneHidden before it is
					// displayed.
					tv_call.setText(NumberUtil.phoneHidden(mapInfo.get("utel").toString()));
					// An empty jxzf leaves the button in its layout visibility, and a later reload
					// never hides a button already shown.
					if(!"".equals(mapInfo.get("jxzf").toString())){
						bt_jxzf.setVisibility(View.VISIBLE);
						bt_jxzf.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent	intent = new Intent(LeisureOinfoActivity.this, WebActivity.class);
								intent.putExtra("name","xxlyzx");
								intent.putExtra("pramate", mapInfo.get("jxzf").toString());
								startActivity(intent);
								// Closing this screen means it is not reloaded when the web page
								// is left.
								finish();
							}
						});
					}
				}
			}
		});
	}
}
