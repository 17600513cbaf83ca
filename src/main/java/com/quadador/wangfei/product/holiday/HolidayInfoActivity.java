/*
 * Shows one holiday product: it reads the product id from the launching intent, fetches the
 * product's details from CommonUtil.iterserver and fills the header, prices, order button and
 * attribute list from the response's v_data map. The details map, kept in mapxx, also feeds the
 * right-hand popup and the order screen. A follow label is kept in step with the server: onResume
 * asks for the current follow state through checkfollow, and tapping the label sends a toggle
 * through follow(). Both follow paths and changeFollow share followstatus, which holds the v_state
 * value the next toggle request will send.
 */
package com.quadador.wangfei.product.holiday;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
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
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.pop.InfoRightPopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HolidayInfoActivity extends Activity{
	
	private ImageButton leftButton;//头部左按钮
	private Button details;//详情按钮
	private ImageView iv_title;
	private TextView tv_linename;
	private TextView tv_price;
	private TextView tv_oprice;//原价
	private Button bt_order;//下单按钮
	private ListView lv_info;//底部list
	private HolidayInfoAdapter tourinfoadpter;
	private TextView tv_follow;//收藏
	/**
	 * Product id taken from the intent's "id" extra; it is used by the detail request, both follow
	 * requests and the popup.
	 */
	private String id="";//产品id
	private String status="";
	/**
	 * Holds the v_data map of the detail response; the details button, the popup and the order
	 * button all read from it.
	 */
	private Map<String,Object> mapxx;
	private ProgressDialog pDialog;
	/**
	 * The v_state value that follow() will send next; changeFollow flips it between 1 and 2 every
	 * time it runs.
	 */
	private int followstatus=1;
	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.holiday_info);
        // getExtras() must not be null, so the launching intent must always carry the "id" extra.
        id=this.getIntent().getExtras().getString("id");
        leftButton = (ImageButton)findViewById(R.id.leftButton);//头部左按钮
        leftButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        details=(Button)findViewById(R.id.bt_details);
        details.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mapxx==null){
					ToastUtils.makeText(HolidayInfoActivity.this, "请重新加载线路详情", Toast.LENGTH_SHORT).show();
				}else{
					rightmenu();
				}
			}
        	
        });
        iv_title=(ImageView)findViewById(R.id.iv_title);
        tv_linename=(TextView)findViewById(R.id.tv_linename);
        tv_price=(TextView)findViewById(R.id.tv_price);
        tv_oprice=(TextView)findViewById(R.id.tv_oprice);
        bt_order=(Button)findViewById(R.id.bt_order);
        lv_info=(ListView)findViewById(R.id.lv_info);
        tv_follow=(TextView)findViewById(R.id.tv_follow);
        // Starts out as an empty map, so the popup can open before the detail request answers, but
        // it has no details yet.
        mapxx=new HashMap<String,Object>();
        getInfo(id);
        tv_follow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				follow();
			}
        });
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and again on every return to the screen, so the follow label is
		// refreshed after coming back from LoginActivity.
		checkfollow();
	}
	/**
	 * Packs the product id, the fixed type "3", the details map and status into one map for
	 * InfoRightPopWindow, which opens anchored to the details button.
	 */
	public void rightmenu(){
		Map<String,Object> maps=new HashMap<String,Object>();
		maps.put("id", id);
		maps.put("type", "3");
		maps.put("map", mapxx);
		maps.put("status", status);
		InfoRightPopWindow iwp=new InfoRightPopWindow(this,maps);
		iwp.showPopupWindow(details);
	}
	/**
	 * Asks the server whether the product is followed and sets the label through changeFollow; if
	 * the user is not logged in, no request is sent.
	 */
	public void checkfollow(){
		String v_uid=(String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
		// An empty uid or phone means no login; followstatus 2 passes through changeFollow, which
		// leaves it at 1 and shows un_follow_btn.
		if("".equals(v_uid)||"".equals(v_tel)){
			followstatus=2;
			changeFollow();
			return; 
		}
		// A TreeMap keeps the parameter keys in ascending order whenever CommonUtil.getUrl
		// iterates over them to build the query.
		Map<String,String> maps=new TreeMap<String,String>();
		maps.put("v_act", "v_follow");
		maps.put("v_mid", "10001");
		maps.put("v_uid", v_uid);
		maps.put("v_tel", v_tel);
		maps.put("v_type", "3");
		maps.put("v_id", id);
		// This request always sends v_state 3, while follow() sends the current followstatus.
		maps.put("v_state", "3");
		String str = CommonUtil.getUrl(maps);
		String url=CommonUtil.iterserver+"?"+str;
		HttpUtils.getClient().url(url).onExecute( new StringCallBack() {
			
			@Override
			public void onSucceed(String result) {
				Map<String,Object> maps=JSON.parseObject(result,new TypeReference<Map<String,Object>>(){});
				// Trace: "00" sets followstatus 1, so changeFollow shows follow_btn and leaves 2
				// as the state for the next tap; any other status ends with 1 and un_follow_btn.
				if("00".equals(maps.get("v_status"))){//已收藏
					followstatus=1;
				}else{
					followstatus=2;
				}
				changeFollow();
			}
			
			@Override
			public void onFailed(Throwable ex) {
				HttpUtils.showToast(HolidayInfoActivity.this, HttpUtils.getErrMsgStr(ex.getMessage()));
			}
		});
		
	}
	/**
	 * Sends the follow toggle for this product, or opens LoginActivity when there is no logged-in
	 * user.
	 */
	public void follow(){
		String v_uid=(String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
		if("".equals(v_uid)||"".equals(v_tel)){
			Intent intent=new Intent(HolidayInfoActivity.this,LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
			return; 
		}
		Map<String,String> maps=new TreeMap<String,String>();
		maps.put("v_act", "v_follow");
		maps.put("v_mid", "10001");
		maps.put("v_uid", v_uid);
		maps.put("v_tel", v_tel);
		maps.put("v_type", "3");
		maps.put("v_id", id);
		// Sends the state that the last changeFollow left: 2 after follow_btn was shown, 1 after
		// un_follow_btn.
		maps.put("v_state", followstatus+"");
		String str = CommonUtil.getUrl(maps);
		String url=CommonUtil.iterserver+"?"+str;
		HttpUtils.getClient().url(url).onExecute( new StringCallBack() {
			
			@Override
			public void onSucceed(String result) {
				Map<String,Object> maps=JSON.parseObject(result,new TypeReference<Map<String,Object>>(){});
				// Only a "00" answer flips the label and state. Otherwise the server's v_scontent
				// text is shown and followstatus stays as it was.
				if("00".equals(maps.get("v_status"))){
					changeFollow();
				}else{
					ToastUtils.makeText(HolidayInfoActivity.this,maps.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailed(Throwable ex) {
				HttpUtils.showToast(HolidayInfoActivity.this, HttpUtils.getErrMsgStr(ex.getMessage()));
			}
		});
	}
	/**
	 * Trace: with followstatus 1 it shows follow_btn and stores 2; with 2 it stores 1 and shows
	 * un_follow_btn.
	 */
	public void changeFollow(){
		if(followstatus==1){
			tv_follow.setText(R.string.follow_btn);
			followstatus=2;
		}else{
			followstatus=1;
			tv_follow.setText(R.string.un_follow_btn);
		}
		// The label is made visible on the first run of this method, whatever the result.
		tv_follow.setVisibility(View.VISIBLE);
	}
	/**
	 * Loads the product details for id and fills the screen; a progress dialog stays up until the
	 * request answers.
	 */
	public void getInfo(String id){
		Map<String,String> maps=new TreeMap<String,String>();
		maps.put("v_act", "v_bjtrinfo");
		maps.put("v_mid", "10001");
		maps.put("v_id", id);
		String str = CommonUtil.getUrl(maps);
		String url=CommonUtil.iterserver+"?"+str;
		pDialog = ProgressDialog.show(HolidayInfoActivity.this, "请稍后", "数据加载中");
		// The user can dismiss the dialog with back; the request keeps running, and its callback
		// still fills the views.
		pDialog.setCancelable(true);
		HttpUtils.getClient().url(url).onExecute( new StringCallBack() {
			
			@Override
			public void onSucceed(String result) {
				// The dialog is dismissed first on both the success path and the failure path. A
				// status other than "00" only closes the dialog.
				pDialog.dismiss();
				Map<String,Object> maps=JSON.parseObject(result,new TypeReference<Map<String,Object>>(){});
				if("00".equals(maps.get("v_status"))){//返回成功
					// From here mapxx points at the server's detail map, which replaces the empty
					// placeholder from onCreate.
					mapxx=(Map<String, Object>) maps.get("v_data");
					ImageLoader.getInstance().displayImage( mapxx.get("photo").toString(), iv_title, new SimpleImageLoadingListener(){
						
					});
					tv_linename.setText(mapxx.get("name").toString());
					tv_price.setText("￥"+mapxx.get("price"));
					// The original price is struck through at size 10 and shown only when oprice
					// is non-empty. Otherwise tv_oprice keeps its layout visibility.
					String price=mapxx.get("oprice").toString();
					if(price!=null&&!"".equals(price)){
						tv_oprice.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG );
						tv_oprice.setTextSize(10);
						tv_oprice.setText("￥"+price);
						tv_oprice.setVisibility(View.VISIBLE);
					}
					// A non-empty date is what turns the order button red and gives it a click
					// handler. With an empty date the button gets no listener from this code.
					if(!"".equals(mapxx.get("date").toString())){//可以下单
						bt_order.setBackgroundResource(R.drawable.shape_red);
						bt_order.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								Map<String,String> maps2=new HashMap<String,String>();
								maps2.put("date", mapxx.get("date").toString());
								maps2.put("num", mapxx.get("num").toString());
								maps2.put("price", mapxx.get("price").toString());
								maps2.put("fprice", mapxx.get("fprice").toString());
								maps2.put("bid", mapxx.get("id").toString());
								maps2.put("bstate", mapxx.get("bstate").toString());
								maps2.put("type", mapxx.get("type").toString());
								Intent intent=new Intent(HolidayInfoActivity.this,HolidayIOrderActivity.class);
								// The cast to HashMap selects putExtra's Serializable overload.
								// Request code 30 is used to start the order screen for a result.
								intent.putExtra("map", (HashMap)maps2);
								startActivityForResult(intent,30);
							}
						});
					}
					// Each entry of the attr list is copied into a new map holding only its name
					// and info, one map per list row.
					List<Map<String,String>> size=(List<Map<String, String>>) mapxx.get("attr");
					List<Map<String,String>> listview = new ArrayList<Map<String,String>>();
					for(int i=0;i<size.size();i++){
						Map<String,String> maps2=new HashMap<String,String>();
						maps2.put("name", size.get(i).get("name"));
						maps2.put("info",  size.get(i).get("info"));
						listview.add(maps2);
					}
					tourinfoadpter=new HolidayInfoAdapter(HolidayInfoActivity.this,listview);
					lv_info.setAdapter(tourinfoadpter);
				}
			}
			
			@Override
			public void onFailed(Throwable ex) {
				pDialog.dismiss();
				HttpUtils.showToast(HolidayInfoActivity.this, HttpUtils.getErrMsgStr(ex.getMessage()));
			}
		});
	}
}
