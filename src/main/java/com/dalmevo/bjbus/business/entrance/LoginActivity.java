/*
 * Signs a user in against the portal's Blogin interface and stores the account locally. onCreate
 * wires the views, fills the account field with the name saved by the last successful login, and
 * attaches the click handlers. The login handler builds a signed GET request and hands it to the
 * shared HttpUtil client. The asynchronous callback parses the JSON reply. On success it either
 * finishes back to the caller or opens FrameActivity, depending on the "type" extra, and writes
 * the user fields to the preferences that Utils returns.
 */
package com.dalmevo.bjbus.business.entrance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.net.Uri;

import com.quadador.wangfei.frame.FrameActivity;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.user.ZhmmActivity;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;

/**
 * 登录页
 * 
 */
public class LoginActivity extends BaseActivity {

	private EditText account;// 用户名
	private EditText password;// 密码
	private Button bt_login;// 登录按钮
	private TextView rightButton = null;// 注册按钮
	private TextView forgot_pwd;// 忘记密码
	private ProgressDialog pDialog;
	private ImageButton leftButton = null;
	/**
	 * Set to this activity in onCreate; the success callback uses it for its special-character
	 * toast.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		setContentView(R.layout.activity_login);

		context = this;
		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.password);
		bt_login = (Button) findViewById(R.id.bt_login);
		rightButton = (TextView) findViewById(R.id.rightButton);
		forgot_pwd = (TextView) findViewById(R.id.forgot_pwd);
		leftButton = (ImageButton) findViewById(R.id.leftButton);

		// Reads the "vuname" key that the login callback writes; with no earlier login the default
		// empty string leaves the field blank.
		String vuname = Utils.getSharedPreferences(context).getString("vuname",
				"");
		if (vuname != null) {
			account.setText(vuname);
		}

		// 按钮点击事件，请求URL 查询
		bt_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str_username = account.getText().toString();
				String str_password = password.getText().toString();
				// 判断填写项内容是否为空
				if (str_username.equals("") || str_password.equals("")) {
					// Both fields are compared untrimmed, so input made only of spaces passes this
					// check and is sent.
					Toast.makeText(LoginActivity.this, "用户名或密码不能为空", Toast.LENGTH_LONG).show();
				} else {
					// 加载动画开启
					pDialog = ProgressDialog.show(LoginActivity.this, "请稍等",
							"数据加载中");
					// Cancelling only hides the dialog; the request keeps running and its
					// callbacks still fire.
					pDialog.setCancelable(true);

					// The signature is an MD5 of the same parameters, in the same order as the
					// query string, followed by v_key. It uses the raw values, not the encoded
					// ones, so reordering or adding a parameter means changing both strings. For
					// account abc and password 123 the signed text starts
					// v_mid=10001&v_uname=abc&v_pass=123.
					final String urlString = "http://portal.transit.example/MInterface/Blogin.php?v_mid=10001&v_uname="
							+ Uri.encode(str_username)
							+ "&v_pass="
							+ Uri.encode(str_password)
							+ "&v_signMsg="
							+ CommonUtil
									.getMd5Str("v_mid=10001&v_uname="
											+ str_username + "&v_pass="
											+ str_password + "&v_key=YOUR_SIGN_KEY");

					HttpUtil.getClient().get(urlString,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(String response) {
									pDialog.dismiss();
									// 判断内容是否有特殊字符
									if (response.indexOf("http://portal.transit.example") != -1) {
										// Any reply that contains the portal's own address counts
										// as a rejection and is never parsed as JSON.
										Toast.makeText(context, "信息包含特殊字符，登录失败",
												Toast.LENGTH_LONG).show();
									} else {
										// json格式处理
										Map<String, String> map_str = HttpUtil
												.parseJsonStr(response);

										// Status "0" is the only value treated as success; every
										// other status shows the failure toast.
										if (map_str.get("v_lstatus").equals("0")) {
											// 若是能登录成功就把用户名信息保存到xml中 进入主页面
											Bundle bundle = getIntent()
													.getExtras();
											// A caller that passes type "finish" is returned to.
											// Any other value, including the "sy" that
											// RegNewActivity sends, opens FrameActivity instead.
											String type = bundle
													.getString("type");

											if ("finish".equals(type)) {
												finish();
											} else {
												Intent intent = new Intent(
														LoginActivity.this,
														FrameActivity.class);
												startActivity(intent);
											}

											// 把信息存在SharedPreferences中
											SharedPreferences.Editor edit = Utils
													.getSharedPreferences(
															LoginActivity.this)
													.edit();
											edit.putString("v_mid",
													map_str.get("v_mid")
															.toString());
											edit.putString("v_uid",
													map_str.get("v_uid")
															.toString());
											edit.putString("v_uname",
													map_str.get("v_uname")
															.toString());
											edit.putString("v_utel",
													map_str.get("v_utel")
															.toString());
											// The user name is stored twice: as v_uname, as
											// returned, and as vuname, which onCreate reads to
											// fill the field.
											edit.putString(
													"vuname",
													map_str.get("v_uname")
															.toString());
											// commit writes synchronously, so the values are saved
											// before the success toast is shown.
											edit.commit();
											Toast.makeText(LoginActivity.this,
													"登陆成功", Toast.LENGTH_LONG)
													.show();
										} else {
											// 提示用户名密码错误
											Toast.makeText(LoginActivity.this,
													"登陆失败", Toast.LENGTH_LONG)
													.show();
										}
									}
								}

								@Override
								public void onFailure(Throwable error) {
									Toast.makeText(LoginActivity.this, "连接超时",
											Toast.LENGTH_LONG).show();
									// Any network failure shows the timeout message, whatever its
									// cause, and closes the dialog.
									pDialog.dismiss();
								}

								@Override
								public void onFinish() {
								}

							});

				}
			}
		});

		// 点击标题“注册”，进入注册页
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Registration runs in RegNewActivity; this screen is not finished, so it stays on
				// the back stack.
				startActivity(new Intent(LoginActivity.this,
						RegNewActivity.class));
			}
		});

		// 点击左侧“返回”，退出该页面
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 点击忘记密码 进入忘记密码页
		forgot_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ZhmmActivity.class));
			}
		});

	}
}
