/*
 * Lists nearby buses for the current location. query() sends the location string from
 * CommonUtil.getLocation to the server, and a successful reply's v_data rows fill the list through
 * NearbyAdapter. Tapping a row passes that row as the "map" extra to NearMapActivity, which reads
 * its name and uuid.
 */
package com.quadador.wangfei.discuss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 附近公交列表，点击条目进入地图查看线路
 */
public class NearbyActivity extends Activity {

	
	private ImageButton leftButton;
	private ListView lv_bus;
	/**
	 * Rows from the latest successful reply; the item click listener indexes into it by position.
	 */
	private List<Map<String,Object>> listmap;
	private NearbyAdapter nearbyAdatper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearby_list);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		query();
		lv_bus =(ListView) findViewById(R.id.lv_bus);
		
		
	}
	
	public void query() {
		
		Map<String, String> transmap = new TreeMap<String, String>();

		transmap.put("v_act", "v_nearbus");
		transmap.put("v_mid", "10001");
		transmap.put("v_type", "0");
		
		String location = CommonUtil.getLocation(this);
		
		// v_point carries the location string from CommonUtil.getLocation.
		transmap.put("v_point", location);
		
		
		String result = CommonUtil.getUrl(transmap);
		
		String url = CommonUtil.iterserver+"?"+result;
		
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

			@Override
			public void onSucceed(String body) {

				Map<String, Object> bodymap = JSON.parseObject(body, new TypeReference<Map<String, Object>>() {
				});
				Object v_status = bodymap.get("v_status");
				
				
				if ("00".equals(v_status)) {
					
					
					// On status "00" the data is a list of row maps, one per list item.
					listmap = (List<Map<String,Object>>) bodymap.get("v_data");
					
					
					
					nearbyAdatper = new NearbyAdapter(NearbyActivity.this, listmap);
					lv_bus.setAdapter(nearbyAdatper);
					
					// The listener is attached only after a successful reply, so items are
					// clickable only once data has arrived.
					lv_bus.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							
							Intent intent = new Intent(NearbyActivity.this, NearMapActivity.class);
							
							// The row is cast to Serializable for the extra; NearMapActivity reads
							// it back with getSerializableExtra under the same "map" key.
							intent.putExtra("map", (Serializable) listmap.get(position));
							
							startActivity(intent);
							
						}
					});
					
					
										
				}else{
					// Any status other than "00" shows the server's v_scontent text as a toast and
					// leaves the list empty.
					ToastUtils.makeText(NearbyActivity.this, bodymap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(Throwable throwable) {
				// Network errors are turned into a readable message by HttpUtils.getErrMsgStr and
				// shown as a toast.
				HttpUtils.showToast(NearbyActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
		});
	}


}
