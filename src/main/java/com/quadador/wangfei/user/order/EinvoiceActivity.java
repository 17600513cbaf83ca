/*
 * Fills the title and tax number from the user preferences and checks sign-in only when the user
 * submits. It then validates the title and the e-mail, stores the title and tax number for next
 * time, and sends the v_einvoice request with the order id. The submit button stays disabled while
 * the request runs; a "00" status closes the screen, and any other status shows the server's
 * v_scontent.
 */
package com.quadador.wangfei.user.order;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 电子发票: asks for the e-invoice of one order. The order screens hand the order's "id" and
 * the invoiceable amount "price"; the user gives the invoice title, the tax number and the
 * e-mail address the invoice is sent to. Title and tax number are kept like the invoice choice
 * of the booking screens (InvoiceActivity) and filled in next time.
 */
public class EinvoiceActivity extends Activity {

	private TextView tv_title;
	private ImageButton leftButton;
	private TextView tv_price;
	private EditText et_gsmc;
	private EditText et_duty;
	private EditText et_email;
	private Button bt_submit;
	/**
	 * Both are replaced by the intent extras in onCreate and become null when the caller leaves an
	 * extra out.
	 */
	private String id = "";
	private String price = "";
	private String v_uid;
	private String v_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.einvoice);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("电子发票");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		id = getIntent().getStringExtra("id");
		price = getIntent().getStringExtra("price");
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price.setText(price);
		et_gsmc = (EditText) findViewById(R.id.et_gsmc);
		et_duty = (EditText) findViewById(R.id.et_duty);
		et_email = (EditText) findViewById(R.id.et_email);
		SharedPreferences sp = CommonUtil.getSharedPreferences(this);
		et_gsmc.setText(sp.getString("gsmc", ""));
		et_duty.setText(sp.getString("duty", ""));
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Read at submit time rather than in onCreate, so a sign-in made from this screen counts
		// on the next tap.
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if ("".equals(v_uid) || "".equals(v_tel)) {
			Intent intent = new Intent(EinvoiceActivity.this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
			// The submit is dropped; after signing in, the user has to tap again.
			return;
		}
		String gsmc = et_gsmc.getText().toString().trim();
		// The tax number may be empty; only the title and the e-mail are checked.
		String duty = et_duty.getText().toString().trim();
		String email = et_email.getText().toString().trim();
		if ("".equals(gsmc)) {
			ToastUtils.makeText(this, "发票抬头不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NumberUtil.checkEmail(email)) {
			ToastUtils.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		// Saved before the request, so the entries are kept even when the request fails.
		SharedPreferences.Editor e = CommonUtil.getSharedPreferences(this).edit();
		e.putString("gsmc", gsmc);
		e.putString("duty", duty);
		// commit writes synchronously, so the values are stored before the network call starts.
		e.commit();

		// A TreeMap keeps the keys sorted, the order in which getUrl joins and signs them.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_einvoice");
		params.put("v_mid", "10001");
		params.put("v_uid", v_uid);
		params.put("v_tel", v_tel);
		params.put("v_oid", id);
		params.put("v_title", gsmc);
		params.put("v_duty", duty);
		params.put("v_email", email);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		// Disabled so a second tap cannot send the request again while waiting; both callbacks
		// enable it again.
		bt_submit.setEnabled(false);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable t) {
				bt_submit.setEnabled(true);
				HttpUtils.showToast(EinvoiceActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				bt_submit.setEnabled(true);
				Map<String, Object> map = JSON.parseObject(result,
						new TypeReference<Map<String, Object>>() {
						});
				// Only the string "00" counts as success; a numeric 0 in the JSON would not match.
				if ("00".equals(map.get("v_status"))) {
					ToastUtils.makeText(EinvoiceActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// String.valueOf shows the text "null" when the reply has no v_scontent.
					ToastUtils.makeText(EinvoiceActivity.this, String.valueOf(map.get("v_scontent")),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
