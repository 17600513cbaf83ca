/*
 * Sends free-text feedback from a single input box. The submit handler ignores empty input,
 * replaces each newline with "...", rejects results longer than 250 characters, and otherwise
 * sends a v_feedBack GET request. The reply's v_data.result decides the outcome: "0" and "2" show
 * a message and close the screen, and any other value asks the user to retry. A network failure
 * shows an error but keeps the screen and its text.
 */
package com.quadador.wangfei.user.introduce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class OpinionActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title;
	private EditText et_opinion;
	private Button bt_submit;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introduce_opinion);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("意见反馈");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OpinionActivity.this.finish();
			}
		});
		et_opinion = (EditText) findViewById(R.id.et_opinion);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_opinion.getText().toString();
				// Empty input does nothing at all: no dialog and no message.
				if (content != null && !"".equals(content)) {
					// Each newline grows by two characters, and the limit is checked after this
					// step. For example, 249 characters containing one newline become 251 and are
					// rejected, while 248 become 250 and are accepted.
					String v_content = content.replaceAll("\n", "...");
					// The dialog is shown before the length check, so the too-long branch has to
					// dismiss it straight away.
					pDialog = ProgressDialog.show(OpinionActivity.this, "请稍等", "正在提交中");
					pDialog.setCancelable(true);
					if (v_content.length() > 250) {
						pDialog.dismiss();
						ToastUtils.makeText(OpinionActivity.this, "您超过了字数要求", Toast.LENGTH_LONG).show();
					} else {
						Map<String, String> paramaters = new TreeMap<String, String>();
						paramaters.put("v_act", "v_feedBack");
						paramaters.put("v_mid", "10001");
						paramaters.put("v_content", v_content);
						String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramaters);
						HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
							@Override
							public void onFailed(Throwable t) {
								pDialog.dismiss();
								HttpUtils.showToast(OpinionActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
							}

							@Override
							public void onSucceed(String result) {
								pDialog.dismiss();
								Map<String, Object> paseMap = JSON.parseObject(result,
										new TypeReference<Map<String, Object>>() {
										});
								Map<String, Object> resultMap = (Map) paseMap.get("v_data");
								// String.valueOf turns a missing result into "null", which falls
								// through to the retry message.
								String status = String.valueOf(resultMap.get("result"));
								if ("0".equals(status)) {
									ToastUtils.makeText(OpinionActivity.this, "提交成功！", Toast.LENGTH_LONG).show();
									OpinionActivity.this.finish();
								} else if ("2".equals(status)) {
									ToastUtils.makeText(OpinionActivity.this, "5分钟内只能提交一次。请稍后再提交意见反馈。", Toast.LENGTH_LONG)
											.show();
									OpinionActivity.this.finish();
								} else {
									ToastUtils.makeText(OpinionActivity.this, "提交失败，请重试！", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}

			}
		});
	}
}
