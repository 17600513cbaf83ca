/*
 * Daily check-in screen titled "日常签到". onCreate reads the user id and phone from the application's
 * user map and opens LoginActivity when either is empty. It then calls query, which asks the
 * server for the check-in record with v_state "0" and paints ten marks, the check-in button and an
 * HTML tips block from the reply. The button starts hidden and is shown only when the reply's
 * issign is not "1". Pressing it runs sign, which sends the same request with v_state "1" and, on
 * a "00" status, calls query again so marks and button reflect the new state. Any non-"00" reply
 * shows the server's v_scontent as a toast.
 */
package com.quadador.wangfei.user.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

public class SignCalcActivity extends Activity {

	private ImageButton leftButton;
	private TextView titleView;
	/**
	 * User id and phone are read once in onCreate and sent unchanged by both query and sign.
	 */
	private String v_uid;
	private String v_tel;
	/**
	 * Overwritten with the newest instance in each onCreate, and used there as the Context for the
	 * login Intent.
	 */
	public static SignCalcActivity instance = null;
	private Button bt_sign;
	/**
	 * The ten check-in marks are filled in order from iv_sign through iv_sign9 as the count of
	 * signed entries grows.
	 */
	private ImageView iv_sign;
	private ImageView iv_sign1;
	private ImageView iv_sign2;
	private ImageView iv_sign3;
	private ImageView iv_sign4;
	private ImageView iv_sign5;
	private ImageView iv_sign6;
	private ImageView iv_sign7;
	private ImageView iv_sign8;
	private ImageView iv_sign9;
	private WebView wv_web;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign_calc);
		instance = this;
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// Only an empty string opens login, with extra type "finish". A null value is not equal to
		// "" and so does not take this branch.
		if("".equals(v_uid)||"".equals(v_tel))
		{
			Intent intent = new Intent(SignCalcActivity.instance,LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("日常签到");
		bt_sign=(Button)findViewById(R.id.bt_sign);
		// Hidden until a query reply reports issign other than "1", so sign cannot be triggered
		// before the state is known.
		bt_sign.setVisibility(View.GONE);
		// 返回键
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		query();
		iv_sign= (ImageView) findViewById(R.id.iv_sign);
		iv_sign1= (ImageView) findViewById(R.id.iv_sign1);
		iv_sign2= (ImageView) findViewById(R.id.iv_sign2);
		iv_sign3= (ImageView) findViewById(R.id.iv_sign3);
		iv_sign4= (ImageView) findViewById(R.id.iv_sign4);
		iv_sign5= (ImageView) findViewById(R.id.iv_sign5);
		iv_sign6= (ImageView) findViewById(R.id.iv_sign6);
		iv_sign7= (ImageView) findViewById(R.id.iv_sign7);
		iv_sign8= (ImageView) findViewById(R.id.iv_sign8);
		iv_sign9= (ImageView) findViewById(R.id.iv_sign9);
		wv_web=(WebView) findViewById(R.id.wv_web);
		// 签到
		bt_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sign();
			}
		});
	}
	/**
	 * 查询签到状态
	 */
	public void query(){
		Map<String,Object> map = new TreeMap<String, Object>();// 定义部分参数
		map.put("v_act", "v_usersign");
		map.put("v_mid", "10001");
		map.put("v_uid",v_uid); 	
		map.put("v_tel",v_tel); 	
		// v_state "0" reads the current record; sign sends the same action with "1".
		map.put("v_state","0"); 	
		String url=CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack()
		{
			@Override
			public void onSucceed(String jsonStr)
			{
				Map sMap = (Map<String, Object>) JSON.parseObject(jsonStr,
						new TypeReference<Map<String, Object>>()
				{
				});
				boolean isOk = "00".equals(sMap.get("v_status")) ? true : false;
				if (isOk)
				{
					Map dMap = (Map<String, Object>)sMap.get("v_data");
					String str=dMap.get("sign").toString();
					// Each comma-separated entry counts as one signed day; the number of entries
					// decides how many of the ten marks are checked. For "a,b,c" the first three
					// show sign_check and the other seven show sign_uncheck. An empty string has no
					// entries, so no mark is checked.
					String sign[]="".equals(str)?new String[0]:str.split(",");
					if (sign.length>=1){
						iv_sign.setImageResource(R.drawable.sign_check);
					}else{
						iv_sign.setImageResource(R.drawable.sign_uncheck);
					}
					if (sign.length>=2){
						iv_sign1.setImageResource(R.drawable.sign_check);
					}else{
						iv_sign1.setImageResource(R.drawable.sign_uncheck);
					}
					if (sign.length>=3){
						iv_sign2.setImageResource(R.drawable.sign_check);
					}else{
						iv_sign2.setImageResource(R.drawable.sign_uncheck);
					}
					if (sign.length>=4){
						iv_sign3.setImageResource(R.drawable.sign_check);
					}else{
						iv_sign3.setImageResource(R.drawable.sign_uncheck);
					}
					if (sign.length>=5){
						iv_sign4.setImageResource(R.drawable.sign_check);
					}else{
						iv_sign4.setImageResource(R.drawable.sign_uncheck);
					}
					if (sign.length>=6){
						iv_sign5.setImageResource(R.drawable.sign_check);
					}else{
						iv_sign5.setImageResource(R.drawable.sign_uncheck);
					}
					if (sign.length>=7){
						iv_sign6.setImageResource(R.drawable.sign_check);
					}else{
						iv_sign6.setImageResource(R.drawable.sign_uncheck);
					}
					if (sign.length>=8){
						iv_sign7.setImageResource(R.drawable.sign_check);
					}else{
						iv_sign7.setImageResource(R.drawable.sign_uncheck);
					}
					if (sign.length>=9){
						iv_sign8.setImageResource(R.drawable.sign_check);
					}else{
						iv_sign8.setImageResource(R.drawable.sign_uncheck);
					}
					if (sign.length>=10){
						iv_sign9.setImageResource(R.drawable.sign_check);
					}else{
						iv_sign9.setImageResource(R.drawable.sign_uncheck);
					}
					// issign "1" hides the button and any other value shows it. toString throws if
					// the reply has no issign key.
					if ("1".equals(dMap.get("issign").toString())){
						bt_sign.setVisibility(View.GONE);
					}else{
						bt_sign.setVisibility(View.VISIBLE);
					}
					// The tips HTML is wrapped in a viewport meta tag and in styles that cap the
					// body and every image at the screen width, so wide server content does not
					// force horizontal scrolling.
					wv_web.loadDataWithBaseURL(null, "<html><head>"+
					        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />"+
							"<style>img{max-width:100% !important;height:auto !important;}</style>"+
							"<style>body{max-width:100% !important;}</style></head><body>"+dMap.get("tips").toString()+"</body></html>", "text/html", "utf-8", null);
				}else{
					ToastUtils.makeText(SignCalcActivity.this, sMap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailed(Throwable throwable)
			{
				HttpUtils.showToast(SignCalcActivity.this,HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
		});

	}
	/**
	 * 签到
	 */
	public void sign(){
		Map<String,Object> map = new TreeMap<String, Object>();// 定义部分参数
		map.put("v_act", "v_usersign");
		map.put("v_mid", "10001");
		map.put("v_uid",v_uid); 	
		map.put("v_tel",v_tel); 	
		// v_state "1" asks the server to record the check-in; the action and identity fields match
		// query.
		map.put("v_state","1"); 	
		String url=CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack()
		{
			@Override
			public void onSucceed(String jsonStr)
			{
				Map sMap = (Map<String, Object>) JSON.parseObject(jsonStr,
						new TypeReference<Map<String, Object>>()
				{
				});
				boolean isOk = "00".equals(sMap.get("v_status")) ? true : false;
				if (isOk)
				{
					Map dMap = (Map<String, Object>)sMap.get("v_data");
					// The success toast appears only when isuse is "1", but query runs again for
					// any "00" reply, so the marks and button are always redrawn from the server's
					// record.
					if ("1".equals(dMap.get("isuse").toString())){
						ToastUtils.makeText(SignCalcActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
					}
					query();
				}else{
					// The server's v_scontent text is shown as it arrives; toString throws if the
					// reply lacks it.
					ToastUtils.makeText(SignCalcActivity.this, sMap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailed(Throwable throwable)
			{
				HttpUtils.showToast(SignCalcActivity.this,HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
		});

	}


}
