/*
 * Collects registration details and submits them to the portal's BRegist interface, checking
 * single fields against the RCheck interface as the user goes. When the username or email field
 * loses focus, local format rules run; if they pass, RCheck is asked whether the value is free.
 * The captcha button does the same for the phone number and, when the number is free, calls
 * getyanzheng to request a code through TCheck. The register button checks that every field is
 * filled and the passwords match, sends everything in one signed GET request, and opens
 * LoginActivity on success. Each kind of request has its own progress dialog field, so one check's
 * callback never dismisses another check's dialog.
 */
package com.dalmevo.bjbus.business.entrance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.net.Uri;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册页
 * 
 */
public class RegNewActivity extends BaseThemeActivity {

	private EditText et_phonenum = null;// 手机号
	private EditText et_username = null;// 用户名
	private EditText et_email = null;// 邮箱
	private EditText et_pwd = null;// 密码
	private EditText et_pwdagain = null;// 再次输入密码
	private Button bt_register = null;// 注册按钮
	private TextView bt_captcha = null;// 获取验证码
	private EditText et_yanzheng = null; // 验证码框
	private TextView tv_yhsyxy;
	/**
	 * pDialog through pDialog4 belong, in order, to the username check, the email check, the phone
	 * check, registration and the code request; each callback dismisses only its own.
	 */
	private ProgressDialog pDialog;
	private ProgressDialog pDialog1;
	private ProgressDialog pDialog2;
	private ProgressDialog pDialog3;
	private ProgressDialog pDialog4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_register_phone);
		bt_captcha = (TextView) findViewById(R.id.bt_captcha);
		bt_register = (Button) findViewById(R.id.bt_register);

		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_username = (EditText) findViewById(R.id.et_username);
		et_email = (EditText) findViewById(R.id.et_email);
		et_yanzheng = (EditText) findViewById(R.id.et_yanzheng);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwdagain = (EditText) findViewById(R.id.et_pwdagain);
		tv_yhsyxy = (TextView) findViewById(R.id.tv_yhsyxy);

		// 点击查看用户注册协议，进入用户注册协议页面
		tv_yhsyxy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegNewActivity.this,
						YhzcxyActivity.class));
			}

		});

		// 用户名失焦，调接口判断用户名是否可用
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The checks run only when focus leaves the field, not on every keystroke.
				if (!hasFocus) {
					// 得到输入的内容
					String str_username = et_username.getText().toString();
					// Matches one character in the common CJK ideograph range; find() succeeds if
					// the name contains such a character anywhere.
					Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
					Matcher m = p.matcher(str_username.trim());
					// 判断输入的内容格式是否正确，若正确，则发请求
					if ("".equals(str_username)) {
						Toast.makeText(RegNewActivity.this, "用户名不能为空",
								Toast.LENGTH_LONG).show();
					} else if (m.find()) {
						Toast.makeText(RegNewActivity.this, "用户名不能包含汉字",
								Toast.LENGTH_LONG).show();
					} else if (str_username.trim().length() < 6
							|| str_username.trim().length() > 20) {
						// Length is counted on the trimmed name and must be 6 to 20: abc12 (5) is
						// rejected and bus_rider (9) passes. A name of only spaces gets past the
						// empty check but fails here with length 0.
						Toast.makeText(RegNewActivity.this, "用户名长度不符合要求",
								Toast.LENGTH_LONG).show();
					} else {
						// 显示加载动画
						pDialog = ProgressDialog.show(RegNewActivity.this,
								"请稍等", "正在验证");
						pDialog.setCancelable(true);

						// v_ctype is 2 for the user name here, 3 in the email check and 1 in the
						// phone check. The signature hashes the raw value, while the URL carries
						// the encoded one.
						final String urlString = "http://portal.transit.example/MInterface/RCheck.php?v_mid=10001&v_ctype=2&v_data="
								+ Uri.encode(str_username)
								+ "&v_signMsg="
								+ CommonUtil
										.getMd5Str("v_mid=10001&v_ctype=2&v_data="
												+ str_username
												+ "&v_key=YOUR_SIGN_KEY");

						HttpUtil.getClient().get(urlString,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(String response) {
										pDialog.dismiss();
										// 判断内容是否有特殊字符
										if (response.indexOf("http://portal.transit.example") != -1) {
											// A reply containing the portal address is reported as
											// an unusable name without being parsed.
											Toast.makeText(context,
													"用户名包含特殊字符不可用",
													Toast.LENGTH_LONG).show();
										} else {
											// 格式处理json
											Map<String, String> map_str = HttpUtil
													.parseJsonStr(response);

											// v_check "0" means the name is not available; any
											// other value is reported as available. The result is
											// only shown, not stored, so registration does not
											// depend on it.
											if (map_str.get("v_check")
													.toString().equals("0")) {
												Toast.makeText(
														RegNewActivity.this,
														"用户名不可用",
														Toast.LENGTH_LONG)
														.show();
											} else {
												Toast.makeText(
														RegNewActivity.this,
														"用户名可用",
														Toast.LENGTH_LONG)
														.show();
											}
										}

									}

									@Override
									public void onFailure(Throwable error) {
										Toast.makeText(RegNewActivity.this,
												"连接超时", Toast.LENGTH_LONG)
												.show();
										pDialog.dismiss();
									}

									@Override
									public void onFinish() {
									}

								});

					}
				}
			}
		});

		// 邮箱失焦，调用接口判断邮箱是否可用
		et_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String str_email = et_email.getText().toString();
					final String format = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
					// 判断邮箱格式是否正确，若正确请求接口
					if (str_email.equals("")) {
						Toast.makeText(RegNewActivity.this, "邮箱不能为空",
								Toast.LENGTH_LONG).show();
					} else if (!str_email.matches(format)) {
						Toast.makeText(RegNewActivity.this, "邮箱格式不正确",
								Toast.LENGTH_LONG).show();
					} else {
						// 显示加载动画
						pDialog1 = ProgressDialog.show(RegNewActivity.this,
								"请稍等", "正在验证");
						pDialog1.setCancelable(true);

						final String urlString = "http://portal.transit.example/MInterface/RCheck.php?v_mid=10001&v_ctype=3&v_data="
								+ Uri.encode(str_email)
								+ "&v_signMsg="
								+ CommonUtil
										.getMd5Str("v_mid=10001&v_ctype=3&v_data="
												+ str_email
												+ "&v_key=YOUR_SIGN_KEY");
						HttpUtil.getClient().get(urlString,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(String response) {
										pDialog1.dismiss();
										// 判断内容是否有特殊字符
										if (response.indexOf("http://portal.transit.example") != -1) {
											Toast.makeText(context,
													"邮箱包含特殊字符不可用",
													Toast.LENGTH_LONG).show();
										} else {
											// 格式处理json
											Map<String, String> map_str = HttpUtil
													.parseJsonStr(response);
											// Same rule as the username check: "0" means not
											// available.
											if (map_str.get("v_check")
													.toString().equals("0")) {
												Toast.makeText(
														RegNewActivity.this,
														"邮箱不可用",
														Toast.LENGTH_LONG)
														.show();
											} else {
												Toast.makeText(
														RegNewActivity.this,
														"邮箱可用",
														Toast.LENGTH_LONG)
														.show();
											}
										}
									}

									@Override
									public void onFailure(Throwable error) {
										Toast.makeText(RegNewActivity.this,
												"连接超时", Toast.LENGTH_LONG)
												.show();
										pDialog1.dismiss();
									}

									@Override
									public void onFinish() {
									}

								});
					}
				}
			}
		});

		// 获取验证码
		bt_captcha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str_phone = et_phonenum.getText().toString();
				// With matches() the pattern must cover the whole string, so the trimmed input
				// must be digits only.
				final Pattern pattern = Pattern.compile("[0-9]*");
				// 判断手机格式是否正确，正确则请求接口
				if (str_phone.equals("")) {
					Toast.makeText(RegNewActivity.this, "手机号不能为空",
							Toast.LENGTH_LONG).show();
				} else if ((str_phone.trim().length() != 11)
						|| (!pattern.matcher(str_phone.trim()).matches())) {
					// Reached unless the trimmed number is exactly 11 digits: 1380000000 (10
					// digits) or 1380000000a both fail.
					Toast.makeText(context, "手机格式不正确", Toast.LENGTH_LONG)
							.show();
				} else {
					// 加载动画开启
					pDialog2 = ProgressDialog.show(RegNewActivity.this, "请稍等",
							"正在验证");
					pDialog2.setCancelable(true);

					// Unlike the username and email checks, the number is not passed through
					// Uri.encode; it is signed with v_ctype=1.
					final String urlString = "http://portal.transit.example/MInterface/RCheck.php?v_mid=10001&v_ctype=1&v_data="
							+ str_phone
							+ "&v_signMsg="
							+ CommonUtil
									.getMd5Str("v_mid=10001&v_ctype=1&v_data="
											+ str_phone
											+ "&v_key=YOUR_SIGN_KEY");

					HttpUtil.getClient().get(urlString,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(String response) {
									pDialog2.dismiss();
									// This handler parses the reply directly, without the
									// portal-address test the other handlers make first.
									Map<String, String> map_str = HttpUtil.parseJsonStr(response);
									if (map_str.get("v_check").toString()
											.equals("0")) {
										Toast.makeText(RegNewActivity.this,
												"手机号不可用", Toast.LENGTH_LONG)
												.show();
									} else {
										// Only an available number goes on to request a code, so
										// this button never requests one for a taken number.
										Toast.makeText(RegNewActivity.this,
												"手机号可用", Toast.LENGTH_LONG)
												.show();
										// 若手机号可用，获取验证码接口
										getyanzheng();
									}
								}

								@Override
								public void onFailure(Throwable error) {
									Toast.makeText(RegNewActivity.this, "连接超时",
											Toast.LENGTH_LONG).show();
									pDialog2.dismiss();
								}

								@Override
								public void onFinish() {
								}

							});
				}
			}
		});

		// 用户点击注册请求下面接口
		bt_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 注册时需要的信息
				String str_username = et_username.getText().toString();
				String str_phone = et_phonenum.getText().toString();
				String str_yanzheng = et_yanzheng.getText().toString();
				String str_email = et_email.getText().toString();
				String str_pwd = et_pwd.getText().toString();
				String str_pwdagain = et_pwdagain.getText().toString();

				// All six fields must be non-empty; the code is checked only for presence here,
				// not against anything on the device.
				if (str_username.equals("") || str_phone.equals("")
						|| str_yanzheng.equals("") || str_email.equals("")
						|| str_pwd.equals("") || str_pwdagain.equals("")) {
					Toast.makeText(RegNewActivity.this, "请完善注册信息",
							Toast.LENGTH_LONG).show();
				} else if (!str_pwd.equals(str_pwdagain)) {
					// Passwords are compared exactly, including spaces.
					Toast.makeText(RegNewActivity.this, "密码不一致",
							Toast.LENGTH_LONG).show();
				} else {
					// 加载动画开启
					pDialog3 = ProgressDialog.show(RegNewActivity.this, "请稍等",
							"数据加载中");
					pDialog3.setCancelable(true);
					// v_upid is always sent empty and appears empty in the signed text as well.
					// The signed string keeps the query-string order: uname, uemail, upass, utel,
					// utelCap, upid.
					final String urlString = "http://portal.transit.example/MInterface/BRegist.php?v_mid=10001&v_uname="
							+ Uri.encode(str_username)
							+ "&v_uemail="
							+ Uri.encode(str_email)
							+ "&v_upass="
							+ Uri.encode(str_pwd)
							+ "&v_utel="
							+ Uri.encode(str_phone)
							+ "&v_utelCap="
							+ Uri.encode(str_yanzheng)
							+ "&v_upid="
							+ "&v_signMsg="
							+ CommonUtil
									.getMd5Str("v_mid=10001&v_uname="
											+ str_username + "&v_uemail="
											+ str_email + "&v_upass=" + str_pwd
											+ "&v_utel=" + str_phone
											+ "&v_utelCap=" + str_yanzheng
											+ "&v_upid="
											+ "&v_key=YOUR_SIGN_KEY");
					HttpUtil.getClient().get(urlString,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(String response) {
									pDialog3.dismiss();
									// 判断内容是否有特殊字符
									if (response.indexOf("http://portal.transit.example") != -1) {
										Toast.makeText(context, "信息包含特殊字符，注册失败",
												Toast.LENGTH_LONG).show();
									} else {
										// json格式处理
										Map<String, String> map_str = HttpUtil
												.parseJsonStr(response);

										// Success is status "00"; writing "00".equals(...) also
										// treats a missing v_status as failure instead of
										// throwing.
										if ("00".equals(map_str.get("v_status"))) {
											Toast.makeText(RegNewActivity.this,
													"注册成功", Toast.LENGTH_LONG)
													.show();
											Intent intent = new Intent(
													RegNewActivity.this,
													LoginActivity.class);
											// Passing type "sy" rather than "finish" makes
											// LoginActivity open FrameActivity after a successful
											// login. This screen is not finished, so it stays on
											// the back stack.
											intent.putExtra("type", "sy");
											startActivity(intent);
										} else {
											Toast.makeText(RegNewActivity.this,
													"注册失败", Toast.LENGTH_LONG)
													.show();
										}

									}
								}

								@Override
								public void onFailure(Throwable error) {
									Toast.makeText(RegNewActivity.this, "连接超时",
											Toast.LENGTH_LONG).show();
									pDialog3.dismiss();

								}

								@Override
								public void onFinish() {
								}

							});
				}
			}
		});
	}

	// 点击获取验证码，进入下面验证
	public void getyanzheng() {
		// Takes no arguments, so it reads the phone field again. Only the empty test is repeated
		// here, not the 11-digit rule.
		String str_phone = et_phonenum.getText().toString().trim();
		if (str_phone.equals("")) {
			Toast.makeText(RegNewActivity.this, "手机号不能为空", Toast.LENGTH_LONG)
					.show();
		} else {
			pDialog4 = ProgressDialog.show(RegNewActivity.this, "请稍等",
					"数据提交中");
			pDialog4.setCancelable(true);

			// TCheck is called with v_ctype=1 and an empty v_code, both in the URL and in the
			// signed text.
			final String urlString = "http://portal.transit.example/MInterface/TCheck.php?v_mid=10001&v_phone="
					+ str_phone
					+ "&v_ctype=1&v_code="
					+ "&v_signMsg="
					+ CommonUtil
							.getMd5Str("v_mid=10001&v_phone=" + str_phone
									+ "&v_ctype=1&v_code="
									+ "&v_key=YOUR_SIGN_KEY");

			HttpUtil.getClient().get(urlString,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							// The reply is ignored; success only closes the dialog and shows the
							// user no message.
							pDialog4.dismiss();
						}

						@Override
						public void onFailure(Throwable error) {
							Toast.makeText(RegNewActivity.this, "连接超时",
									Toast.LENGTH_LONG).show();
							pDialog4.dismiss();
						}

						@Override
						public void onFinish() {
						}

					});
		}
	}

	@Override
	public int setThemeType() {
		// Returns the same theme type 1 as the other entrance screens that extend
		// BaseThemeActivity.
		return 1;
	}

	@Override
	public String setTitle() {
		// The title comes from the register string resource, the same one RegisterActivity uses.
		return getResources().getString(R.string.register);
	}

}
