/*
 * Shows a list of lines fetched from the server, with an optional banner image taken from locally
 * cached settings. onCreate builds the views, loads the banner and opens LoginActivity when the
 * cached uid or phone is empty. onResume reads both values again and calls line() on every resume,
 * including the first, so the list reloads whenever the screen comes back to the foreground.
 * line() shows a loading dialog and sends a request whose parameters are sorted by key. On success
 * it turns each server record into the row keys SWLineAdapter uses, then routes item clicks to
 * EnrollLineActivity or SWInfoActivity depending on lineString.
 */
package com.quadador.wangfei.product.collective;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.product.business.SWInfoActivity;
import com.quadador.wangfei.product.business.SWLineAdapter;
import com.quadador.wangfei.product.business.enroll.EnrollLineActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.MobclickAgent;
import com.quadador.wangfei.utils.ScreenTools;
import com.quadador.wangfei.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CollectActivity extends Activity {
	/**
	 * Set in onCreate and used there to reach the "local" shared preferences.
	 */
	private static CollectActivity instance = null;
	private ImageButton leftButton = null;
	private TextView tv_title = null;
	private ImageView iv_banner = null;
	private ListView lineView = null;
	/**
	 * Holds the raw server records at first, then the converted rows given to the adapter, so the
	 * click handler can look up a row's id by its list position.
	 */
	private List<Map<String, String>> linemap;
	/**
	 * The type passed to line(): "1" swaps the per-line label for a fixed placeholder and "2"
	 * sends clicks to the enrollment screen. onResume passes whatever value this field currently
	 * holds.
	 */
	private String lineString = "0";
	private String v_uid = "";
	private String v_tel = "";
	private Dialog dialog = null;
	private int index = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.collect_list);
		
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("集体出行");
		
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
        // The cached JSON under "local_string" is expected to carry a "v_data" object with a
        // "group_banner" entry. An empty cache string skips the banner entirely, and an empty URL
        // leaves the layout's own image in place.
        SharedPreferences sp = instance.getSharedPreferences("local", MODE_PRIVATE);
        String str_map_local = sp.getString("local_string", "");
        if (!"".equals(str_map_local)) {
			Map<String, Object> maplocal = JSON.parseObject(
					str_map_local, 
					new TypeReference<Map<String, Object>>() {
			});
			String bannerUrl = ((Map<String, Object>) maplocal.get("v_data")).get("group_banner").toString();
			if (!"".equals(bannerUrl)) {
				ImageLoader.getInstance().displayImage(bannerUrl,
						iv_banner, new SimpleImageLoadingListener(){});
			}
		}
        
		lineView = (ListView) findViewById(R.id.lv_line);
		
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// Login opens with type "finish"; this screen keeps running, and onResume reads the
		// values again before sending the request.
		if("".equals(v_uid)||"".equals(v_tel)){
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "finish");
			startActivity(i);
		}
	}
	
	private void line(String type) {
		// The final local copy is captured by the callbacks, so each response dismisses the dialog
		// of its own request even after a later call has replaced the field.
		final Dialog loadingDialog = dialog = ScreenTools.createLoadingDialog(this, "数据加载中....");
		// setCancelable(false) below stops back from closing the dialog by default. This listener
		// closes both the dialog and the screen on back instead, so the user is never stuck behind
		// a pending request.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK){
	                 dialog.dismiss();
	                 finish();
	            }
	            return false;
			}
		});
		dialog.setCancelable(false);
		dialog.show();
		
		lineString = type;
		// A TreeMap keeps the parameters ordered by key, so the query string is assembled in a
		// fixed alphabetical order.
		Map<String, String> params = new TreeMap<String, String>();
        params.put("v_act", "v_swslist");
        params.put("v_mid", "10001");
        params.put("v_uid", v_uid);
        params.put("v_tel", v_tel);
        params.put("v_ldata", "|team:1");
        String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
        // encode the "|" separator used in v_ldata
        url = url.replace("|", "%7c");
        
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

            @Override
            public void onFailed(Throwable throwable) {
                loadingDialog.dismiss();
                HttpUtils.showToast(CollectActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
            }

            @Override
            public void onSucceed(String s) {
            	loadingDialog.dismiss();
            	
            	Map<String, Object> map = JSON.parseObject(s, new TypeReference<Map<String, Object>>() {
                });
            	// Only status "00" fills the list; any other status shows the server's v_scontent
            	// text followed by ">>>".
            	if ("00".equals(map.get("v_status"))) {
					linemap = (List<Map<String, String>>) map.get("v_data");
					List<Map<String, String>> data = new ArrayList<Map<String, String>>();
					// Each record is renamed for the adapter: bid→id, bsloop→sstation,
					// beloop→estation, bprice→desc with a ￥ prefix, and bsn→info in parentheses.
					// For example, bsn "A12" with bprice "15" gives info "(A12)" and desc "￥15";
					// with lineString "1", info is the placeholder regardless of bsn.
					for (int i = 0; i < linemap.size(); i++) {
						Map<String, String> item = new HashMap<String, String>();
						Map<String, String> lmap = linemap.get(i);
						item.put("id", lmap.get("bid"));
						item.put("sstation", lmap.get("bsloop"));
						item.put("estation", lmap.get("beloop"));
						if ("1".equals(lineString)) {
							item.put("info", "(即将开通)");
						} else {
							item.put("info", "(" + lmap.get("bsn") + ")");
						}
						item.put("desc", "￥" + lmap.get("bprice"));
						data.add(item);
					}
					// Replacing linemap with the converted rows keeps the click position i
					// pointing at the same row the adapter shows.
					linemap = data;
					SWLineAdapter adapter = new SWLineAdapter(linemap, CollectActivity.this);
					lineView.setAdapter(adapter);
					
					lineView.setOnItemClickListener(new OnItemClickListener() {
			            @Override
			            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			                // lineString is read when the row is tapped, not when the list was
			                // loaded.
			                if (lineString.equals("2")) {
							    Intent itent = new Intent(CollectActivity.this, EnrollLineActivity.class);
			                    itent.putExtra("id", linemap.get(i).get("id"));
			                    CollectActivity.this.startActivity(itent);
			                } else {
			                    Intent itent = new Intent(CollectActivity.this, SWInfoActivity.class);
			                    itent.putExtra("id", linemap.get(i).get("id"));
			                    CollectActivity.this.startActivity(itent);
			                }
			            }
			        });
					// Runs after setAdapter so that the rows being measured are the newly loaded
					// ones.
					ScreenTools.setListViewHeightBasedOnChildren(lineView);
					
				} else {
					ToastUtils.makeText(CollectActivity.this, map.get("v_scontent").toString() + ">>>", Toast.LENGTH_SHORT).show();
				}
            }
        });	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Ends the analytics page under one of two names, paired with the matching onPageStart
        // call in onResume.
        if ("1".equals(index)) {
            MobclickAgent.onPageEnd("ykxl");
        } else {
        	MobclickAgent.onPageEnd("xxzm");
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		line(lineString);
		if ("1".equals(index)) {
			MobclickAgent.onPageStart("ykxl");
		} else {
			MobclickAgent.onPageStart("xxzm");
		}
	}
}
