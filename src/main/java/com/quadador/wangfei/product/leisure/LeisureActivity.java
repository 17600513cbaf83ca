/*
 * Shows a list of items grouped by category, with a popup under the title for choosing the
 * category. onCreate wires the back button, the arrow image and the title to changPopState, then
 * starts the category request in leiclass. When that request succeeds, the first category's items
 * are loaded through leilist into the leisure_line list via LeisureAdapter. changPopState opens or
 * dismisses the popup built by popAwindow, and picking a row there sets the title, reloads the
 * item list for that row's id and closes the popup. Both requests treat a v_status of "00" as
 * success and otherwise show v_scontent as a toast.
 */
package com.quadador.wangfei.product.leisure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LeisureActivity extends Activity {
	
		/**
		 * Assigned only in onCreate, so it refers to the most recently created instance of this
		 * activity.
		 */
		public static LeisureActivity instance = null;
	 	private ImageView imageView;
	 	/**
	 	 * Tracks whether the popup should be shown; changPopState flips it, and the dismiss
	 	 * listener resets it so the next tap opens the popup again after any kind of dismiss.
	 	 */
	 	private boolean isOpenPop = false;
	 	private ImageButton leftButton;
		private PopupWindow window;
	    private ListView list;
	    private ListView leisure_line;
	    private List<Map<String, String>> listmap;
	 	private TextView tv_title; 
	 	private LeisureAdapter leiadapter;
	 	private List<Map<String,String>> leiClassMap;
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.leisure_list);
			         
	        instance=this;
	        leftButton = (ImageButton) findViewById(R.id.leftButton);
	        tv_title = (TextView) findViewById(R.id.tv_title);
	        leftButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});   
	        
	        imageView = (ImageView) findViewById(R.id.imageView);  
	        imageView.setOnClickListener(new View.OnClickListener() {  
	            public void onClick(View v) { 
	                changPopState(v); 
	            } 
	        }); 
	        
	        tv_title.setOnClickListener(new View.OnClickListener() {  
	            
	            public void onClick(View v) { 
	                changPopState(v); 
	            } 
	        }); 
	        
	        // leisure_line is assigned on the next line, and leilist's success callback uses it,
	        // so the response must not be handled before onCreate returns.
	        leiclass(); 
	        leisure_line=(ListView)findViewById(R.id.leisure_line);
	       
	    }
	    
	    
	    /**
		 * 改变标题图片及PopupWindow显示和隐藏
		 * @param v
		 */
		@SuppressWarnings("deprecation")
	    public void changPopState(View v){ 
			 
	        // The first tap turns false into true and opens the popup; the next tap turns it back
	        // to false and dismisses it.
	        isOpenPop = !isOpenPop;
              // 箭头向上和向下切换
	        if(isOpenPop){  
	            imageView.setBackgroundResource(R.drawable.upward_btn); 
	            popAwindow(v); 
	        }else{  
	            imageView.setBackgroundResource(R.drawable.down_btn); 
	            if(window != null){
	                window.dismiss();
	            }  
	        }  
	    }

	    /**
		 * 标题下的树状列表
		 * @param view
		 */
		@SuppressWarnings("deprecation")
		@SuppressLint("InflateParams")
	    private void popAwindow(View view) {
	        // The popup is built on the first open. If the category request had not returned
	        // by then, it is built again on a later open once the categories are there.
	        if (window == null || (list.getAdapter() == null && leiClassMap != null)) { // 添加列表项点击事件  
	            LayoutInflater inflater = (LayoutInflater) LeisureActivity.this
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            View popView = inflater.inflate(R.layout.popwindow, null); 
	            list = (ListView) popView.findViewById(R.id.pop_list);
	            if (leiClassMap != null) {
		               SimpleAdapter simpleadapter = new SimpleAdapter(this, leiClassMap,  
		            		   R.layout.pop_item, new String[]{"name"},
		            		   new int[]{R.id.title});   
		            	list.setAdapter(simpleadapter);
					    list.setItemsCanFocus(false);
					    list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					    list.setOnItemClickListener(new OnItemClickListener() {
					    	  
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								   
								// SimpleAdapter rows are the maps from leiClassMap, so the item is
								// the category map; a missing "id" makes toString throw.
								Map<?,?>map = (Map<?,?>)parent.getItemAtPosition(position);  
								tv_title.setText("" + map.get("name"));
								// isOpenPop is not changed here; it is reset by the dismiss
								// listener when window.dismiss() runs below.
								imageView.setBackgroundResource(R.drawable.down_btn);
								leilist(map.get("id").toString());
							   
								 if(window != null){  
							            window.dismiss(); 
							     }
							}
						});   
		           }
	            
	            // Popup width and height come from dimension resources, truncated to whole pixels.
	            int x = (int) getResources().getDimension(R.dimen.pop_x); 
	            int y = (int) getResources().getDimension(R.dimen.pop_y); 
	            window = new PopupWindow(popView, x, y);   
	            
	        }  
	        // These settings run on every open, including when an existing window is reused; each
	        // call replaces the previous dismiss listener.
	        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
	        window.setFocusable(true);
	        window.setOutsideTouchable(false);
	        window.setOnDismissListener(new OnDismissListener(){  
	            @Override
	            public void onDismiss() {
	                isOpenPop = false;
	                imageView.setBackgroundResource(R.drawable.down_btn); 
	            }
	        }); 
	        window.update();
	        // Centred horizontally at the top, shifted down by pop_layout_y pixels.
	        window.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL,  
	                0, (int) getResources().getDimension(R.dimen.pop_layout_y));  
	    }  
		/**
		 * 请求旅游景点分类接口
		 */
		private void leiclass(){
			// TreeMap keeps the parameters sorted by key before getUrl turns them into the query
			// string.
			Map<String,String> map=new TreeMap<String, String>();
			map.put("v_act", "v_lyclass");
			map.put("v_mid", "10001"); 
			String url=CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
			HttpUtils.getClient()
			.url(url)
			.onExecute(new StringCallBack() {
				
				@Override
				public void onSucceed(String text) {
					
					Map<String, Object> rmap = JSON.parseObject(text,
							new TypeReference<Map<String, Object>>() {
					});
				    // Any other status, including a missing one, goes to the toast branch, which
				    // expects v_scontent to be present.
				    if("00".equals(rmap.get("v_status"))){	    	
				    	// Keeps the categories for popAwindow, which builds the popup adapter from
				    	// them.
				    	leiClassMap=(List<Map<String, String>>) rmap.get("v_data");
				    	if (leiClassMap.isEmpty()) {
				    		return;
				    	}
				    	// Opens the first category right away, so the list is never empty on
				    	// entry. An empty v_data opens nothing, and each entry
				    	// needs both "id" and "name".
				    	leilist((leiClassMap.get(0).get("id")).toString());
				    	tv_title.setText((leiClassMap.get(0).get("name")).toString());
				    	imageView.setBackgroundResource(R.drawable.down_btn);
				    }else {
						ToastUtils.makeText(LeisureActivity.this, rmap.get("v_scontent").toString(),Toast.LENGTH_SHORT).show();		
					}
				}
				
				@Override
				public void onFailed(Throwable t) {
					// Called when the request itself fails; the throwable's message is mapped to
					// display text before it is shown.
					HttpUtils.showToast(LeisureActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
				}
			});
		}
		
		/**
		 * 请求旅游景点列表接口
		 * @param id
		 */
		
		private void leilist(String id){
			Map<String,String> map=new TreeMap<String, String>();
			map.put("v_act", "v_lylist");
			map.put("v_mid", "10001"); 
			// The category id comes either from the first category at startup or from the row
			// picked in the popup.
			map.put("v_id", id);
			String url=CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
			HttpUtils.getClient()
			.url(url)
			.onExecute(new StringCallBack() {
				
				@Override
				public void onSucceed(String text) { 
					Map<String, Object> rmap = JSON.parseObject(text,
							new TypeReference<Map<String, Object>>() {
					});
				    if("00".equals(rmap.get("v_status"))){	    	
				    	listmap=(List<Map<String, String>>) rmap.get("v_data");
				    	// Each successful response builds a new adapter, so the list shows only
				    	// this category's items.
				    	leiadapter=new LeisureAdapter(LeisureActivity.this, listmap);
				    	leisure_line.setAdapter(leiadapter);
				    	leiadapter.notifyDataSetChanged();
				    	
				    }else {
						// Any status other than "00" leaves the current list as it was and only
						// shows the message.
						ToastUtils.makeText(LeisureActivity.this, rmap.get("v_scontent").toString(),Toast.LENGTH_SHORT).show();		
					}
				}
				
				@Override
				public void onFailed(Throwable t) {
					// A failed request also leaves the previous list on screen.
					HttpUtils.showToast(LeisureActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
				}
			});
		}
			
	}
