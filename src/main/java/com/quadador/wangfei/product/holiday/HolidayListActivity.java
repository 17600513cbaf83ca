/*
 * Shows the list of holiday lines. On creation it starts a request to CommonUtil.iterserver with
 * act v_bjtravle, type 2 and id "0", shows a progress dialog, and on a "00" status hands the
 * v_data list to HolidayListAdapter. Tapping a row opens HolidayInfoActivity with that row's "id"
 * value, looked up by position in the same list the adapter shows.
 */
package com.quadador.wangfei.product.holiday;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HolidayListActivity extends Activity {
	private ImageButton leftButton;
	private TextView tv_title;
	private ListView lv_lb;
	private Context context;
	ImageView previewImg;	/* preview image */
	View olderSelectView = null;
	private ProgressDialog pDialog;
	/**
	 * The v_data rows from the last successful response; item clicks index into it by position, so
	 * it must match the adapter's list.
	 */
	private List<Map<String,String>> listmap;
	private HolidayListAdapter touradapter;
	SimpleAdapter adapters;
	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.holiday_lines);
        context=this;
        // The list request starts before initUI binds the views and listeners; its callback sets
        // the adapter on lv_lb.
        getLineById("0");
        initUI();
    } 
	public void initUI(){
		lv_lb =(ListView)findViewById(R.id.holiday_line);
		previewImg= (ImageView)findViewById(R.id.image_preview);
		leftButton = (ImageButton)findViewById(R.id.leftButton);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("节假日专线");
		leftButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
        });
		// position is used to index listmap, which is the same list object the adapter draws, so
		// row and id match.
		lv_lb.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(context, HolidayInfoActivity.class);
				intent.putExtra("id", listmap.get(position).get("id"));
				startActivity(intent);
			}	
		 });
	}
	/**
	 * Requests the holiday lines for id with fixed type 2; the TreeMap keeps the query keys in
	 * ascending order.
	 */
	public void getLineById(String id){
		Map<String,String> maps=new TreeMap<String,String>();
		maps.put("v_act", "v_bjtravle");
		maps.put("v_mid", "10001");
		maps.put("v_type", "2");
		maps.put("v_id", id);
		String str = CommonUtil.getUrl(maps);
		String url=CommonUtil.iterserver+"?"+str;
		pDialog = ProgressDialog.show(HolidayListActivity.this, "请稍后", "数据加载中");
		// Back can close the dialog without stopping the request, and the list still fills when
		// the request answers.
		pDialog.setCancelable(true);
		HttpUtils.getClient().url(url).onExecute( new StringCallBack() {
			
			@Override
			public void onSucceed(String result) {
				pDialog.dismiss();
				Map<String,Object> maps=JSON.parseObject(result,new TypeReference<Map<String,Object>>(){});
				if("00".equals(maps.get("v_status"))){//返回成功
					// Only a "00" status replaces the list and adapter; any other status leaves
					// the previous list and adapter in place.
					listmap=(List<Map<String, String>>) maps.get("v_data");
					touradapter=new HolidayListAdapter(HolidayListActivity.this,listmap);
					lv_lb.setAdapter(touradapter);
				}
			}
			
			@Override
			public void onFailed(Throwable ex) {
				// Failure closes the dialog and shows an error text built from the exception
				// message.
				pDialog.dismiss();
				HttpUtils.showToast(HolidayListActivity.this, HttpUtils.getErrMsgStr(ex.getMessage()));
			}
		});
	}
}
