/*
 * Resets a forgotten password with two v_epawd requests to iterserver, told apart by v_type. The
 * code button sends v_type "4" with the username to request a verification code and starts a
 * 60-second countdown on the button. The submit button sends v_type "1" with the username, the
 * code in v_data and the new password in v_pass. After a successful reset, the stored login fields
 * are blanked and the login screen opens. timelong and runnable are shared between the code-button
 * handler and the Runnable that handler runs on the main thread.
 */
package com.quadador.wangfei.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.Map;
import java.util.TreeMap;

public class ForgetpawdActivity extends Activity {

	private TextView tv_title;

	private ImageButton leftButton;

	private TextView bt_captcha = null;
	private EditText et_username = null, et_pwd = null;

	private Button bt_register = null;

	private EditText et_yanzheng = null;

	private ProgressDialog pDialog;

	/**
	 * Seconds left in the resend countdown. Zero or less means a new code may be requested.
	 */
	private int timelong = 0;

	private Runnable runnable;

	/**
	 * Created during field initialisation on the main thread, so posted countdown steps run there
	 * and can update the button text.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_forget);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("找回密码");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_captcha = (TextView) findViewById(R.id.bt_captcha);

		bt_register = (Button) findViewById(R.id.bt_register);

		et_username = (EditText) findViewById(R.id.et_username);
		et_yanzheng = (EditText) findViewById(R.id.et_yanzheng);
		et_pwd = (EditText) findViewById(R.id.et_pwd);

		bt_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the username and code are checked for emptiness. The new password field is
				// sent as typed.
				if (et_username.getText().toString().equals("")) {
					ToastUtils.makeText(ForgetpawdActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				} else if (et_yanzheng.getText().toString().equals("")) {
					ToastUtils.makeText(ForgetpawdActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					pDialog = ProgressDialog.show(ForgetpawdActivity.this, "请稍等", "数据加载中");
					// Being cancelable, back only hides the dialog. The request keeps running, and
					// its callback dismisses the dialog again.
					pDialog.setCancelable(true);
					Map<String, String> paramsmap =new TreeMap<String, String>();
					paramsmap.put("v_act", "v_epawd");
					paramsmap.put("v_mid", "10001");
					paramsmap.put("v_type", "1");
					paramsmap.put("v_data", et_yanzheng.getText().toString());
					paramsmap.put("v_name", et_username.getText().toString());
					paramsmap.put("v_pass", et_pwd.getText().toString());
					String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramsmap);
					HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
						@Override
						public void onFailed(Throwable e) {
							pDialog.dismiss();
							HttpUtils.showToast(ForgetpawdActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
						}

						@Override
						public void onSucceed(String response) {
							pDialog.dismiss();
							Map<String, Object> retMap=JSON.parseObject(response, new TypeReference<Map<String,Object>>() {});
							if ("00".equals(retMap.get("v_status"))) {
								SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(ForgetpawdActivity.this).edit();
								// Blanking these stored keys signs the user out.
								// getUserInfoForLocal is then called with the cleared values in
								// place.
								editor.putString("v_mid", "");
								editor.putString("v_uid", "");
								editor.putString("v_uname", "");
								editor.putString("v_tel", "");
								editor.commit();
								CommonUtil.getUserInfoForLocal(getApplicationContext());
								ToastUtils.makeText(ForgetpawdActivity.this, "找回密码成功，请重新登录", Toast.LENGTH_LONG).show();
								Intent intent = new Intent(ForgetpawdActivity.this, LoginActivity.class);
								intent.putExtra("type", "sy");
								startActivity(intent);
							} else {
								ToastUtils.makeText(ForgetpawdActivity.this, retMap.get("v_scontent").toString(), Toast.LENGTH_LONG).show();
							}

						}
					});
				}

			}
		});

		bt_captcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!et_username.getText().toString().equals("")) {
					// While a countdown runs, clicks do nothing, so at most one code request is
					// sent per countdown.
					if (timelong <= 0) {
						timelong = 60;
						// Trace from 60: each run decrements and shows the new value, "59s" down
						// to "0s", and reposts one second later. The run after "0s" sees 0,
						// restores the label and stops posting. The button can be clicked again as
						// soon as it shows "0s".
						runnable = new Runnable() {
							public void run() {
								if (timelong <= 0) {
									bt_captcha.setText("验证码");
								} else {
									timelong--;
									bt_captcha.setText(timelong + "s");
									// keep ticking only while the countdown runs
									handler.postDelayed(this, 1000);
								}
							}
						};
						// The countdown starts before the request is sent and whatever its
						// outcome, so a failed request still blocks retrying until the countdown
						// ends.
						handler.postDelayed(runnable, 0);

						pDialog = ProgressDialog.show(ForgetpawdActivity.this, "请稍等", "数据加载中");
						pDialog.setCancelable(true);
						Map<String, String> paramsmap =new TreeMap<String, String>();
						paramsmap.put("v_act", "v_epawd");
						paramsmap.put("v_mid", "10001");
						paramsmap.put("v_type", "4");
						// This request sends fixed v_data and v_pass values alongside the entered
						// username.
						paramsmap.put("v_data", "1");
						paramsmap.put("v_pass", "111111");
						paramsmap.put("v_name", et_username.getText().toString());
						String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramsmap);
						HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
							@Override
							public void onFailed(Throwable e) {
								pDialog.dismiss();
								HttpUtils.showToast(ForgetpawdActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
							}

							@Override
							public void onSucceed(String response) {
								pDialog.dismiss();
								Map<String, Object> retMap=JSON.parseObject(response, new TypeReference<Map<String,Object>>() {});
								if ("00".equals(retMap.get("v_status"))) {
									ToastUtils.makeText(ForgetpawdActivity.this, "验证码获取成功",Toast.LENGTH_LONG).show();
								} else {
									ToastUtils.makeText(ForgetpawdActivity.this, retMap.get("v_scontent").toString(), Toast.LENGTH_LONG).show();
								}

							}
						});

					}
				} else {
					// Without a username no code is requested and no countdown starts.
					ToastUtils.makeText(ForgetpawdActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
}
