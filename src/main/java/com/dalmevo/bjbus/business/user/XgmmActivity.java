/*
 * Changes the signed-in user's password. A click on bt_booking2 checks the three text fields in a
 * fixed order and stops at the first failure, showing a toast. Only when every check passes does
 * it show the progress dialog and send one signed GET request carrying qrmm as v_pass and ymm as
 * v_data. The asynchronous handler dismisses the dialog on both failure and success. It then reads
 * v_status from the JSON reply and, on "00", opens LoginActivity.
 */
package com.dalmevo.bjbus.business.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.entrance.LoginActivity;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;

public class XgmmActivity extends BaseThemeActivity {
	private EditText ymm;
	private EditText xmm;
	private EditText qrmm;
	private Button bt_booking2;
	private ProgressDialog Pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xgmm);
		ymm = (EditText) findViewById(R.id.ymm);
		xmm = (EditText) findViewById(R.id.xmm);
		qrmm = (EditText) findViewById(R.id.qrmm);
		bt_booking2 = (Button) findViewById(R.id.bt_booking2);

		bt_booking2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// These empty checks compare the raw text with "", so a field holding only spaces
				// passes here. The comparisons further down trim the text.
				if ("".equals(ymm.getText().toString()) || ymm.getText() == null) {
					Toast.makeText(context, "原密码不能为空", Toast.LENGTH_LONG).show();
				} else if ("".equals(xmm.getText().toString()) || xmm.getText() == null) {
					Toast.makeText(context, "新密码不能为空", Toast.LENGTH_LONG).show();
				} else if ("".equals(qrmm.getText().toString()) || qrmm.getText() == null) {
					Toast.makeText(context, "确认密码不能为空", Toast.LENGTH_LONG).show();
				} else {
					// Trimmed text is compared here, so values that differ only by surrounding
					// spaces count as equal. The request still sends the untrimmed text.
					if (!(xmm.getText().toString().trim().equals(qrmm.getText().toString().trim()))) {
						Toast.makeText(context, "新密码和确认密码不一致", Toast.LENGTH_LONG).show();
					} else if (xmm.getText().toString().trim().equals(ymm.getText().toString().trim())) {
						Toast.makeText(context, "新密码和原密码不能一致", Toast.LENGTH_LONG).show();
					} else if ("".equals(xmm.getText().toString()) || xmm.getText() == null) {
						Toast.makeText(context, "新密码不能为空", Toast.LENGTH_LONG).show();
					} else if (xmm.getText().toString().trim().length() < 6) {
						Toast.makeText(context, "密码长度不能小于6位", Toast.LENGTH_LONG).show();
					} else {
						// Because the dialog is cancelable, the user can dismiss it while the
						// request is still running. Both handler branches still call dismiss
						// afterwards.
						Pdialog = ProgressDialog.show(context, "请稍等", "数据提交中");
						Pdialog.setCancelable(true);

						// v_uname falls back to "" when it was never stored. Only the two
						// passwords go through Uri.encode in the URL, while the signed string is
						// built from their raw values.
						String v_uname = Utils.getSharedPreferences(XgmmActivity.this).getString("v_uname", "");
						// request is signed with an MD5 over the parameters and the shared key
						String urlString = "http://api.transit.example/MInterface/BCpasw.php?v_mid=10001&v_uname="
								+ v_uname + "&v_type=3" + "&v_pass=" + Uri.encode(qrmm.getText().toString()) + "&v_data="
								+ Uri.encode(ymm.getText().toString()) + "&v_signMsg=" + CommonUtil.getMd5Str("v_mid=10001&v_uname="
								+ v_uname + "&v_type=3" + "&v_pass=" + qrmm.getText().toString() + "&v_data="
								+ ymm.getText().toString() + "&v_key=YOUR_SIGN_KEY");

						HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {

							@Override
							public void onFinish() {
							}

							@Override
							public void onFailure(Throwable error) {
								Toast.makeText(context, "连接超时", Toast.LENGTH_LONG).show();

								Pdialog.dismiss();
							}

							@Override
							public void onSuccess(final String content) {
								Pdialog.dismiss();
								// A reply that contains the API's own base address is treated as a
								// rejection and is never parsed as JSON.
								if (content.indexOf("http://api.transit.example") != -1) {
									Toast.makeText(context, "信息包含特殊字符，密码修改失败", Toast.LENGTH_LONG).show();
								} else {
									Map<String, Object> mapTypes = null;
									try {
										// fastjson reports bad input with RuntimeException
										// subclasses. Catching them leaves mapTypes null, so
										// malformed or empty replies fall through to the failure
										// toast.
										mapTypes = JSON.parseObject(content,
												new TypeReference<Map<String, Object>>() {
										});
									} catch (RuntimeException e) {
										mapTypes = null;
									}
									// Success requires v_status to be exactly the string "00". A
									// numeric 0 would not match, because equals compares against a
									// String.
									if (mapTypes != null && "00".equals(mapTypes.get("v_status"))) {
										Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show();
										// finish is not called, so this screen stays on the back
										// stack beneath the login screen.
										Intent intent = new Intent(context, LoginActivity.class);
										intent.putExtra("type", "sy");
										startActivity(intent);
									} else {
										Toast.makeText(context, "修改失败", Toast.LENGTH_LONG).show();
									}
								}
							}
						});
					}
				}

			}
		});
	}

	/**
	 * Title hook from BaseThemeActivity: it returns the text of R.string.xgmm rather than setting
	 * it.
	 */
	@Override
	public String setTitle() {
		return getResources().getString(R.string.xgmm);
	}

	/**
	 * Returns the same theme type, 1, as the other user screens.
	 */
	@Override
	public int setThemeType() {
		return 1;
	}
}
