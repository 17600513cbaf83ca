/*
 * Lists the signed-in user's orders, filtered by a category picked from a horizontal tab strip.
 * onCreate reads the stored user id and phone, wires the views and calls showtype, which fetches
 * the categories and builds navslist with a leading "all orders" tab. onResume then calls query
 * with the current type, so the first load uses type "0" and both requests can be in flight
 * together. query installs an OrderListAdapter over the returned rows and a click handler that
 * opens a detail screen chosen by each row's ctype. A tab click updates the title and type and
 * queries again.
 */
package com.quadador.wangfei.user.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ScreenTools;
import com.quadador.wangfei.view.NavigationHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * 我的订单
 *
 */
public class OrderListActivity extends Activity{
	private ListView listview;
	/**
	 * Rows from the last successful query; the item click handler reads them by position, so they
	 * must be the same list the current adapter shows.
	 */
	private List<Map<String, Object>> listmap;
	
	private ImageButton leftButton;
	private TextView title;
	private Dialog dialog;
	/**
	 * Read from the application's user map here and again in onResume, so values saved while the
	 * login screen was open are used on return.
	 */
	private String v_uid,v_tel;
	private Context context;
	private TextView invoice;
	/**
	 * One map per tab with "title" and "type" keys; its index equals the tab position passed to
	 * the click listener.
	 */
	private List<HashMap<String, String>> navslist = new ArrayList<HashMap<String,String>>();
	private NavigationHorizontalScrollView mHorizontalScrollView;
	/**
	 * Category sent as v_type; "0" is the type given to the "all orders" tab and is used until a
	 * tab is clicked.
	 */
	private String type = "0";
	/**
	 * Loading dialog for the category request; the order request uses the separate dialog field.
	 */
	private ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws, so this
		// stays ahead of the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.order_list);
		
