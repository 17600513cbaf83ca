/*
 * Shows a list of discounted line promotions fetched from the server and opens a detail screen for
 * the tapped one. onCreate sets up the title bar and back button, hides the empty-list label and
 * calls query. query sends the request, turns each returned entry into a display row keyed id,
 * sstation, estation, info and desc, and hands the rows to SWLineAdapter. The listmap field is
 * shared between the response handler and the item click handler, so the click always reads the
 * same rows the adapter shows.
 */
package com.quadador.wangfei.product.business;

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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DiscountLActivity extends Activity {
	private TextView tv_title;
	 private TextView tv_empty;
	private ImageButton leftButton;
	private ListView listview;
	private List<Map<String, String>> listmap;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discount_list);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
	
		leftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});
		tv_title.setText("活动优惠");
	
		tv_empty=(TextView)findViewById(R.id.tv_empty);
		listview = (ListView) findViewById(R.id.lv_line);
		// The empty label stays hidden until a successful response turns out to hold zero rows.
		tv_empty.setVisibility(View.GONE);
		query();

	}

	/**
	 * 查询
	 * 
	 */
	public void query() {
 
		// TreeMap keeps the parameters sorted by key (v_act, v_mid, v_type) before
		// CommonUtil.getUrl turns them into the query string appended to CommonUtil.iterserver.
		Map<String, String> param = new TreeMap<String, String>();	 
		param.put("v_act", "v_linepromotion");
		param.put("v_mid", "10001");
		param.put("v_type", "1");
	 
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(param);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			public void onFailed(Throwable throwable) {
				HttpUtils.showToast(DiscountLActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
			}

			public void onSucceed(String result) {
				Map<String, Object> resmap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {});
				// Rows are built only when v_status equals "00"; any other status shows the
				// server's v_scontent text as a toast and leaves the list untouched.
				if("00".equals(resmap.get("v_status"))){
					listmap = (List<Map<String, String>>) resmap.get("v_data");  
					List<Map<String, String>> list =new ArrayList<Map<String,String>>();
					// Each raw entry is reduced to the display keys; for example bsn "A1" and
					// price "5" become info "(A1)" and desc "￥5", while bsloop and beloop become
					// sstation and estation.
					for (int i = 0; i < listmap.size(); i++) {
						Map<String, String> m = new HashMap<String, String>();
						Map<String, String> bus = listmap.get(i);
						m.put("id",bus.get("id").toString());
						m.put("sstation", bus.get("bsloop").toString());	
						m.put("estation", bus.get("beloop").toString());	
						m.put("info","("+bus.get("bsn")+")");
						m.put("desc", "￥"+bus.get("price"));		
						list.add(m);
					}
					// Replacing listmap with the converted rows means position n in the click
					// handler maps to row n's id, which is passed to SWInfoActivity.
					listmap=list; 
					SWLineAdapter lineAdapter = new SWLineAdapter(listmap,DiscountLActivity.this);
					listview.setAdapter(lineAdapter);
					listview.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
							Intent intent =new Intent(DiscountLActivity.this, SWInfoActivity.class);	
							intent.putExtra("id",listmap.get(position).get("id").toString());				
							startActivity(intent);	
						}
					});
					// The empty label is only ever made visible here; nothing in this class hides
					// it again.
					if(listmap.size()==0){
						tv_empty.setVisibility(View.VISIBLE);
					}
				}else{
					ToastUtils.makeText(DiscountLActivity.this, resmap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	 
	}

}
