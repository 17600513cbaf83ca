/*
 * Shows the signed-in user's profile. onCreate immediately sends a signed GET keyed by v_uid,
 * keeps a progress dialog up until the reply arrives, and fills five text views from the parsed
 * map. The edit button passes the displayed texts, not the raw server values, to YhxxxgActivity.
 * When that screen returns result code 40, onActivityResult overwrites the views with the returned
 * extras, so the profile is not fetched a second time.
 */
package com.dalmevo.bjbus.business.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;

public class YhxxActivity extends BaseThemeActivity {
	private TextView et_username = null;
	private TextView et_email = null;
	private TextView et_phone = null;
	private TextView et_pid = null;
	private TextView et_xb;
	private Button bt_booking2;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yhxx);

		et_username = (TextView) findViewById(R.id.et_username);
		et_email = (TextView) findViewById(R.id.et_email);
		et_phone = (TextView) findViewById(R.id.et_phone);
		et_pid = (TextView) findViewById(R.id.et_pid);
		et_xb = (TextView) findViewById(R.id.et_xb);
		bt_booking2 = (Button) findViewById(R.id.bt_booking2);
		pDialog = ProgressDialog.show(YhxxActivity.this, "请稍等", "正在验证");
		pDialog.setCancelable(true);

		// v_uid defaults to "" when absent. Only v_mid, v_uid and the key go into the signed
		// string.
		String v_uid = Utils.getSharedPreferences(YhxxActivity.this).getString("v_uid", "");
		String urlString = "http://api.transit.example/MInterface/BUinfo.php?v_mid=10001&v_uid=" + v_uid + "&v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=10001&v_uid=" + v_uid + "&v_key=YOUR_SIGN_KEY");

		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(YhxxActivity.this, "onFailure", Toast.LENGTH_LONG).show();
				pDialog.dismiss();
			}

			@Override
			public void onSuccess(final String content) {
				pDialog.dismiss();
				// parseJsonStr yields a string map. Any key missing from it is shown as empty text
				// instead of "null".
				Map<String, String> map_str = HttpUtil.parseJsonStr(content);
				
				// The v_ubirth value is shown in et_username. YhxxxgActivity later splits that
				// same text on "-" as a date.
				if (map_str.get("v_ubirth") == null) {
					et_username.setText("");
				} else {
					// Html.fromHtml turns entities such as &amp; in the server text into plain
					// characters before display.
					et_username.setText(Html.fromHtml(map_str.get("v_ubirth")).toString());
				}
				et_email.setText(map_str.get("v_uemail") == null ? "" : Html.fromHtml(map_str.get("v_uemail")).toString());
				et_phone.setText(map_str.get("v_utel") == null ? "" : Html.fromHtml(map_str.get("v_utel")).toString());
				et_pid.setText(map_str.get("v_upid") == null ? "" : Html.fromHtml(map_str.get("v_upid")).toString());

				// Only "0" maps to 男. Any other value, including a missing key, shows 女.
				if ("0".equals(map_str.get("v_usex"))) {
					et_xb.setText("男");
				} else {
					et_xb.setText("女");
				}

			}
		});
		bt_booking2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sex is passed as the displayed label, not the server code. YhxxxgActivity
				// compares it with "男" to choose which radio button starts checked.
				Intent intent = new Intent(YhxxActivity.this, YhxxxgActivity.class);
				intent.putExtra("v_ubirth", et_username.getText().toString());
				intent.putExtra("v_usex", et_xb.getText().toString());
				intent.putExtra("v_uemail", et_email.getText().toString());
				intent.putExtra("v_utel", et_phone.getText().toString());
				intent.putExtra("v_upid", et_pid.getText().toString());
				// Request code 100 is never checked on return; only the result code selects what
				// happens.
				startActivityForResult(intent, 100);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 40 is the result YhxxxgActivity sets after a successful save. Any other result,
		// including a plain back press, leaves the views unchanged.
		switch (resultCode) {
		case 40:
			Bundle b = data.getExtras();
			// Every extra is read without a null check. YhxxxgActivity always puts all five before
			// setResult(40).
			et_username.setText(b.get("v_ubirth").toString());
			et_email.setText(b.get("v_uemail").toString());
			et_phone.setText(b.get("v_utel").toString());
			et_pid.setText(b.get("v_upid").toString());
			et_xb.setText(b.get("v_usex").toString());
			break;
		}
	}

	@Override
	public String setTitle() {
		return getResources().getString(R.string.yhxx);
	}

	@Override
	public int setThemeType() {
		return 1;
	}
}
