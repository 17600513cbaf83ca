/*
 * Runs a password-recovery screen against a remote BCpasw.php interface. Two buttons each build a
 * signed GET request: the captcha button sends v_type 4 with the entered username, and the
 * register button sends v_type 1 with username, new password and verification code. Each request
 * is signed by MD5-hashing the raw parameter string with v_key appended, while the URL carries
 * URI-encoded values plus v_signMsg. A successful reset blanks the stored login fields and opens
 * LoginActivity. Requests run asynchronously through the shared HttpUtil client, with a progress
 * dialog shown until a callback dismisses it.
 */
package com.dalmevo.bjbus.business.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.net.Uri;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.entrance.LoginActivity;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

import java.util.Map;

public class ZhmmActivity extends BaseThemeActivity {

	private TextView bt_captcha = null;
	private EditText et_username = null;
	private EditText et_pwd = null;
	private Button bt_register = null;
	private EditText et_yanzheng = null;

	/**
	 * pDialog belongs to the captcha request and pDialog1 to the reset request, so each callback
	 * dismisses only its own dialog.
	 */
	private ProgressDialog pDialog;
	private ProgressDialog pDialog1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zhmm);
		this.bt_captcha = (TextView) this.findViewById(R.id.bt_captcha);
		this.bt_register = (Button) this.findViewById(R.id.bt_register);
		this.et_username = (EditText) this.findViewById(R.id.et_username);
		this.et_yanzheng = (EditText) this.findViewById(R.id.et_yanzheng);
		this.et_pwd = (EditText) this.findViewById(R.id.et_pwd);

		this.bt_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Only username and verification code are checked here; an empty new password
				// still passes and is sent and signed as an empty value.
				if (et_username.getText().toString().equals("")) {
					Toast.makeText(ZhmmActivity.this, "用户名不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (et_yanzheng.getText().toString().equals("")) {
					Toast.makeText(ZhmmActivity.this, "验证码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// Cancelable lets the user close the dialog, but the request keeps running and
					// its callbacks still fire.
					pDialog1 = ProgressDialog.show(ZhmmActivity.this, "请稍等",
							"数据加载中");
					pDialog1.setCancelable(true);

					String v_mid = "10001";
					String v_uname = et_username.getText().toString();
					String v_type = "1";
					String v_pass = et_pwd.getText().toString();
					String v_data = et_yanzheng.getText().toString();
					// URL values are URI-encoded, but the signature below uses the raw values, so
					// the sent text and the signed text differ whenever a value needs escaping; a
					// username "a b" travels as a%20b but is signed as "a b".
					String urlStr = "v_mid=" + v_mid + "&v_uname=" + Uri.encode(v_uname)
							+ "&v_type=" + v_type + "&v_pass=" + Uri.encode(v_pass)
							+ "&v_data=" + Uri.encode(v_data);
					String v_key = "YOUR_SIGN_KEY";
					// Same five pairs in the same order with v_key appended, e.g.
					// v_mid=10001&v_uname=abc&v_type=1&v_pass=p&v_data=123&v_key=...; v_key itself
					// is never put in the URL.
					String param = "v_mid=" + v_mid + "&v_uname=" + v_uname
							+ "&v_type=" + v_type + "&v_pass=" + v_pass
							+ "&v_data=" + v_data + "&v_key=" + v_key;
					param = CommonUtil.getMd5Str(param);
					String urlString = "http://service.example/MInterface/BCpasw.php?"
							+ urlStr + "&v_signMsg=" + param;

					HttpUtil.getClient().get(urlString,
							new AsyncHttpResponseHandler() {

								@Override
								public void onFinish() {
									// onFinish also dismisses, so the dialog closes whichever of
									// success or failure fires.
									pDialog1.dismiss();
								}

								@Override
								public void onSuccess(String response) {
									pDialog1.dismiss();
									// A response containing the service host is treated as a
									// failure rather than parsed as JSON.
									if (response
											.indexOf("http://service.example") != -1) {
										Toast.makeText(context, "信息包含特殊字符，找回密码失败", Toast.LENGTH_SHORT)
												.show();
									} else {
										Map<String, String> map = HttpUtil
												.parseJsonStr(response);

										// Only status "00" counts as success; any other value, or
										// a missing key, falls to the failure toast.
										if ("00".equals(map.get("v_status"))) {
											SharedPreferences.Editor editor = Utils
													.getSharedPreferences(
															context).edit();
											// Blanks the stored identity fields before sending the
											// user back to log in.
											editor.putString("v_mid", "");
											editor.putString("v_uid", "");
											editor.putString("v_uname", "");
											editor.putString("v_utel", "");
											editor.commit();
											Intent grzx = new Intent(
													ZhmmActivity.this,
													LoginActivity.class);
											grzx.putExtra("type", "sy");
											startActivity(grzx);
										} else {
											Toast.makeText(ZhmmActivity.this,
													"找回密码失败",
													Toast.LENGTH_LONG).show();
										}
									}
								}

								@Override
								public void onFailure(Throwable error) {
									pDialog1.dismiss();
								}
							});
				}
			}
		});

		this.bt_captcha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 显示进度框
				pDialog = ProgressDialog.show(ZhmmActivity.this, "请稍等",
						"数据加载中");

				// Captcha request uses the same endpoint and signing scheme with v_type 4;
				// password and data are fixed values, so only the username is URI-encoded in the
				// URL.
				String v_mid = "10001";
				String v_uname = et_username.getText().toString();
				String v_type = "4";
				String v_pass = "111111";
				String v_data = "1";
				String urlStr = "v_mid=" + v_mid + "&v_uname=" + Uri.encode(v_uname)
						+ "&v_type=" + v_type + "&v_pass=" + v_pass
						+ "&v_data=" + v_data;
				String v_key = "YOUR_SIGN_KEY";
				String param = "v_mid=" + v_mid + "&v_uname=" + v_uname
						+ "&v_type=" + v_type + "&v_pass=" + v_pass
						+ "&v_data=" + v_data + "&v_key=" + v_key;
				param = CommonUtil.getMd5Str(param);
				String urlString = "http://service.example/MInterface/BCpasw.php?"
						+ urlStr + "&v_signMsg=" + param;

				HttpUtil.getClient().get(urlString,
						new AsyncHttpResponseHandler() {
							public void onFailure(Throwable error) {
								// This request dismisses in onFailure and onSuccess because its
								// onFinish is empty.
								pDialog.dismiss();
								Toast.makeText(ZhmmActivity.this, "onFailure",
										Toast.LENGTH_LONG).show();
							}

							public void onFinish() {

							}

							public void onSuccess(String response) {
								pDialog.dismiss();
								try {
									JSONObject object = new JSONObject(response);
								} catch (Exception e) {
								}
							}

						});
			}
		});
	}

	/**
	 * Overrides of the base activity's hooks, supplying theme type 1 and this screen's title
	 * string.
	 */
	@Override
	public int setThemeType() {
		return 1;
	}

	@Override
	public String setTitle() {
		return "找回密码";
	}
}
