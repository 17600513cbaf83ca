/*
 * Shows a dialog whose image URL comes from cached JSON in the "local" preferences, under
 * v_data.sharedialog. The close icon dismisses it, and touches outside do nothing. Tapping the
 * image calls check, which sends a v_shareurl request carrying the user's id and phone plus sid
 * and actid. A "00" status opens ActActivity with the returned id and the act id, then dismisses;
 * any other status toasts v_scontent.
 */
package com.quadador.wangfei.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.ActActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Map;
import java.util.TreeMap;

public class CustomImageDialog extends Dialog {
	private ImageView imageView;
	private ImageView image;
	private Context context;
	private String sid = "";
	private String actid="";
	public CustomImageDialog(Context context,String sid,String actid) {
		super(context, R.style.dialog_view_theme);
		this.context=context;
		this.sid=sid;
		this.actid=actid;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_enroll);
		
		imageView=(ImageView) findViewById(R.id.image_delete);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		image=(ImageView) findViewById(R.id.image);
		// The cached string must be a JSON object holding a v_data map with a sharedialog entry;
		// an empty string skips image loading entirely.
		SharedPreferences dataSp = context.getSharedPreferences("local", Context.MODE_PRIVATE);
		String local_str = dataSp.getString("local_string", "");
		if (!"".equals(local_str)) {
			Map<String, Object> m = JSON.parseObject(local_str,
					new TypeReference<Map<String, Object>>() {
					});
			Map<String, Object> m2 = (Map) m.get("v_data");
			String url=m2.get("sharedialog").toString();
			if (!"".equals(url)) {
				ImageLoader.getInstance().displayImage(url, image, new SimpleImageLoadingListener() {
					
				});
				
			}
		}
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				check();
				
				
			}
		});
		
		//设置点击边外不隐藏弹框
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 查看按钮
	 */
	public void check() {
		// TreeMap iterates in sorted key order, so CommonUtil.getUrl sees the parameters
		// alphabetically regardless of insertion order.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_shareurl");
		map.put("v_mid", "10001");
		// User id and phone come from the application's user map, so a user must be loaded before
		// the image is tapped.
		map.put("v_uid", BjbusApplication.getUsermap().get("v_uid"));
		map.put("v_tel", BjbusApplication.getUsermap().get("v_tel"));
		map.put("v_status", "2");
		map.put("v_id", actid);
		map.put("v_sid", sid);
		String urls = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
		HttpUtils.getClient().url(urls).onExecute(new StringCallBack() {

			@Override
			public void onFailed(Throwable arg0) {
				HttpUtils.showToast(context,
						HttpUtils.getErrMsgStr(arg0.getMessage()));
			}

			@Override
			public void onSucceed(String arg0) {
				Map<String, Object> m = JSON.parseObject(arg0,
						new TypeReference<Map<String, Object>>() {
						});
				// Only the exact string "00" counts as success; on success v_data must carry an id
				// entry.
				if ("00".equals(m.get("v_status"))) {
					Map<String, String> m2 = (Map) m.get("v_data");
					Intent intent = new Intent();
					intent.setClass(context, ActActivity.class);
					intent.putExtra("id", m2.get("id").toString());
					intent.putExtra("act_id", actid);
					context.startActivity(intent);
					// The activity is started before dismissing, so the dialog's context is still
					// usable for startActivity.
					dismiss();
				} else {
					ToastUtils.makeText(context, m.get("v_scontent").toString(),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
}
