/*
 * Edits the user's profile. onCreate fills the form from the five extras sent by YhxxActivity, and
 * a click on the date text opens a picker that writes "year-month-day" into it. A click on
 * bt_booking2 checks email, then phone, then ID number before calling submit. submit turns the
 * checked radio button into a sex code, zero-pads the date and sends every field in one signed
 * GET. On status "00" it returns the entered values with result code 40 and finishes, which lets
 * YhxxActivity refresh without fetching again.
 */
package com.dalmevo.bjbus.business.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class YhxxxgActivity extends BaseThemeActivity {
	private TextView et_username = null;
	private EditText et_email = null;
	private EditText et_phone = null;
	private EditText et_pid = null;
	private Button bt_booking2;
	private RadioButton nan;
	private RadioGroup rg_xb;
	private ProgressDialog pDialog;
	Date curDate;
	SimpleDateFormat formatter;
	String str;
	private StringBuffer stringBuilder;
	private Calendar calendar;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yhxxxg);

		et_username = (TextView) findViewById(R.id.et_username);
		et_email = (EditText) findViewById(R.id.et_email);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pid = (EditText) findViewById(R.id.et_pid);
		rg_xb = (RadioGroup) findViewById(R.id.rg_xb);
		bt_booking2 = (Button) findViewById(R.id.bt_booking2);
		// getExtras is used without a null check, so this screen must be started with all five
		// extras, as YhxxActivity does.
		et_username.setText(getIntent().getExtras().getString("v_ubirth"));
		et_email.setText(getIntent().getExtras().getString("v_uemail"));
		et_phone.setText(getIntent().getExtras().getString("v_utel"));
		et_pid.setText(getIntent().getExtras().getString("v_upid"));
		// Any label other than "男", including an empty one, preselects the nv button.
		if ("男".equals(getIntent().getExtras().getString("v_usex"))) {
			rg_xb.check(R.id.nan);
		} else {
			rg_xb.check(R.id.nv);
		}

		bt_booking2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String format = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
				String email = et_email.getText().toString();
				// An empty email never matches the pattern, so email is effectively required while
				// the ID number is not.
				if (email.matches(format)) {
					// Only the length is checked: exactly 11 characters, whatever they are.
					if (et_phone.getText().toString().length() != 11) {
						// A duration of 0x00 equals Toast.LENGTH_SHORT.
						Toast.makeText(context, "手机格式不正确", 0x00).show();
					} else {
						// The ID number is optional. When it is empty the check is skipped;
						// otherwise it must be exactly 18 characters, so 17 characters shows the
						// format toast.
						if (!"".equals(et_pid.getText().toString()) && et_pid.getText() != null) {
							if (et_pid.getText().toString().length() != 18) {
								Toast.makeText(context, "身份证格式不正确", 0x00).show();
							} else {
								submit();
							}
						} else {
							submit();
						}
					}

				} else {
					Toast.makeText(context, "邮箱格式不正确", 0x00).show();
				}

			}
		});
		et_username.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(final View v) {
				formatter = new SimpleDateFormat("yyyy-MM-dd");
				curDate = new Date(System.currentTimeMillis());
				str = formatter.format(curDate);

				// The picker always opens on today's date from now, not on the date currently
				// shown in the field.
				final Calendar now = Calendar.getInstance();
				String[] date = getIntent().getExtras().getString("v_ubirth").split("-");
				Dialog dateDialog = new DatePickerDialog(YhxxxgActivity.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(final DatePicker arg0, final int year, final int month,
							final int dayOfMonth) {

						stringBuilder = new StringBuffer("");
						// DatePicker months are 0-based, hence the +1. Nothing is padded here: 5
						// March 2001 becomes "2001-3-5 " with a trailing space, which submit
						// trims.
						stringBuilder.append(year + "-" + (month + 1) + "-" + dayOfMonth + " ");
						Calendar calendar=Calendar.getInstance();
						et_username.setText(stringBuilder);
					}
				}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

				dateDialog.setTitle("请选择日期");
				dateDialog.show();
			}
		});
	}

	public void submit() {
		String v_usex;
		// The checked button is kept in nan so onSuccess can return its label. The code sent is
		// "0" for 男 and "1" otherwise, mirroring how YhxxActivity displays v_usex.
		nan = (RadioButton) findViewById(rg_xb.getCheckedRadioButtonId());
		if ("男".equals(nan.getText().toString())) {
			v_usex = "0";
		} else {
			v_usex = "1";
		}
		String v_ubirth = "";
		// An empty date field sends v_ubirth as "". Otherwise the text must split into at least
		// three dash-separated parts.
		if (!"".equals(et_username.getText().toString().trim()) && et_username.getText() != null) {
			// pad month and day to two digits
			String[] str = et_username.getText().toString().trim().split("-");
			if (str[1].length() == 1) {
				str[1] = "0" + str[1];
			}
			if (str[2].length() == 1) {
				str[2] = "0" + str[2];
			}
			// For example, "2001-3-5" becomes "2001-03-05".
			v_ubirth = str[0] + "-" + str[1] + "-" + str[2];
		}

		String v_uid = Utils.getSharedPreferences(YhxxxgActivity.this).getString("v_uid", "");
		pDialog = ProgressDialog.show(YhxxxgActivity.this, "请稍等", "正在提交数据");
		pDialog.setCancelable(true);
		// The signed string repeats the query parameters in the same order, with values as typed,
		// and then appends v_key.
		String urlString = "http://api.transit.example/MInterface/BEUinfo.php?v_mid=10001&v_uid=" + v_uid + "&v_ubirth="
				+ v_ubirth + "&v_usex=" + v_usex + "&v_uemail=" + et_email.getText().toString() + "&v_utel="
				+ et_phone.getText().toString() + "&v_upid=" + et_pid.getText().toString() + "&v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=10001&v_uid=" + v_uid + "&v_ubirth=" + v_ubirth + "&v_usex=" + v_usex +"&v_uemail=" + et_email.getText().toString() + "&v_utel="
						+ et_phone.getText().toString() + "&v_upid=" + et_pid.getText().toString()
						+ "&v_key=YOUR_SIGN_KEY");

		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(YhxxxgActivity.this, "链接超时", Toast.LENGTH_LONG).show();
				pDialog.dismiss();
			}

			@Override
			public void onSuccess(final String content) {
				pDialog.dismiss();
				// As on the password screen, a reply containing the API's base address counts as a
				// rejection and is not parsed.
				if (content.indexOf("http://api.transit.example") != -1) {
					Toast.makeText(context, "信息包含特殊字符，修改失败", 0x00).show();
				}else{
				Map<String, String> map_str = HttpUtil.parseJsonStr(content);
				if ("00".equals(map_str.get("v_status"))) {
					Intent data = new Intent();
					// The returned date is the field text as shown. A freshly picked date
					// therefore comes back unpadded, not in the padded form that was sent.
					data.putExtra("v_ubirth", et_username.getText().toString());
					// The sex extra is the button label, which YhxxActivity displays directly.
					data.putExtra("v_usex", nan.getText().toString());
					data.putExtra("v_uemail", et_email.getText().toString());
					data.putExtra("v_utel", et_phone.getText().toString());
					data.putExtra("v_upid", et_pid.getText().toString());
					// Result code 40 matches the case in YhxxActivity.onActivityResult. On any
					// other status the screen stays open.
					setResult(40, data);
					finish();
				} else {
					Toast.makeText(context, "修改失败", 0x00).show();
				}
				}

			}
		});
	}

	/**
	 * Uses the same title resource, R.string.yhxx, as YhxxActivity.
	 */
	@Override
	public String setTitle() {
		return getResources().getString(R.string.yhxx);
	}

	@Override
	public int setThemeType() {
		return 1;
	}
}
