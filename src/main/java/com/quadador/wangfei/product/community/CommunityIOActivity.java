/*
 * Order screen for one line, which receives the line's data as the "map" extra and shows its
 * prices and a drop-off place. The drop-off (ewhere and gps) starts from the map's u_where and
 * u_gps values. It is changed through CommunityStationActivity, opened with request code 200, and
 * read back in onActivityResult when the result code is 20. The order button needs a logged-in
 * user, a chosen payment method and a non-empty drop-off. On a "00" reply it passes the server's
 * order data to AliPayActivity or PayActivity according to payId.
 */
package com.quadador.wangfei.product.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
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

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CommunityIOActivity extends Activity {
	private static CommunityIOActivity instance = null;
	private ImageButton leftButton = null;
	private TextView tv_title,tv_where,tv_dj,tv_oj,tv_zj,tv_xlbz;
	private RadioGroup rgroup;
	private Button order;
	/**
	 * mapInfo is the line map from the intent; it is also updated with the chosen drop-off and
	 * handed to the station picker. mapxx holds the order data from a successful response.
	 */
	private Map<String, Object> mapInfo,mapxx;
	private String gps = "";
	private String ewhere = "";
	private ProgressDialog dialog;
	/**
	 * 0 means no payment method has been picked; the radio group sets 9 or 1, and the order button
	 * requires a value above 0.
	 */
	private int payId = 0;
	/**
	 * direction, istwo and timestate are not changed in this class; they are sent as v_ctype,
	 * v_fstate and v_tstate.
	 */
	private int direction = 1;
	private int istwo = 0;
	private int timestate = 1;
	private String bid = "";
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_iorder);
		instance = this;

		// The incoming map must provide id, oprice, price, u_gps and u_where here, and name later
		// when payment starts.
		mapInfo = (Map<String, Object>) getIntent().getSerializableExtra("map");
		bid = mapInfo.get("id").toString();
		
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("线路订购");
		
		tv_where = (TextView) findViewById(R.id.tv_where);
		tv_where.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker receives every entry in mapInfo plus the current drop-off under the
				// keys "where" and "gps".
				Intent intent = new Intent(CommunityIOActivity.this, CommunityStationActivity.class);
				mapInfo.put("where", ewhere);
				mapInfo.put("gps", gps);
				intent.putExtra("map", (Serializable) mapInfo);
				startActivityForResult(intent, 200);
			}
		});
		
		tv_dj = (TextView) findViewById(R.id.tv_dj);
		tv_oj = (TextView) findViewById(R.id.tv_oj);
		tv_zj = (TextView) findViewById(R.id.tv_zj);
		// The total shows the unit price, which matches the fixed quantity v_num of "1" sent with
		// the order.
		tv_oj.setText(mapInfo.get("oprice").toString() + "元");
		tv_dj.setText(mapInfo.get("price").toString() + "元");
		tv_zj.setText(mapInfo.get("price").toString() + "元");
		
		tv_xlbz = (TextView) findViewById(R.id.tv_xlbz);
		// Fills the notes text from the cached "communitybz" entry; an empty value keeps the
		// layout's own text.
		SharedPreferences sp = instance.getSharedPreferences("local", MODE_PRIVATE);
        String str_map_local = sp.getString("local_string", "");
        if (!"".equals(str_map_local)) {
			Map<String, Object> maplocal = JSON.parseObject(
					str_map_local, 
					new TypeReference<Map<String, Object>>() {
			});
			String idesc = ((Map<String, Object>) maplocal.get("v_data")).get("communitybz").toString();
			if (!"".equals(idesc)) {
				tv_xlbz.setText(idesc);
			}
		}
        
        gps = mapInfo.get("u_gps").toString();
		ewhere = mapInfo.get("u_where").toString();
		tv_where.setText(ewhere);
		
		order = (Button) findViewById(R.id.bt_order);
		rgroup = (RadioGroup) findViewById(R.id.rg_dd_zffs);
		
		// Checking any other radio id leaves payId at its previous value.
		rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	public void onCheckedChanged(RadioGroup group, int checkedId) {
        		if(checkedId==R.id.wxzf){
        			payId = 9;
        		}else if(checkedId==R.id.zfb){
        			payId = 1;
        		}
        	}
        });
		
		order.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            public void onClick(View v) {
                // The user values are read at click time, so a login finished after this screen
                // opened is picked up without reloading it.
                final String str_uid = (String) BjbusApplication.getUsermap().get("v_uid");
            	final String str_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(str_uid)&&!"".equals(str_tel)){
        			if (payId > 0 && !"".equals(ewhere) && !"".equals(gps)) {
        				// A TreeMap orders the parameters by key before the query string is built.
        				// The price sent here comes from mapInfo, not from any server value.
        				Map<String, String> params = new TreeMap<String, String>();
						params.put("v_act", "v_bjiorder");
						params.put("v_mid", "10001");
						params.put("v_bid", bid);
						params.put("v_uid", str_uid);
						params.put("v_btype", "24");
						params.put("v_otype", "6");
						params.put("v_ctype", direction + "");
						params.put("v_num", "1");
						params.put("v_oin", "");
						params.put("v_ointitle", "");
						params.put("v_oincontent", "");
						params.put("v_ocontent", "");
						params.put("v_oprice", mapInfo.get("price").toString());
						params.put("v_opay", payId + "");
						params.put("v_ewhere", ewhere);
						params.put("v_egps", gps);
						params.put("v_tstate", timestate + "");
						params.put("v_fstate", istwo + "");
						String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
						
						// The dialog may be cancelled by the user, but both callbacks still call
						// dismiss on it when the response arrives.
						dialog = ProgressDialog.show(CommunityIOActivity.this, "请稍后", "数据加载中");
						dialog.setCancelable(true);
						
						HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
				            @Override
				            public void onFailed(Throwable throwable) {
				            	dialog.dismiss();
				                HttpUtils.showToast(CommunityIOActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
				            }

				            @Override
				            public void onSucceed(String s) {
				            	dialog.dismiss();
				            	
				            	Map<String, Object> map = JSON.parseObject(s, new TypeReference<Map<String, Object>>() {
				                });
				            	if ("00".equals(map.get("v_status"))) {
				            		
				            		mapxx = (Map<String, Object>) map.get("v_data");
				            		// Both payment screens get price, oid, osn and paykey from the
				            		// response, type "24" (the same value as v_btype) and busname
				            		// from the line map. Only the payId 1 branch also adds state
				            		// "1".
				            		if (payId == 1) {
					            		Intent intent = new Intent(CommunityIOActivity.this, AliPayActivity.class);
		            					Map<String, String> mapal = new HashMap<String, String>();
		            					mapal.put("price", mapxx.get("price").toString());
							            mapal.put("oid", mapxx.get("oid").toString());
		            					mapal.put("osn", mapxx.get("osn").toString());
		            					mapal.put("paykey", mapxx.get("paykey").toString());
		            					mapal.put("state", "1");
		            					mapal.put("type", "24");
		            					mapal.put("busname", mapInfo.get("name").toString());
		            					intent.putExtra("almap", (Serializable)mapal);
		        						startActivity(intent);
		        						
				            		} else if (payId == 9) {
					            		Intent intent = new Intent(CommunityIOActivity.this, PayActivity.class);
					            		Map<String, String> mapal = new HashMap<String, String>();
			            				mapal.put("price", mapxx.get("price").toString());
							            mapal.put("oid", mapxx.get("oid").toString());
			            				mapal.put("osn", mapxx.get("osn").toString());
			            				mapal.put("type", "24");
			            				mapal.put("busname", mapInfo.get("name").toString());
			            				mapal.put("paykey", mapxx.get("paykey").toString());
			            				intent.putExtra("almap", (Serializable)mapal);
										startActivity(intent);
				            			
				            		}
				            		
								} else {
									ToastUtils.makeText(CommunityIOActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
								}
				            	
				            }
				        });
        				
        			}else {
						// Messages are checked in a fixed order: a missing payment method is
						// reported before a missing drop-off. Only one toast is shown per tap.
						if (payId < 1) {
							ToastUtils.makeText(CommunityIOActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
						} else if ("".equals(ewhere) || "".equals(gps)) {
							ToastUtils.makeText(CommunityIOActivity.this, "请在地图上选择下车地点", Toast.LENGTH_SHORT).show();
						}
					}
                }else{
					// Without login no order is sent; the user has to tap the button again after
					// logging in.
					Intent itent = new Intent(CommunityIOActivity.this, LoginActivity.class);
                    itent.putExtra("type", "finish");
                    startActivity(itent);
				}
            }
        });
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 is handled, and the request code is not checked. The picker must
		// return "station" and "gps" extras, which are written back into mapInfo so that the next
		// picker launch starts from them.
		if (resultCode == 20) {
			Bundle b_station = data.getExtras();
			ewhere = b_station.getString("station");
			gps = b_station.getString("gps");
			mapInfo.put("u_gps", gps);
			mapInfo.put("u_where", ewhere);
			tv_where.setText(ewhere);
		}
	}
}
