/*
 * Activity that performs the QQ login or share action picked by the intent extra "type". For
 * login, the QQ SDK authorizes, loginListener stores the token and openid, and updateUserInfo
 * fetches the QQ profile. showUsers then asks the app server whether that openid is already bound
 * to an account: if bound, the account is saved to shared preferences and both this screen and
 * LoginActivity close; if not, the phone-binding form appears. On that form, code() requests an
 * SMS code and starts a 60-second countdown, and bind() submits phone plus code. Share types build
 * a QQ or Qzone Bundle, and a cancelled share result is reported to the server by showshare.
 */
package com.quadador.wangfei.three.qq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class QQEntryActivity extends Activity {
	/**
	 * Set in onCreate; share calls pass it as the activity, and the server callbacks finish
	 * through it.
	 */
	public static QQEntryActivity instance = null;
	private ImageButton leftButton;
	/**
	 * Recreated by every onCreate; static so the static initOpenidAndToken can write the token and
	 * openid into it.
	 */
	public static Tencent mTencent;
	/**
	 * Starts false; onClickLogin reads it to pick its logout-then-login path.
	 */
	private static boolean isServerSideLogin = false;
	/**
	 * Binding form, made visible by showUsers when the server returns no bound user; li_login is
	 * hidden at the same time.
	 */
	private LinearLayout li_regist;
	private LinearLayout li_login;
	private ImageView thumimage;
	private TextView tvnickname;
	private EditText phone;
	private TextView captcha;
	private EditText code;
	private Button bt_bind;
	/**
	 * Seconds left in the SMS-code countdown; a new code can be requested only while it is 0 or
	 * less.
	 */
	private int timelong = 0;
	/**
	 * Created with the activity on the main thread, so the countdown runnable updates the captcha
	 * label on the UI thread.
	 */
	private Handler handler = new Handler();
	private Runnable runnable;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Must come before setContentView, since a window feature cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.qq_main);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		li_regist = (LinearLayout) findViewById(R.id.li_regist);
		li_login = (LinearLayout) findViewById(R.id.li_loginid);
		thumimage = (ImageView) findViewById(R.id.thumimage);
		tvnickname = (TextView) findViewById(R.id.nickname);

		phone = (EditText) findViewById(R.id.et_phone);
		captcha = (TextView) findViewById(R.id.tv_captcha);
		code = (EditText) findViewById(R.id.et_code);
		bt_bind = (Button) findViewById(R.id.bt_bind);
		captcha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String s_phone = phone.getText().toString();
				// matches() needs the whole string to be digits; with the length test below,
				// "13800138000" passes, while "1380013800a" and the ten-digit "1380013800" are
				// rejected.
				Pattern pattern = Pattern.compile("[0-9]*");
				if (s_phone.equals("")) {
					ToastUtils.makeText(QQEntryActivity.this, "手机号不能为空",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (s_phone.trim().length() != 11 || !pattern.matcher(s_phone.trim()).matches()) {
					ToastUtils.makeText(QQEntryActivity.this, "手机格式不正确",
							Toast.LENGTH_LONG).show();
					return;
				}
				// While a countdown is running, taps are ignored without any message.
				if (timelong <= 0) {
					code(s_phone);
				}
			}
		});
		bt_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String s_phone = phone.getText().toString();
				Pattern pattern = Pattern.compile("[0-9]*");
				if (s_phone.equals("")) {
					ToastUtils.makeText(QQEntryActivity.this, "手机号不能为空",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (s_phone.trim().length() != 11 || !pattern.matcher(s_phone.trim()).matches()) {
					ToastUtils.makeText(QQEntryActivity.this, "手机格式不正确",
							Toast.LENGTH_LONG).show();
					return;
				}
				String s_code = code.getText().toString();
				// bind is called only when NumberUtil.checkNumANDletters accepts the code;
				// otherwise a toast is shown.
				if (NumberUtil.checkNumANDletters(s_code)) {
					bind(s_phone, s_code);
				} else {
					ToastUtils.makeText(getApplicationContext(), "验证码信息不正确",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// The "type" extra chooses at most one branch below; a null or unmatched type starts
		// nothing and leaves the form layout on screen.
		String type = getIntent().getExtras().getString("type");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// Login goes through onClickLogin; every share branch only fills a Bundle and hands it to
		// the SDK with a BaseUiListener.
		if (type != null && type.equals("login")) {
			onClickLogin();
		} else if (type != null && type.equals("shareMessage")) {
			String name = "";
			String desc = "";
			String url = "";
			final Bundle params = new Bundle();
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			name = getIntent().getExtras().getString("name");
			desc = getIntent().getExtras().getString("desc");
			url = getIntent().getExtras().getString("url");
			params.putString(QQShare.SHARE_TO_QQ_TITLE, name);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
			// The default share always uses CommonUtil.weblogo as its picture, whatever was passed
			// in.
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, CommonUtil.weblogo);
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "定制公交");
			mTencent.shareToQQ(instance, params, new BaseUiListener());
		} else if (type != null && type.equals("shareImage")) {// 分享图片
			final Bundle params = new Bundle();
			String name = getIntent().getExtras().getString("name");
			String url = getIntent().getExtras().getString("url");
			// Image sharing takes a local file path from the "url" extra and uses the "name" extra
			// as the app name.
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,url);
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME,name);
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);
			
			mTencent.shareToQQ(instance, params, new BaseUiListener());
		} else if (type != null && type.equals("shareMusic")) {
			String name = "";
			String desc = "";
			String url = "";
			final Bundle params = new Bundle();
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_AUDIO);
			name = getIntent().getExtras().getString("name");
			desc = getIntent().getExtras().getString("desc");
			url = getIntent().getExtras().getString("url");
			params.putString(QQShare.SHARE_TO_QQ_TITLE, name);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, CommonUtil.weblogo);

			String musicUrl = "音乐链接";

			params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, musicUrl);
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "测试应用YOUR_QQ_APP_ID");
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);
			mTencent.shareToQQ(instance, params, new BaseUiListener());
		} else if (type != null && type.equals("shareApp")) {// 分享应用
			String name = "";
			String desc = "";
			final Bundle params = new Bundle();
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_APP);
			name = getIntent().getExtras().getString("name");
			desc = getIntent().getExtras().getString("desc");
			params.putString(QQShare.SHARE_TO_QQ_TITLE, name);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, CommonUtil.weblogo);
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "定制公交");
			mTencent.shareToQQ(instance, params, new BaseUiListener());
		} else if (type != null && type.equals("shareZone")) {// 分享QQ空间
			String name = "";
			String desc = "";
			String url = "";
			final Bundle params = new Bundle();
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			name = getIntent().getExtras().getString("name");
			desc = getIntent().getExtras().getString("desc");
			url = getIntent().getExtras().getString("url");
			params.putString(QQShare.SHARE_TO_QQ_TITLE, name);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
			// Qzone expects a list of image URLs; here the list holds only CommonUtil.weblogo.
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(CommonUtil.weblogo);
			params.putStringArrayList(QzoneShare.SHARE_TO_QZONE_KEY_IMAGE_URL,
					imageUrls);
			mTencent.shareToQzone(instance, params, new BaseUiListener());
		} else if (type != null && type.equals("shareWeibo")) {// 分享到微博
			final Bundle params = new Bundle();
			params.putString("format", "json");
			params.putString("content", getIntent().getExtras().getString("desc"));
			// The logo is compressed to JPEG at quality 40, and the bitmap is recycled only after
			// its bytes are copied into the byte array.
			Bitmap map = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			map.compress(Bitmap.CompressFormat.JPEG, 40, baos);
			params.putByteArray("pic", baos.toByteArray());
			map.recycle();
		}
	}

	/**
	 * With no valid session it logs in with scope "all"; with a session it logs out and logs in
	 * again, so loginListener always receives a fresh token.
	 */
	private void onClickLogin() {
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);
			isServerSideLogin = false;
		} else {
			// 说明已经保存了Auth信息
			if (isServerSideLogin) {
				// Server-Side 模式的登陆, 先退出，再进行SSO登陆
				mTencent.logout(this);
				mTencent.login(this, "all", loginListener);
				isServerSideLogin = false;
			} else {
				// Client-Side模式的登陆, 先退出，再登陆（退出后会话已失效，登陆完成时再取用户信息）
				mTencent.logout(this);
				mTencent.login(this, "all", loginListener);
				updateUserInfo();
			}
		}
	}

	/**
	 * Login and app-bar results go to Tencent.onActivityResultData with loginListener, which is
	 * what triggers its doComplete. For QQ or Qzone shares, only a RESULT_CANCELED result leads to
	 * showshare.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == Constants.REQUEST_LOGIN
				|| requestCode == Constants.REQUEST_APPBAR) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		}
		if (requestCode == Constants.REQUEST_QQ_SHARE
				|| requestCode == Constants.REQUEST_QZONE_SHARE) {
			if (resultCode == RESULT_CANCELED) {
				showshare();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Drops null or empty JSON responses and passes the rest to doComplete, which subclasses
	 * override; errors and cancels are ignored here.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			
		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * After authorization: store the credentials into mTencent first, so the profile request in
	 * updateUserInfo sees a valid session.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	/**
	 * Copies access_token, expires_in and openid into mTencent only when all three are non-empty.
	 * A missing key throws JSONException, which is swallowed, so mTencent keeps its previous
	 * state.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString(Constants.PARAM_ACCESS_TOKEN);
			String expires = jsonObject.getString(Constants.PARAM_EXPIRES_IN);
			String openId = jsonObject.getString(Constants.PARAM_OPEN_ID);
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	private void updateUserInfo() {
		// Without a valid session nothing is requested, and the profile and binding steps never
		// run.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
					// 获取用户信息失败时回调，e：错误信息
				}

				@Override
				public void onComplete(final Object response) {
					// 获取用户信息成功时回调，response：用户信息
					JSONObject jsonObject = (JSONObject) response;
					try {
						Map<String, Object> userinfo = new HashMap<String, Object>();
						// A missing field makes getString throw; the catch below swallows it, so
						// the nickname and avatar stay unset and showUsers is not called.
						String nick_name = jsonObject.getString("nickname");// 昵称
						userinfo.put("nickname", nick_name);
						String gender = jsonObject.getString("gender");// 性别
						// QQ gender text maps to the server's sex code: male to "1", female to
						// "2", anything else to "0".
						if ("男".equals(gender)) {
							userinfo.put("sex", "1");
						} else if ("女".equals(gender)) {
							userinfo.put("sex", "2");
						} else {
							userinfo.put("sex", "0");
						}
						// Language and country are stored as empty strings so the toString calls
						// in showUsers find a value.
						userinfo.put("language", "");
						userinfo.put("city", jsonObject.getString("city"));
						userinfo.put("province",
								jsonObject.getString("province"));
						userinfo.put("country", "");
						userinfo.put("headimgurl",
								jsonObject.getString("figureurl_2"));
						// The avatar comes from the QQ field "figureurl_2" and is loaded
						// asynchronously by Universal Image Loader.
						String smallImg = userinfo.get("headimgurl").toString();// 头像
						ImageLoader.getInstance().displayImage(smallImg,
								thumimage, new SimpleImageLoadingListener() {
								});
						tvnickname.setText(nick_name);
						showUsers(userinfo);
					} catch (Exception e) {
					}
				}

				@Override
				public void onCancel() {
					// 取消获取用户信息时回调
				}
			};
			// The profile is fetched with the current QQ token and delivered to the listener
			// above.
			UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	/**
	 * 分享提交后台处理
	 */
	private void showshare() {
		// The share URL and type are read from preferences written elsewhere; missing keys default
		// to "".
		SharedPreferences sp = CommonUtil.getSharedPreferences(this);
		String sharetempurl = sp.getString("share_url", "");
		String sharetemptype = sp.getString("share_type", "");
		// 判断当前是否已有用户登录了
		String uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// With an empty uid or phone the screen just closes; a null value does not count as empty
		// here, because "".equals(null) is false, so the request still goes out.
		if ("".equals(uid) || "".equals(tel)) {
			this.finish();
		} else {
			// TreeMap keeps the parameters sorted by key when they reach CommonUtil.getUrl.
			Map<String, String> params = new TreeMap<String, String>();
			params.put("v_act", "v_shareinfo");
			params.put("v_mid", "10001");
			params.put("v_uid", uid);
			params.put("v_tel", tel);
			params.put("v_status", "1");
			params.put("v_url", sharetempurl);
			params.put("v_type", sharetemptype);
			String shareurl = CommonUtil.iterserver + "?"
					+ CommonUtil.getUrl(params);
			HttpUtils.getClient().url(shareurl)
					.onExecute(new StringCallBack() {

						@Override
						public void onFailed(Throwable t) {
							HttpUtils.showToast(QQEntryActivity.this, HttpUtils
									.getErrMsgStr(t.getMessage()));
						}

						@Override
						public void onSucceed(String result) {
							Map<String, Object> parmap = JSON.parseObject(
									result,
									new TypeReference<Map<String, Object>>() {
									});
							// Status "00" means the share was recorded; the screen closes after
							// any parsed reply, but stays open after a network failure.
							if ("00".equals(parmap.get("v_status"))) {
								ToastUtils.makeText(QQEntryActivity.this,
										"分享成功",Toast.LENGTH_SHORT).show();
							}
							QQEntryActivity.this.finish();
						}
					});
		}
	}

	/**
	 * 先查询用户是否已绑定，如已绑定，就直接保存用户数据 否则显示绑定界面
	 * 
	 */
	private void showUsers(Map<String, Object> uinfo) {
		// Sends the QQ openid and profile with v_type "3"; the reply says whether an account is
		// already bound to this openid.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_threeUsers");
		params.put("v_mid", "10001");
		params.put("v_type", "3");
		params.put("v_state", "1");
		params.put("v_unid", mTencent.getOpenId());
		params.put("v_nickname", uinfo.get("nickname").toString());
		// Concatenation rather than toString; every key read here was filled in by updateUserInfo.
		params.put("v_sex", uinfo.get("sex") + "");
		params.put("v_language", uinfo.get("language").toString());
		params.put("v_city", uinfo.get("city").toString());
		params.put("v_province", uinfo.get("province").toString());
		params.put("v_nation", uinfo.get("country").toString());
		params.put("v_img", uinfo.get("headimgurl").toString());
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

			@Override
			public void onFailed(Throwable t) {
				HttpUtils.showToast(QQEntryActivity.this,
						HttpUtils.getErrMsgStr(t.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> parmap = JSON.parseObject(result,
						new TypeReference<Map<String, Object>>() {
						});
				if ("00".equals(parmap.get("v_status"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> vmap = (Map<String, Object>) parmap
							.get("v_data");
					// A missing or non-map "uinfo" means no bound account, so the binding form is
					// shown instead of finishing.
					if (vmap.get("uinfo") == null
							|| !(vmap.get("uinfo") instanceof Map)) {
						li_regist.setVisibility(View.VISIBLE);
						li_login.setVisibility(View.GONE);
					} else {
						@SuppressWarnings("unchecked")
						Map<String, String> v_uid = (Map<String, String>) vmap
								.get("uinfo");
						SharedPreferences sp = CommonUtil
								.getSharedPreferences(QQEntryActivity.this);
						SharedPreferences.Editor editor = sp.edit();
						// The server's uid, uname and phone are stored as v_uid, v_name and v_tel.
						// commit writes synchronously before CommonUtil.getUserInfoForLocal is
						// called.
						editor.putString("v_uid", v_uid.get("uid").toString());
						editor.putString("v_name", v_uid.get("uname")
								.toString());
						editor.putString("v_tel", v_uid.get("phone").toString());
						editor.commit();
						CommonUtil.getUserInfoForLocal(getApplicationContext());
						instance.finish();
						LoginActivity.instance.finish();
					}
				} else {
					// For any status other than "00", the server's v_scontent text is shown and
					// the screen stays open.
					ToastUtils.makeText(QQEntryActivity.this,
							parmap.get("v_scontent").toString(),Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 发送验证码
	 */
	public void code(String phone) {
		// The countdown starts before the request, so it also blocks repeat taps when the request
		// fails. Trace: the first run turns 60 into 59 and shows "59s"; each later run, a second
		// apart, decrements again; the run that sees 0 restores the label and stops reposting.
		timelong = 60;
		runnable = new Runnable() {
			@Override
			public void run() {
				if (timelong <= 0) {
					captcha.setText("验证码");
				} else {
					timelong--;
					captcha.setText(timelong + "s");
					handler.postDelayed(this, 1000);
				}
			}
		};
		handler.postDelayed(runnable, 0);
		// Cancelable, and stored in the same field that bind uses.
		pDialog = ProgressDialog.show(this, "请稍等", "正在请求数据");
		pDialog.setCancelable(true);
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_tcheck");
		params.put("v_mid", "10001");
		// v_type "1" selects the SMS verification-code request on the server.
		params.put("v_type", "1");
		params.put("v_tel", phone);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

			@Override
			public void onFailed(Throwable t) {
				pDialog.dismiss();
				HttpUtils.showToast(QQEntryActivity.this,
						HttpUtils.getErrMsgStr(t.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				pDialog.dismiss();
				Map<String, Object> parmap = JSON.parseObject(result,
						new TypeReference<Map<String, Object>>() {
						});
				if ("00".equals(parmap.get("v_status"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) parmap
							.get("v_data");
					// The success toast appears only when v_data.isuse is "1"; other values give
					// no message.
					if ("1".equals(map.get("isuse").toString())) {
						ToastUtils.makeText(QQEntryActivity.this, "发送信息成功",
								Toast.LENGTH_LONG).show();
					}
				} else {
					ToastUtils.makeText(QQEntryActivity.this,
							parmap.get("v_scontent").toString(),Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * 绑定手机号，成功后保存用户信息并完成登录
	 */
	private void bind(String phone, String code) {
		// Sends the QQ openid, phone and code with v_type "3" to link the QQ identity to that
		// phone number.
		pDialog = ProgressDialog.show(this, "请稍等", "正在请求数据");
		pDialog.setCancelable(true);
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_bindUsers");
		params.put("v_mid", "10001");
		params.put("v_unid", mTencent.getOpenId());
		params.put("v_tel", phone);
		params.put("v_type", "3");
		params.put("v_cap", code);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

			@Override
			public void onFailed(Throwable t) {
				pDialog.dismiss();
				HttpUtils.showToast(QQEntryActivity.this,
						HttpUtils.getErrMsgStr(t.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				pDialog.dismiss();
				Map<String, Object> parmap = JSON.parseObject(result,
						new TypeReference<Map<String, Object>>() {
						});
				// On "00", v_data carries uid, uname and phone, which are saved exactly as on the
				// already-bound path in showUsers.
				if ("00".equals(parmap.get("v_status"))) {
					@SuppressWarnings("unchecked")
					Map<String, String> v_uid = (Map<String, String>) parmap
							.get("v_data");
					SharedPreferences sp = CommonUtil
							.getSharedPreferences(QQEntryActivity.this);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("v_uid", v_uid.get("uid").toString());
					editor.putString("v_name", v_uid.get("uname").toString());
					editor.putString("v_tel", v_uid.get("phone").toString());
					editor.commit();
					CommonUtil.getUserInfoForLocal(getApplicationContext());
					instance.finish();
					LoginActivity.instance.finish();
					// The toast is created after finish is requested; it is still shown because
					// finishing is not immediate.
					ToastUtils.makeText(QQEntryActivity.this, "绑定成功",
							Toast.LENGTH_LONG).show();
				} else {
					ToastUtils.makeText(QQEntryActivity.this,
							parmap.get("v_scontent").toString(),Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