		v_uid=(String) BjbusApplication.getUsermap().get("v_uid");
		v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
		// Calling equals on the literal means a null value does not throw and also does not open
		// the login screen; this activity is not finished and keeps running beneath it.
		if ("".equals(v_uid) || "".equals(v_tel)) {
			Intent intent=new Intent(OrderListActivity.this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
		
		title = (TextView) findViewById(R.id.title);
		
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.listview = (ListView) findViewById(R.id.listview);//显示
		invoice = (TextView) findViewById(R.id.invoice);//申请发票
		invoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		showtype();
	}
	@Override
	protected void onResume() {
		super.onResume();
		v_uid=(String) BjbusApplication.getUsermap().get("v_uid");
		v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
		// Runs on first display and again on each return to this screen, so the list reloads with
		// the currently selected category.
		query(type);
	}
	/**
	 * 显示类型
	 */
	public void showtype(){
		// A TreeMap iterates in key order (v_act, v_mid), so getUrl receives the parameters
		// sorted.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_tickettype");
		map.put("v_mid", "10001");
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
		
		pDialog= ProgressDialog.show(OrderListActivity.this,"请稍后","数据加载中");
		// Unlike the order dialog, this one can be dismissed with back without leaving the screen.
		pDialog.setCancelable(true);
		HttpUtils.getClient()
        .url(url)
        .onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable throwable) {
            	pDialog.dismiss();
            	HttpUtils.showToast(OrderListActivity.this,HttpUtils.getErrMsgStr(throwable.getMessage()));
            	// With no categories there is nothing to filter by, so the whole screen is closed.
            	finish();
            }

            @Override
            public void onSucceed(String body) {
            	pDialog.dismiss();
            	Map<String, Object> listmaps = JSON.parseObject(body, new TypeReference<Map<String, Object>>(){});
            	// Any status other than "00" leaves navslist empty and no tab strip adapter is
            	// set.
            	if ("00".equals(listmaps.get("v_status"))) {
            		List<Map<String, String>> list=(List<Map<String, String>>) listmaps.get("v_data");
            		HashMap<String, String> hashMap = new HashMap<String, String>();
            		// A local tab with type "0" is put first, so server categories start at
            		// position 1; with two categories returned navslist has 3 entries and tab 2
            		// selects the second one.
            		hashMap.put("title", "全部订单");
            		hashMap.put("type", "0");
            		navslist.add(hashMap);
            		
            		for (int i = 0; i < list.size(); i++) {
            			HashMap<String, String> hashMap2 = new HashMap<String, String>();
            			// Each category entry must carry both name and type, since toString is
            			// called on each value.
            			hashMap2.put("title", list.get(i).get("name").toString());  	
            			hashMap2.put("type", list.get(i).get("type").toString());  	
    					navslist.add(hashMap2);
					}
            		
            		//初始化标题
    				mHorizontalScrollView = (NavigationHorizontalScrollView)findViewById(R.id.horizontal_scrollview);
    				// The listener is set before the adapter, so tabs are clickable as soon as
    				// they are drawn.
    				mHorizontalScrollView.setOnItemClickListener(new com.quadador.wangfei.view.NavigationHorizontalScrollView.OnItemClickListener() {
    					@Override
    					public void click(int position) {
    						// The clicked tab's title becomes the screen title and its type is
    						// kept in the field so later onResume reloads stay on the same
    						// category.
    						title.setText(navslist.get(position).get("title"));
    						type=navslist.get(position).get("type");
    						query(type);
    					}
    				});
    				mHorizontalScrollView.setAdapter(new NavigationAdapter());
				}
            }
        });
	}
	
	/**
	 * 显示数据
	 */
	public void query(String type){
		// A new dialog is built per query and replaces the field, which both callbacks below
		// dismiss.
		dialog = ScreenTools.createLoadingDialog(this, "数据加载中....");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Because the dialog is not cancelable, back is handled here: it closes the dialog
				// and leaves this screen instead of merely hiding the dialog.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
					finish();
				}
				return false;
			}
		});
		dialog.setCancelable(false);
		dialog.show();
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_dzorder");
		map.put("v_mid", "10001");
		map.put("v_uid", v_uid);
		map.put("v_tel", v_tel);
		map.put("v_type", type);
		final String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
		
		HttpUtils.getClient()
        .url(url)
        .onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable throwable) {
            	dialog.dismiss();
        		HttpUtils.showToast(OrderListActivity.this,HttpUtils.getErrMsgStr(throwable.getMessage()));
        		// On a failed order request the screen is closed after the error toast.
        		finish();
            }

            @Override
            public void onSucceed(String body) {
            	dialog.dismiss();
            	Map<String, Object> map = JSON.parseObject(body, new TypeReference<Map<String, Object>>(){});
            	// For any other status the previous adapter and rows stay in place.
            	if ("00".equals(map.get("v_status"))) {
            		// Each success replaces both the row list and the adapter, so the click
            		// handler and the list always share the same rows.
            		listmap=(List) map.get("v_data");
            		OrderListAdapter ema_info = new OrderListAdapter(OrderListActivity.this, listmap);
            		listview.setAdapter(ema_info);
            		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            			@Override
            			public void onItemClick(AdapterView<?> parent, View view,
            					int position, long id) {
            				// The row is read from the field at click time, which holds the rows
            				// of the latest successful query.
            				Map<String, Object> map = listmap.get(position);
            				String oid=map.get("oid").toString();
            				String ctype=map.get("ctype").toString();
            				// ctype picks the detail screen: 1 to 8 and 10 each map to one
            				// activity, all given the order id as "id"; any other value, such as
            				// "9", does nothing on click.
            				if ("1".equals(ctype)) {
            					Intent intent=new Intent(OrderListActivity.this, SWOinfoActivity.class);
            					intent.putExtra("id", oid);
            					startActivity(intent);
            				}else if ("2".equals(ctype)) {
            					Intent intent=new Intent(OrderListActivity.this, DirectOinfoActivity.class);
            					intent.putExtra("id", oid);
            					startActivity(intent);
            				}else if ("3".equals(ctype)) {
            					Intent intent=new Intent(OrderListActivity.this, HolidayOinfoActivity.class);
            					intent.putExtra("id", oid);
            					startActivity(intent);
            				}else if ("4".equals(ctype)) {
            					Intent intent=new Intent(OrderListActivity.this, LeisureOinfoActivity.class);
            					intent.putExtra("id", oid);
            					startActivity(intent);
            				}else if ("5".equals(ctype)) {
            					Intent intent=new Intent(OrderListActivity.this, TrainOinfoActivity.class);
            					intent.putExtra("id", oid);
            					startActivity(intent);
            				}else if ("6".equals(ctype)) {
            					Intent intent=new Intent(OrderListActivity.this, CommunityOinfoActivity.class);
            					intent.putExtra("id", oid);
            					startActivity(intent);
            				}else if ("7".equals(ctype)) {
            					Intent intent=new Intent(OrderListActivity.this, BtravelOinfoActivity.class);
            					intent.putExtra("id", oid);
            					startActivity(intent);
            				}else if ("8".equals(ctype)) {
            					Intent intent=new Intent(OrderListActivity.this, DynamicOinfoActivity.class);
            					intent.putExtra("id", oid);
            					startActivity(intent);
            				} else if ("10".equals(ctype)) {
            					Intent intent=new Intent(OrderListActivity.this, GardenOinfoActivity.class);
            					intent.putExtra("id", oid);
            					startActivity(intent);
            				}
            			}
            		});
				}
            }
        });
	}
	
	/**
	 * 导航栏适配器
	 */
	class NavigationAdapter extends BaseAdapter {

		/**
		 * Tab strip adapter backed by navslist, so it shows one tab per category plus the leading
		 * "all orders" tab.
		 */
		@Override
		public int getCount() {
			return navslist.size();
		}

		@Override
		public Object getItem(int position) {
			return navslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The navigation_item layout root must be a TextView, because the view is cast to
				// one below.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.navigation_item, null);
			}
			TextView navtext = (TextView) convertView;
			navtext.setText(navslist.get(position).get("title"));
			return navtext;
		}
	}
}
