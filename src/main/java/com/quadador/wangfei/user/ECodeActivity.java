/*
 * Lets the signed-in user edit the passenger details of a booking. onCreate calls query(), which
 * loads the current name, phone, station list and card number (v_swhinfo) into the form. The
 * confirm button validates the fields and sends the changed values (v_swhedit). mapInfo is filled
 * only by query's success callback and holds the loaded values that confirm compares against, so
 * submitting depends on the load having succeeded. Both requests share the dialog field for a
 * loading dialog that the back key cannot cancel; pressing back dismisses the dialog and closes
 * the screen.
 */
package com.quadador.wangfei.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.order.SWOinfoActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;
import com.quadador.wangfei.utils.ScreenTools;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

public class ECodeActivity extends Activity {

	private TextView tv_title;

	private ImageButton leftButton;

	private Button bt_comfirm;

	private TextView et_name, et_tel;

	private Spinner et_station;
	
	private EditText et_htz;

	private String v_uid, v_tel;
	
	private String id = "";
	private String obid = "";
	


	private Dialog dialog;

	private Map<String, Object> mapInfo;

	/**
	 * Set in onCreate. It serves as the context for the login intent and for the submit loading
	 * dialog.
	 */
	public static ECodeActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.swbc_edithtz);

		instance = this;

		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");

		// If the stored user id or phone is an empty string, the login screen is started with type
		// "finish". Setup still continues here, and query() still runs.
		if ("".equals(v_uid) || "".equals(v_tel)) {
			Intent intent = new Intent(instance, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("乘车信息修改");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// These two extras are sent as v_oid and v_obid in both the load and the edit request.
		id = getIntent().getExtras().getString("id");
		obid = getIntent().getExtras().getString("obid");

		et_name = (TextView) findViewById(R.id.et_name);
		et_tel = (TextView) findViewById(R.id.et_tel);
		et_station = (Spinner) findViewById(R.id.et_station);
		et_htz = (EditText) findViewById(R.id.et_htz);
		query();

		bt_comfirm = (Button) findViewById(R.id.bt_comfirm);
		bt_comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String htz = et_htz.getText().toString();
				// The spinner only gets items once query() has succeeded and set its adapter.
				String station = et_station.getSelectedItem().toString();
				String phone = et_tel.getText().toString();
				// All three checks run in turn, so several toasts can appear at once. isCommit
				// only decides whether the request is sent.
				Boolean isCommit = true;
				if (!NumberUtil.checkCellPhone(phone)) {
					ToastUtils.makeText(ECodeActivity.this, "手机号填写错误", Toast.LENGTH_SHORT).show();
					isCommit = false;
				}
				if (!NumberUtil.checkPic(htz)) {
					ToastUtils.makeText(ECodeActivity.this, "市政交通一卡通号填写错误", Toast.LENGTH_SHORT).show();
					isCommit = false;
				}
				// The form is rejected as unchanged only when card, phone and station all equal
				// the loaded values. Changing any one of them, for example just the station, lets
				// it through.
				if (htz.equals(mapInfo.get("obcard").toString()) && phone.equals(mapInfo.get("obtel").toString())
						&& station.equals(mapInfo.get("obs").toString())) {
					ToastUtils.makeText(ECodeActivity.this, "请修改需要维护的乘车信息", Toast.LENGTH_SHORT).show();
					isCommit = false;
				}

				if (isCommit) {
					dialog = ScreenTools.createLoadingDialog(ECodeActivity.instance, "数据提交中....");
					// Back dismisses the dialog and finishes the activity. Returning false reports
					// the key as not consumed.
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								finish();
							}
							return false;
						}
					});
					// Without this, back would cancel the dialog without finishing. The key
					// listener above handles back instead.
					dialog.setCancelable(false);
					dialog.show();
					Map<String, String> paramsmap = new TreeMap<String, String>();
					paramsmap.put("v_act", "v_swhedit");
					paramsmap.put("v_mid", "10001");
					paramsmap.put("v_uid", v_uid);
					paramsmap.put("v_tel", v_tel);
					paramsmap.put("v_oid", id);
					paramsmap.put("v_obid", obid);
					paramsmap.put("v_pic", htz);
					paramsmap.put("v_ptel", phone);
					paramsmap.put("v_parea", station);
					String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramsmap);
					HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
						@Override
						public void onFailed(Throwable e) {
							dialog.dismiss();
							HttpUtils.showToast(ECodeActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
						}

						@Override
						public void onSucceed(String response) {
							dialog.dismiss();
							Map<String, Object> retMap=JSON.parseObject(response, new TypeReference<Map<String,Object>>() {});
							if ("00".equals(retMap.get("v_status"))) {
								ToastUtils.makeText(ECodeActivity.this, retMap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
								// The existing detail screen is closed and reopened with the same
								// id so it shows the edited data, and then this editor closes.
								SWOinfoActivity.instance.finish();
								Intent intent = new Intent(ECodeActivity.this, SWOinfoActivity.class);
								intent.putExtra("id", id);
								ECodeActivity.this.startActivity(intent);
								finish();
							} else {
								ToastUtils.makeText(ECodeActivity.this, retMap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}

	
	
	/**
	 * Loads the booking's current passenger data into the form. Both a failed request and a
	 * non-"00" status close the screen, because there is nothing to edit without mapInfo.
	 */
	public void query() {						
		dialog = ScreenTools.createLoadingDialog(this, "数据加载中....");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
				}
				return false;
			}
		});
		dialog.setCancelable(false);
		dialog.show();
		Map<String, String> paramsmap = new TreeMap<String, String>();
		paramsmap.put("v_act", "v_swhinfo");
		paramsmap.put("v_mid", "10001");
		paramsmap.put("v_uid", v_uid);
		paramsmap.put("v_tel", v_tel);
		paramsmap.put("v_oid", id);
		paramsmap.put("v_obid", obid);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramsmap);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable e) {
				dialog.dismiss();
				HttpUtils.showToast(ECodeActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
				finish();
			}

			@Override
			public void onSucceed(String response) {
				dialog.dismiss();
				Map<String, Object> retMap=JSON.parseObject(response, new TypeReference<Map<String,Object>>() {});
				if ("00".equals(retMap.get("v_status"))) {
					mapInfo = (Map) retMap.get("v_data");
					et_name.setText(mapInfo.get("obname").toString());
					et_tel.setText(mapInfo.get("obtel").toString());
					String sites = mapInfo.get("sites").toString();					
					// sites is one comma-separated string, so "A,B,C" becomes three spinner
					// entries.
					String[] siteitems = sites.split(",");
					                      
					ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(ECodeActivity.this,
							android.R.layout.simple_spinner_item, siteitems);
					_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					et_station.setAdapter(_Adapter);
					// Selects the entry equal to the stored station. With no break, the last
					// matching entry wins if there are duplicates. If no entry matches, the
					// spinner stays on its first entry.
					for(int i=0;i<siteitems.length;i++){
						if(siteitems[i].equals(mapInfo.get("obs").toString())){
							et_station.setSelection(i,true);
						}
					}
					et_htz.setText(mapInfo.get("obcard").toString());
				} else {
					ToastUtils.makeText(ECodeActivity.this, retMap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

}
