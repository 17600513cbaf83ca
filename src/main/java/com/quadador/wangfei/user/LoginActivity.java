/*
 * Runs a login screen with two modes, username/password and phone plus SMS code, switched by one
 * button, and links to third-party login, password recovery and a terms article. Every network
 * action puts its parameters in a TreeMap, appends the query string from CommonUtil.getUrl to
 * CommonUtil.iterserver, and runs it through HttpUtils with a StringCallBack. A response counts as
 * success when "v_status" is "00". Its "v_data" map then supplies user fields, which are written
 * to shared preferences before CommonUtil.getUserInfoForLocal is called. The handler, runnable and
 * timelong fields together drive the resend countdown for the SMS code.
 */
package com.quadador.wangfei.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.wxapi.WXEntryActivity;
import com.quadador.wangfei.frame.FrameActivity;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.product.article.ArticleInfoActivity;
import com.quadador.wangfei.three.qq.QQEntryActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.dialog.GiveDialog;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class LoginActivity extends Activity {
    /**
     * Set in onCreate to the newest LoginActivity; click handlers and network callbacks finish the
     * screen through it, so if a second LoginActivity is created this points to that one.
     */
    public static LoginActivity instance;
	private TextView tv_head, tv_forget,intro,tv_intro2,captcha;
	private EditText et_name, et_pass,phone,code;
	private CheckBox  ck_reg,ck_reg2;
	private ImageButton leftback;
	private ImageView iv_weixin,iv_qq;
	private LinearLayout li_bind,li_username;
	private Button userLogin,telLogin,login_type;
	/**
	 * Built while the activity is constructed on the main thread, so the countdown runnable
	 * updates the captcha TextView on that thread.
	 */
	private Handler handler=new Handler();
	private Runnable runnable;
	boolean isReLogin = false;
	private ProgressDialog pDialog;
	/**
	 * Seconds left before another code may be requested; code sets it to 60, and the captcha click
	 * only calls code when this is 0 or less.
	 */
	private int timelong=0;
	private GiveDialog dialog;
	/**
	 * 2 shows the username/password block and 1 shows the phone block; the login_type button flips
	 * between them.
	 */
	private int logtype;//登录的类型
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame_login);
		instance=this;
		tv_head=(TextView) findViewById(R.id.tv_head);
		tv_head.setText("登录");
		leftback = (ImageButton) findViewById(R.id.leftback);
		leftback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				instance.finish();
			}
		});
		et_name = (EditText) findViewById(R.id.username);
		et_pass = (EditText) findViewById(R.id.password);
		ck_reg=(CheckBox)findViewById(R.id.ck_reg);
		ck_reg2=(CheckBox)findViewById(R.id.ck_reg2);
		tv_forget= (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(LoginActivity.this,ForgetpawdActivity.class);
				startActivity(intent);
			}
		});
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, WXEntryActivity.class);
				intent.putExtra("type","login");
				startActivity(intent);
			}
		});
		iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, QQEntryActivity.class);
				intent.putExtra("type","login");
				startActivity(intent);
			}
		});
		li_username=(LinearLayout)findViewById(R.id.li_username);
		li_bind=(LinearLayout)findViewById(R.id.li_bind);
		li_username.setVisibility(View.VISIBLE);
		li_bind.setVisibility(View.GONE);
		// Starts in account mode to match the visibility set just above, since the toggle reads
		// this value to decide which block to show next.
		logtype=2;
		login_type = (Button) findViewById(R.id.login_type);
		login_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//在账号登录和手机登录之间切换
				if(logtype==1){
					login_type.setText(R.string.phone_landing);
					li_username.setVisibility(View.VISIBLE);
					li_bind.setVisibility(View.GONE);
					logtype=2;
				}else{
					login_type.setText(R.string.account_landing);
					li_bind.setVisibility(View.VISIBLE);
					li_username.setVisibility(View.GONE);
					logtype=1;
				}
			}
		});

		phone=(EditText)findViewById(R.id.et_phone);
		captcha=(TextView)findViewById(R.id.tv_captcha);
		code=(EditText)findViewById(R.id.et_code);
		//点击获取验证码
		captcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber = phone.getText().toString();
				//检测是否全部为数字
				Pattern pattern = Pattern.compile("[0-9]*");
				// Checks run in order: empty text, trimmed length other than 11, non-digit
				// characters, then NumberUtil.checkCellPhone; the first failure shows a toast and
				// stops. For example, "1380013800" has 10 digits and fails the length test. A code
				// is requested only when every check passes and no countdown is running, so taps
				// during the 60 seconds do nothing.
				if(phoneNumber.equals("")){
					ToastUtils.makeText(LoginActivity.this,"手机号不能为空",Toast.LENGTH_LONG).show();
				}else if(phoneNumber.trim().length()!=11){
					ToastUtils.makeText(LoginActivity.this,"手机格式不正确",Toast.LENGTH_LONG).show();
				}else if(!pattern.matcher(phoneNumber.trim()).matches()){
					ToastUtils.makeText(LoginActivity.this,"手机格式不正确",Toast.LENGTH_LONG).show();
				}else if(!NumberUtil.checkCellPhone(phoneNumber)){
					ToastUtils.makeText(LoginActivity.this,"手机格式不正确",Toast.LENGTH_LONG).show();
				}else if(timelong<=0){
					code(phoneNumber);
				}

			}
		});

		userLogin=(Button)findViewById(R.id.loginuser);
		userLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});

		telLogin=(Button)findViewById(R.id.logintel);
		telLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phoneNumber = phone.getText().toString();
				//检测是否全部为数字
				Pattern pattern = Pattern.compile("[0-9]*");
				// Runs the same empty, length and digit checks as the captcha button but not
				// NumberUtil.checkCellPhone. After that the code must pass
				// NumberUtil.checkNumANDletters and the ck_reg2 box must be ticked before bind
				// sends anything.
				if(phoneNumber.equals("")){
					ToastUtils.makeText(LoginActivity.this,"手机号不能为空",Toast.LENGTH_LONG).show();
				}else if(phoneNumber.trim().length()!=11){
					ToastUtils.makeText(LoginActivity.this,"手机格式不正确",Toast.LENGTH_LONG).show();
				}else if(!pattern.matcher(phoneNumber.trim()).matches()){
					ToastUtils.makeText(LoginActivity.this,"手机格式不正确",Toast.LENGTH_LONG).show();
				}else{
					String captchaCode = code.getText().toString();
					if(NumberUtil.checkNumANDletters(captchaCode)){
						if(ck_reg2.isChecked()){
							bind(phoneNumber,captchaCode);
						}else{
							ToastUtils.makeText(LoginActivity.this,"点击确认用户须知",Toast.LENGTH_LONG).show();
						}
					}else{
						ToastUtils.makeText(getApplicationContext(),"验证码信息不正确",Toast.LENGTH_LONG).show();
					}

				}

			}
		});

		// 文本点击监听事件
		intro = (TextView) findViewById(R.id.tv_intro);
		intro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both intro texts open the same article screen with identical extras.
				Intent intent = new Intent(LoginActivity.this,
						ArticleInfoActivity.class);
				intent.putExtra("name", "yyxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "543");
				startActivity(intent);
			}
		});

		// 文本点击监听事件
		tv_intro2 = (TextView) findViewById(R.id.tv_intro2);
		tv_intro2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						ArticleInfoActivity.class);
				intent.putExtra("name", "yyxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "543");
				startActivity(intent);
			}
		});
	}

	/**
	 * 用户登陆
	 */
	private void login() {
		// A request goes out only when both fields are non-empty and ck_reg is ticked; an empty
		// field with the box ticked does nothing and shows no message.
		if (!"".equals(et_name.getText().toString())&&!"".equals(et_pass.getText().toString())&&ck_reg.isChecked()) {
			// A TreeMap iterates its keys in sorted order, so the parameters always come out in
			// the same order.
			Map<String, String> map = new TreeMap<String, String>();
			map.put("v_act", "v_login");
			map.put("v_mid", "10001");
			map.put("v_uname", et_name.getText().toString());
			map.put("v_pass", et_pass.getText().toString());
			String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable errMsg) {
					HttpUtils.showToast(LoginActivity.this, HttpUtils.getErrMsgStr(errMsg.getMessage()));
				}

				@Override
				public void onSucceed(String response) {
					Map<String, Object> data = JSON.parseObject(response, new TypeReference<Map<String, Object>>(){});
					// Any status other than "00" shows the server's v_scontent text. On success,
					// v_data must hold uid, uname, phone and team, because calling toString on a
					// missing value throws.
					if ("00".equals(data.get("v_status"))) {
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) data.get("v_data");
						final SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(LoginActivity.this).edit();
						editor.putString("v_uid", map.get("uid").toString());
						editor.putString("v_name", map.get("uname").toString());
						editor.putString("v_tel", map.get("phone").toString());
						editor.putString("v_team", map.get("team").toString());
						// commit writes the values before it returns, so they are in place when
						// getUserInfoForLocal runs next.
						editor.commit();
						CommonUtil.getUserInfoForLocal(LoginActivity.this.getApplicationContext());
						ToastUtils.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						Intent intent = getIntent();
						// A caller that passes type "finish", as PassengerEActivity does, gets
						// this screen closed and lands back on itself; otherwise FrameActivity
						// opens with index "3" and activity "login".
						if(intent!=null&&"finish".equals(intent.getStringExtra("type"))){
							instance.finish();
						}else{
							Intent intent2 = new Intent(LoginActivity.this, FrameActivity.class);
							intent2.putExtra("index", "3");
							intent2.putExtra("activity", "login");
							startActivity(intent2);
						}


					}else{
						ToastUtils.makeText(LoginActivity.this, data.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else if(!ck_reg.isChecked()){
			// Reached only when the box is unticked, whatever the fields contain.
			ToastUtils.makeText(this, "点击确认用户须知", Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * 快捷登录-获取验证码
	 */
	public void code(String phoneNumber){
		// The countdown starts before the request is sent and runs whatever the outcome, so a
		// failed request still blocks a new one for 60 seconds.
		timelong=60;
		// Drops any earlier countdown so two runnables never tick at once.
		handler.removeCallbacks(runnable);
		runnable=new Runnable() {
			@Override
			public void run() {
				// Each tick decrements the count, shows it, and reposts itself one second later.
				// Starting from 60, the label shows "59s" at once and "0s" about 59 seconds later;
				// the next tick finds 0 and restores the "验证码" label without reposting.
				if(timelong<=0){
					captcha.setText("验证码");
				}else{
					timelong--;
					captcha.setText(timelong+"s");
					handler.postDelayed(this,1000);
				}
			}
		};
		handler.postDelayed(runnable,0);
		//设置对话框
		pDialog =ProgressDialog.show(this,"请稍等", "正在请求数据");
		pDialog.setCancelable(true);
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_tcheck");
		map.put("v_mid", "10001");
		map.put("v_type", "1");
		map.put("v_tel", phoneNumber);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable errMsg) {
				pDialog.dismiss();
				HttpUtils.showToast(LoginActivity.this, HttpUtils.getErrMsgStr(errMsg.getMessage()));
			}

			@Override
			public void onSucceed(String response) {
				pDialog.dismiss();
				Map<String, Object> data = JSON.parseObject(response, new TypeReference<Map<String, Object>>(){});
				// On success a toast appears only when v_data's isuse is "1"; any other value
				// closes the dialog silently.
				if ("00".equals(data.get("v_status"))) {
					Map<String, Object> map = (Map<String, Object>) data.get("v_data");
					if ("1".equals(map.get("isuse").toString())) {
						ToastUtils.makeText(LoginActivity.this, "发送信息成功", Toast.LENGTH_SHORT).show();
					}
				}else{
					ToastUtils.makeText(LoginActivity.this, data.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});


	}

	/**
	 * 快捷注册
	 * @param phoneNumber 手机号
	 * @param captchaCode 验证码
	 */
	private void bind(String phoneNumber,String captchaCode){
		// Sends the phone and code with action v_telreg and, on success, signs the user in much as
		// login does.
		pDialog =ProgressDialog.show(this,"请稍等", "正在请求数据");
		pDialog.setCancelable(true);
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_telreg");
		map.put("v_mid", "10001");
		map.put("v_tel", phoneNumber);
		map.put("v_cap", captchaCode);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable errMsg) {
				pDialog.dismiss();
				HttpUtils.showToast(LoginActivity.this, HttpUtils.getErrMsgStr(errMsg.getMessage()));
			}

			@Override
			public void onSucceed(String response) {
				pDialog.dismiss();
				Map<String, Object> data = JSON.parseObject(response, new TypeReference<Map<String, Object>>(){});
				if ("00".equals(data.get("v_status"))) {
					Map<String, Object> map;
					map = (Map<String, Object>) data.get("v_data");
					// Stores uid, name and phone, but not team as login does.
					final SharedPreferences.Editor editor = CommonUtil.getSharedPreferences(LoginActivity.this).edit();
					editor.putString("v_uid", map.get("uid").toString());
					editor.putString("v_name", map.get("uname").toString());
					editor.putString("v_tel", map.get("phone").toString());
					editor.commit();
					CommonUtil.getUserInfoForLocal(LoginActivity.this);
					// An isnew value of "1" gets a long toast about the default account password;
					// any other value gets a short success toast.
					if (map.containsKey("isnew")&&"1".equals(map.get("isnew").toString())) {
						ToastUtils.makeText(LoginActivity.this, "首次通过“快捷登录”注册使用定制公交电子商务平台的用户，平台默认帮您设置账户密码，密码为\"123456\"，为了您的账户安全，请修改您的账户密码！", Toast.LENGTH_LONG).show();
					} else {
						ToastUtils.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
					}
					// A non-empty dialog value is shown in a GiveDialog and the screen stays open;
					// an empty or missing value closes the screen through instance.
					if (map.containsKey("dialog")) {
						if (!"".equals(map.get("dialog").toString())) {
							dialog = new GiveDialog(LoginActivity.this, map.get("dialog").toString());
							dialog.show();
						} else {
							instance.finish();
							instance.finish();
						}
					} else {
						instance.finish();
						instance.finish();
					}

				}else{
					ToastUtils.makeText(LoginActivity.this, data.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, when isReLogin is set the home screen is brought forward and this task
		// is left in place; otherwise the screen finishes. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isReLogin) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				startActivity(intent);
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so the runnable does not keep reposting and touching the captcha
		// view after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

}
