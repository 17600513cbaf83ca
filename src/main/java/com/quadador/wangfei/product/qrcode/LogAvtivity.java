/*
 * Lists the rider's past QR rides and lets an unpaid one be paid. onCreate wires the back button
 * and calls query, which fetches the records (v_status "0") and binds them through LogAdapter. The
 * same listMap feeds both the adapter and the row click listener. Tapping a row whose status is
 * "0" calls orderpay, which fetches that order's payment data (v_status "2") and passes it in an
 * almap extra to the WeChat or Alipay payment activity chosen by payid.
 */
package com.quadador.wangfei.product.qrcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.pay.alipay.AliPayActivity;
import com.quadador.wangfei.pay.wxpay.PayActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LogAvtivity extends Activity {

	private ImageButton leftButton;
	private TextView tv_title;
	private ListView listView;
	/**
	 * Set from each successful query; the adapter and the click listener read this same list
	 * instance, so their positions line up.
	 */
	private List<Map<String, String>> listMap;
	private LogAdapter adapter;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qt_log);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("乘车记录");
		leftButton=(ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogAvtivity.this.finish();
			}
		});
		listView=(ListView) findViewById(R.id.listView);
		
		// Records load only here, once per creation; nothing in this class queries again when the
		// screen is shown again.
		query();
	}
	
	/**
	 * On "00" the v_data list replaces listMap and a new adapter is set; other statuses show
	 * v_scontent and leave the list as it is. An empty user id or phone opens LoginActivity with
	 * type "finish" and sends no request.
	 */
	public void query(){
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		
		if(!"".equals(v_uid)&&!"".equals(v_tel)){
			Map<String, String> map = new TreeMap<>();
			map.put("v_act", "v_qrcodedate");
			map.put("v_mid", "10001");
			map.put("v_uid", v_uid);
			map.put("v_tel", v_tel);
			map.put("v_status", "0");
			String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

				@Override
				public void onFailed(Throwable tr) {
					HttpUtils.showToast(LogAvtivity.this,HttpUtils.getErrMsgStr(tr.getMessage()));
				}

				@Override
				public void onSucceed(String result) {
					//根据返回标识码返回信息
					Map<String, Object> data= JSON.parseObject(result, new TypeReference<Map<String, Object>>(){});
					if("00".equals(data.get("v_status"))){
						listMap=(List<Map<String, String>>) data.get("v_data");
						adapter=new LogAdapter(listMap,LogAvtivity.this);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Only rows with status "0", which the adapter labels unpaid,
								// start a payment; tapping a paid row does nothing.
								if("0".equals(listMap.get(position).get("status"))){
									orderpay(listMap.get(position).get("oid"));
								}
							}
						});
					}else{
						ToastUtils.makeText(LogAvtivity.this, data.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			Intent intent=new Intent(this,LoginActivity.class);
			intent.putExtra("type","finish");
			startActivity(intent);
		}
	}
	
	/**
	 * Requests the order's payment details by oid, then copies oprice, oid and osn into almap
	 * along with a fixed busname and type "30". payid then picks the payment screen.
	 */
	public void orderpay(String oid){
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if(!"".equals(v_uid)&&!"".equals(v_tel)){
    		Map<String, String> map = new TreeMap<>();
    		map.put("v_act", "v_qrcodedate");
    		map.put("v_mid", "10001");
    		map.put("v_uid", v_uid);
    		map.put("v_tel", v_tel);
    		map.put("v_oid", oid);
    		map.put("v_status", "2");
    		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
    		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

    			@Override
    			public void onFailed(Throwable tr) {
    				HttpUtils.showToast(LogAvtivity.this,HttpUtils.getErrMsgStr(tr.getMessage()));
    			}

    			@Override
    			public void onSucceed(String result) {
    				//根据返回标识码返回信息
    				Map<String, Object> data= JSON.parseObject(result, new TypeReference<Map<String, Object>>(){});
    				if("00".equals(data.get("v_status"))){
    					Map<String, Object> map=(Map<String, Object>) data.get("v_data");
    					HashMap<String, String> almap=new HashMap<>();
    					almap.put("price", map.get("oprice").toString());
            			almap.put("oid", map.get("oid").toString());
            			almap.put("osn", map.get("osn").toString());
            			almap.put("busname", "公交出行");
            			almap.put("type", "30");
    					// payid "9" goes to the WeChat PayActivity with state "9". A wxulr that is
    					// absent or holds the text "null" is stored as an empty string.
    					if("9".equals(map.get("payid"))){
                			if(map.get("wxulr")==null||"null".equals(map.get("wxulr").toString())){
                				almap.put("wxulr", "");
                				almap.put("paykey", map.get("paykey").toString());
                			}else{
                				almap.put("wxulr", map.get("wxulr").toString());
                				almap.put("paykey", map.get("paykey").toString());
                			}
                			almap.put("state", "9");
                			//手机端微信支付
                			Intent in=new Intent(LogAvtivity.this,PayActivity.class);
            				in.putExtra("almap", almap);
            				LogAvtivity.this.startActivity(in);
            			}else if("1".equals(map.get("payid"))){
            				almap.put("paykey", map.get("paykey").toString());
            			    //支付宝
            				Intent in=new Intent(LogAvtivity.this,AliPayActivity.class);
            				almap.put("state", "1");
            				in.putExtra("almap", almap);
            				LogAvtivity.this.startActivity(in);
            			}else{
            				ToastUtils.makeText(LogAvtivity.this, "app不支持该种支付方式", Toast.LENGTH_LONG).show();
            			}
    					
    				}else{
    					ToastUtils.makeText(LogAvtivity.this, data.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
    				}
    				
    			}
    		});
		}else{
			Intent intent=new Intent(this,LoginActivity.class);
			intent.putExtra("type","finish");
			startActivity(intent);
		}
	}
	
	/**
	 * Binds each record map to a recycled row view, prefixing the station, fare and discount
	 * fields with their labels.
	 */
	class LogAdapter extends BaseAdapter{
		private List<Map<String, String>> listmap;
		private Context context;
		@Override
		public int getCount() {
			return listmap.size();
		}
		
		public LogAdapter(List<Map<String, String>> listmap, Context context) {
			super();
			this.context = context;
			this.listmap = listmap;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the record; the click handler reads rows from listMap
			// directly.
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh=null;
			// A new row is inflated only when there is no view to recycle. The ViewHolder stored
			// in the tag avoids repeating findViewById when a row is reused. Inflating with a null
			// parent is what the lint suppression covers.
			if(view==null){
				view=LayoutInflater.from(context).inflate(R.layout.qt_log_item, null);
				vh=new ViewHolder();
				vh.tv_line=(TextView) view.findViewById(R.id.tv_line);
				vh.tv_sstation=(TextView) view.findViewById(R.id.tv_sstation);
				vh.tv_estation=(TextView) view.findViewById(R.id.tv_estation);
				vh.tv_money=(TextView) view.findViewById(R.id.tv_money);
				vh.tv_pay=(TextView) view.findViewById(R.id.tv_pay);
				vh.tv_rate=(TextView) view.findViewById(R.id.tv_rate);
				view.setTag(vh);
			}else{
				vh=(ViewHolder) view.getTag();
			}
			vh.tv_line.setText(listmap.get(position).get("linename"));
			vh.tv_sstation.setText("上车站点："+listmap.get(position).get("sstation"));
			vh.tv_estation.setText("下车站点："+listmap.get(position).get("estation"));
			vh.tv_money.setText("乘车费用："+listmap.get(position).get("price")+"元");
			vh.tv_rate.setText("乘车折扣："+listmap.get(position).get("rate")+"折");
			// A status of "0" reads as unpaid; any other value, including a missing one, reads as
			// paid.
			if("0".equals(listmap.get(position).get("status"))){
				vh.tv_pay.setText("未支付");
			}else{
				vh.tv_pay.setText("已支付");
			}
			return view;
		}
		private class ViewHolder{
			TextView tv_line;
			TextView tv_sstation;
			TextView tv_estation;
			TextView tv_money;
			TextView tv_pay;
			TextView tv_rate;
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they change whenever the list is replaced.
			return position;
		}
		
	}

}
