/*
 * Lets a logged-in user rate and comment on the item named by the launching intent's "id" extra.
 * onCreate binds the views, calls query() to fill three info lines, and wires the submit button,
 * which copies the star mark and text into the rank and content fields before calling submit().
 * Both query() and submit() read v_uid and v_tel from the application's user map and open the
 * login screen instead of sending a request when either is empty. Each sends a GET to
 * CommonUtil.iterserver through HttpUtils and shares the Pdialog field, which its callbacks
 * dismiss. A network failure in either call closes the activity.
 */
package com.quadador.wangfei.user.comment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.StarRank;

import java.util.Map;
import java.util.TreeMap;

public class ComPostActivity extends Activity{
	private ProgressDialog Pdialog; 
	private StarRank star;
	private EditText comment;
	private Button bt_submit;
	private TextView carinfo,stationinfo,timeinfo;
	/**
	 * id comes from the intent and is sent as v_oid; rank and content stay empty until the click
	 * handler fills them just before submit() reads them.
	 */
	private String id="",rank="",content="";
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_post);
		// The intent must carry extras with "id"; getExtras() returns null when there are none,
		// and this line would then throw.
		id = getIntent().getExtras().getString("id");
		carinfo=(TextView) findViewById(R.id.carinfo);
		stationinfo=(TextView) findViewById(R.id.stationinfo);
		timeinfo=(TextView) findViewById(R.id.timeinfo);
		star = (StarRank) findViewById(R.id.star);
		comment = (EditText) findViewById(R.id.comment);
		bt_submit = (Button) findViewById(R.id.bt_submit);	
		// query() only starts an asynchronous request, so onCreate finishes and the button is
		// wired before any data arrives.
		query();
		bt_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Concatenating with an empty string turns the mark into its text form for the
				// v_rank parameter.
				rank = star.getMark()+"";
				content = comment.getText().toString();
				submit();
			}
		});
	}
	public void submit(){
		String v_uid=(String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
		// Only an empty string counts as logged out here; the login screen is started with type
		// "finish", and no request is sent.
		if("".equals(v_uid)||"".equals(v_tel)){
			Intent loigin = new Intent(this,LoginActivity.class);
			loigin.putExtra("type", "finish");
			startActivity(loigin);
		}else{
		// TreeMap iterates keys in sorted order, so the query string lists parameters by key name;
		// unlike query(), this call also sends v_status, v_rank and v_content.
		Map<String, String> paramaters = new TreeMap<String, String>();
		paramaters.put("v_act", "v_linecomment");
		paramaters.put("v_mid", "10001");
		paramaters.put("v_tel", v_tel);
		paramaters.put("v_uid", v_uid);
		paramaters.put("v_oid", id);
		paramaters.put("v_status", "1");
		paramaters.put("v_rank", rank);
		paramaters.put("v_content", content);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramaters);
		Pdialog = ProgressDialog.show(this, "请稍等", "提交中");
		// Cancelling only closes the dialog; nothing ties it to the request, which still runs and
		// still reaches a callback.
		Pdialog.setCancelable(true);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable t) {
				Pdialog.dismiss();
				HttpUtils.showToast(ComPostActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
				ComPostActivity.this.finish();
			}
			@Override
			public void onSucceed(String result) {
				Pdialog.dismiss();
				Map<String, Object> restmap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {});
				Object status = restmap.get("v_status");
				// A "00" status thanks the user and closes the screen; any other status shows the
				// server's v_scontent text and keeps the screen open, so the user can submit
				// again.
				if("00".equals(status)){
					ToastUtils.makeText(ComPostActivity.this, "感谢你的评价", Toast.LENGTH_SHORT).show();
					ComPostActivity.this.finish();
				}else{
					String msg = restmap.get("v_scontent").toString();
					ToastUtils.makeText(ComPostActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		}
	
	}
	/**
	 * Loads the descriptive text for the item being rated, using the same action and identity
	 * parameters as submit() but without the rating fields.
	 */
	public void query(){
		String v_uid=(String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
		if("".equals(v_uid)||"".equals(v_tel)){
			Intent loigin = new Intent(this,LoginActivity.class);
			loigin.putExtra("type", "finish");
			startActivity(loigin);
		}else{
		Map<String, String> paramaters = new TreeMap<String, String>();
		paramaters.put("v_act", "v_linecomment");
		paramaters.put("v_mid", "10001");
		paramaters.put("v_tel", v_tel);
		paramaters.put("v_uid", v_uid);
		paramaters.put("v_oid", id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(paramaters);
		Pdialog = ProgressDialog.show(this, "请稍等", "数据加载中");
		Pdialog.setCancelable(true);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable t) {
				Pdialog.dismiss();
				HttpUtils.showToast(ComPostActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
				ComPostActivity.this.finish();
			}
			@Override
			public void onSucceed(String result) {
				Pdialog.dismiss();
				Map<String, Object> restmap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {});
				Object status = restmap.get("v_status");
				// On any status other than "00", the three text views keep their layout defaults
				// and no message is shown.
				if("00".equals(status)){
					// v_data must be an object whose xlxx, zdxx and fcsj entries fill carinfo,
					// stationinfo and timeinfo, in that order.
					Map datamap = (Map) restmap.get("v_data");
					carinfo.setText(datamap.get("xlxx").toString());
					stationinfo.setText(datamap.get("zdxx").toString());	
					timeinfo.setText(datamap.get("fcsj").toString());
				}
			}
		});
		}
	
	}
}
