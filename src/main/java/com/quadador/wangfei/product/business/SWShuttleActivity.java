/*
 * Lists shuttle lines under three tabs and lets the user narrow them by area and by time through a
 * two-column popup. onCreate wires the tab buttons and builds the area and time trees from JSON
 * cached in the "local" preferences. Every tab change, filter pick and resume goes through line(),
 * which builds the query from the shared fields lineString, area and time, fetches the list and
 * rebinds the ListView. index records which filter the open popup edits, and dataMap holds the
 * tree it shows. Tapping a row opens EnrollLineActivity on tab "2" and SWInfoActivity on the
 * others.
 */
package com.quadador.wangfei.product.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.product.business.enroll.EnrollLineActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.MobclickAgent;
import com.quadador.wangfei.utils.ScreenTools;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.CustomDialog;
import com.quadador.wangfei.view.listview.FirstListViewAdapter;
import com.quadador.wangfei.view.listview.SecondListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class SWShuttleActivity extends Activity {

	/**
	 * Current tab code, "0", "1" or "2"; line() sends it as btype, and the row click handler reads
	 * it to choose the detail screen.
	 */
	private String lineString="0";
	private ListView lineView,leftLV,rightLV;
	/**
	 * After a successful load this holds the remapped rows with keys id, sstation, estation, info
	 * and desc, not the raw server rows.
	 */
	private List<Map<String,String>> linemap;
	private Button bt_new,bt_open,bt_enroll;
	private ImageButton leftButton;
	private Dialog dialog;
	private TextView tv_place,tv_time;
	/**
	 * areaMap and timeMap are trees of branches {name, list of {name}} plus a final "全部" branch
	 * with no list; they stay null when there is no usable cached JSON.
	 */
	private List<Map<String, Object>> areaMap,timeMap,dataMap;
	private PopupWindow popupWindow;
	/**
	 * An empty string means no filter: line() then leaves that part out of v_ldata.
	 */
	private String area="",time="";
	/**
	 * 1 while the popup edits the area filter, 2 while it edits the time filter; the popup's click
	 * handlers write area or time based on it.
	 */
	private int index=0;
	private View view;  
	/**
	 * No list request is made here; the first load happens in onResume, which runs right after
	 * onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.business_list);
		
		leftButton = (ImageButton) this.findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		lineView=(ListView) this.findViewById(R.id.lv_line);
		tv_place=(TextView) this.findViewById(R.id.tv_place);
		tv_time=(TextView) this.findViewById(R.id.tv_time);
		
		SharedPreferences sharedPre=this.getSharedPreferences("local", MODE_PRIVATE);
		String jsonString = sharedPre.getString("local_string", "");		
		
		bt_open = (Button) this.findViewById(R.id.bt_open);
		bt_new = (Button) this.findViewById(R.id.bt_new);
		bt_enroll = (Button) this.findViewById(R.id.bt_enroll);
		
		bt_open.setTextColor(getResources().getColor(R.color.white));
	    // Each tab handler sets its code, gives its own button the selected shape with white text
	    // and the other two the unselected shape with black text, then reloads.
	    bt_open.setOnClickListener(new Button.OnClickListener(){
		
		public void onClick(View v) {			
				lineString="0";
				bt_new.setBackgroundResource(R.drawable.line_check_shape);
				bt_open.setBackgroundResource(R.drawable.line_uncheck_shape);
				bt_enroll.setBackgroundResource(R.drawable.line_check_shape);
				bt_new.setTextColor(getResources().getColor(R.color.black));
				bt_open.setTextColor(getResources().getColor(R.color.white));
				bt_enroll.setTextColor(getResources().getColor(R.color.black));
				line(lineString);						
			}
		});
	    
	    bt_new.setOnClickListener(new Button.OnClickListener() {		
			public void onClick(View v) {				
				lineString="1";
				bt_new.setBackgroundResource(R.drawable.line_uncheck_shape);
				bt_open.setBackgroundResource(R.drawable.line_check_shape);
				bt_enroll.setBackgroundResource(R.drawable.line_check_shape);
				bt_new.setTextColor(getResources().getColor(R.color.white));
				bt_open.setTextColor(getResources().getColor(R.color.black));
				bt_enroll.setTextColor(getResources().getColor(R.color.black));
				line(lineString);	
			}
		});
	    
	    bt_enroll.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				lineString="2";
				bt_enroll.setBackgroundResource(R.drawable.line_uncheck_shape);
				bt_new.setBackgroundResource(R.drawable.line_check_shape);
				bt_open.setBackgroundResource(R.drawable.line_check_shape);
				bt_new.setTextColor(getResources().getColor(R.color.black));
				bt_open.setTextColor(getResources().getColor(R.color.black));
				bt_enroll.setTextColor(getResources().getColor(R.color.white));
				line(lineString);
			}
		});
	    
	    // The filter trees come only from this cached response; if it is absent or its v_status is
	    // not "00", the place and time labels ignore taps.
	    if(!"".equals(jsonString)){
			HashMap<String, Object> mapPost = new HashMap<String, Object>();			
			Map<String,Object> resultLocal = JSON.parseObject(jsonString, new TypeReference<Map<String,Object>>() {});
			if ("00".equals(resultLocal.get("v_status"))) {
				
				Map<String, Object> ldata = (Map<String, Object>) resultLocal.get("v_data");
				Map<String, Object> swlarea = (Map<String, Object>) ldata.get("swlarea");
				Map<String, Object> swltime = (Map<String, Object>) ldata.get("swltime");		
				Iterator<Entry<String, Object>> i = swlarea.entrySet().iterator();
				Entry<String, Object> entryArea;
				areaMap = new ArrayList<Map<String, Object>>();
				Map<String, Object> areaMapBrach;
				Map<String, Object> areaChildren;
				
				// Each entry maps a branch name to a list of child names; branch order follows the
				// parsed map's iteration order.
				while (i.hasNext()) {
					entryArea = i.next();
					List<String> areas = (List<String>) entryArea.getValue();
					List<Map<String, Object>> areaList = new ArrayList<Map<String, Object>>();
					// The server's own "全部" entry is skipped so that a single childless "全部"
					// branch can be added at the end instead.
					if(!"全部".equals(entryArea.getKey())){
						areaMapBrach = new HashMap<String, Object>();
						for(int ii=0;ii<areas.size();ii++){
							areaChildren = new HashMap<String, Object>();
							areaChildren.put("name", areas.get(ii));
							areaList.add(areaChildren);
						}
						
						areaMapBrach.put("name", entryArea.getKey());
						areaMapBrach.put("list", areaList);	
						areaMap.add(areaMapBrach);

					}
				}
				
				// This branch has no "list" key, which the left-list click handler treats as
				// clearing the area filter.
				Map<String,Object> areaBrach1 = new HashMap<String,Object>();
				areaBrach1.put("name", "全部");
				areaMap.add(areaBrach1);
				timeMap=new ArrayList<Map<String, Object>>();

				for (Entry<String, Object> entryTime:swltime.entrySet()) {
					List<String> times = (List<String>) entryTime.getValue();
					List<Map<String, Object>> timeList = new ArrayList<Map<String, Object>>();
					Map<String, Object> timeChildren;
					if(!"全部".equals(entryTime.getKey())){
						Map<String, Object> timeBranch = new HashMap<String, Object>();
						for(int j=0; j<times.size();j++){
							timeChildren = new HashMap<String, Object>();
							timeChildren.put("name", times.get(j));
							timeList.add(timeChildren);
						}
						
						timeBranch.put("name", entryTime.getKey());
						timeBranch.put("list", timeList);
						timeMap.add(timeBranch);
					}
				}
				
				// Same childless branch for time, cleared in the same way by the left-list
				// handler.
				Map<String,Object> timeBrach1 = new HashMap<String,Object>();
				timeBrach1.put("name", "全部");
				timeMap.add(timeBrach1);
			}
		}
	    
	    tv_place.setOnClickListener(new View.OnClickListener() {    
            @Override
            public void onClick(View v) {            	
            	// Returns before any popup work when the cache gave no area tree.
            	if (areaMap == null) {
            		return;
            	}
            	Drawable drawable = getResources().getDrawable(R.drawable.upward_btn);
            	tv_place.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            	// Marks the popup as editing area, so a pick sets area and tv_place.
            	index=1;
            	initPopup(areaMap);
            	if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(findViewById(R.id.main_div_line));
					popupWindow.setAnimationStyle(-1);
				}
            }
        });
	    
	    tv_time.setOnClickListener(new View.OnClickListener() {    
            @Override
            public void onClick(View v) {              	
            	if (timeMap == null) {
            		return;
            	}
            	Drawable drawable = getResources().getDrawable(R.drawable.upward_btn);
            	tv_time.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            	// Marks the popup as editing time, so a pick sets time and tv_time.
            	index=2;
            	initPopup(timeMap);
            	if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(findViewById(R.id.main_div_line));
					popupWindow.setAnimationStyle(-1);
				}
            }
        });
	}
	
	/**
	 * Asks the user to confirm; the button labelled 取消 only closes the dialog, while 确定 saves the
	 * choice and switches to tab "2".
	 */
	@SuppressLint("InflateParams")
	public void promptDialog(){
		view=getLayoutInflater().inflate(R.layout.dialog_tips, null);
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setContentView(view);
		customBuilder.setTitle("温馨提示");
		TextView title=(TextView) view.findViewById(R.id.title);
		title.setText("取消关注后，您不在接收该线路的相关信息，请确认操作？");
		customBuilder.setPositiveButton("取消",new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
		customBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sp = CommonUtil.getSharedPreferences(SWShuttleActivity.this);
				SharedPreferences.Editor editor = sp.edit();
				// Stores v_tips as "1" before refreshing the locally held user info and reloading
				// the enroll tab.
				editor.putString("v_tips", "1");
				editor.commit();
				CommonUtil.getUserInfoForLocal(getApplicationContext());
				lineString="2";
				bt_enroll.setBackgroundResource(R.drawable.line_uncheck_shape);
				bt_new.setBackgroundResource(R.drawable.line_check_shape);
				bt_open.setBackgroundResource(R.drawable.line_check_shape);
				line(lineString);	
			}
		});	
		customBuilder.create().show();
	}
	
	
	/**
	 * Builds a new popup for the given tree each time it is called; the left column lists branches
	 * and the right column the children of the selected branch.
	 */
	@SuppressLint("InflateParams")
	private void initPopup(List<Map<String, Object>> dataMap) {
		// Kept in a field so the click listeners read the tree currently shown rather than one
		// captured earlier.
		this.dataMap=dataMap;
		popupWindow = new PopupWindow(this);
		View showView = LayoutInflater.from(this).inflate(R.layout.listview_poplayout, null);
		leftLV = (ListView) showView.findViewById(R.id.pop_listview_left);
		rightLV = (ListView) showView.findViewById(R.id.pop_listview_right);

		popupWindow.setContentView(showView);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		// 设置点击弹框外面弹框消失
		popupWindow.setFocusable(true);
		// Half the screen height, for example 1920 pixels gives 960.
		popupWindow.setHeight((CommonUtil.getScreenH(this) * 2) / 4);	
		popupWindow.setWidth(CommonUtil.getScreenW(this));
		
		// 设置弹框消失的监听
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				leftLV.setSelection(0);// 弹框出现让它定位在第一个防止手动至其他位置，再次点击出现时不是在第一个位置。
				rightLV.setSelection(0);
			}
		});
		final FirstListViewAdapter firstAdapter = new FirstListViewAdapter(this,dataMap);
		leftLV.setAdapter(firstAdapter);

		// The right column first shows the children of branch 0, the first real branch, since the
		// childless "全部" branch is always added last.
		List<Map<String, Object>> childBrach = (List<Map<String, Object>>) dataMap.get(0).get("list");
		SecondListViewAdapter adapter3 = new SecondListViewAdapter(this, childBrach);
		rightLV.setAdapter(adapter3);

		leftLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 有子文件夹，设置第二个适配器
				List<Map<String, Object>> childBrach = (List<Map<String, Object>>) SWShuttleActivity.this.dataMap.get(position).get("list");
				// A branch without children is the "全部" entry: it clears the filter being edited,
				// resets its label and reloads.
				if (childBrach == null || childBrach.size() == 0) {
					popupWindow.dismiss();
					if(index==1){
						area="";
						tv_place.setText("全部");}
					else if(index==2){
						time="";
						tv_time.setText("全部");}
					line(lineString);
				}else{
					FirstListViewAdapter adapterfather = (FirstListViewAdapter) parent.getAdapter();
					// 设置第一list适配器选中的位置
					int selectedPosition = adapterfather.getSelectedPosition();
					// Tapping the branch already selected changes nothing, so the right column is
					// not rebuilt.
					if (selectedPosition == position) {
						return;
					}	
					adapterfather.setSelectedPosition(position);
					adapterfather.notifyDataSetChanged();					
					SecondListViewAdapter adapter3 = new SecondListViewAdapter(SWShuttleActivity.this, childBrach);
					rightLV.setAdapter(adapter3);					
				}

			}
		});

		rightLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow.dismiss();
				// The child list is looked up through the left adapter's selected position, so it
				// matches the branch whose children the right column shows.
				int selectedPosition = firstAdapter.getSelectedPosition();
				List<Map<String, Object>> childBrach = (List<Map<String, Object>>) SWShuttleActivity.this.dataMap.get(selectedPosition).get("list");
				String Place = (String) childBrach.get(position).get("name");
				if(index==1){
					area=Place;
					tv_place.setText(Place);
				}
				else if(index==2){
					time=Place;
					tv_time.setText(Place);
				}						
				line(lineString);
			}
		});
	}

	/**
	 * Shows a loading dialog, resets both filter arrows, stores the tab code, builds the v_swslist
	 * query and on success replaces the list contents and click handler.
	 */
	private void line(String lineString){
		dialog=ScreenTools.createLoadingDialog(SWShuttleActivity.this, "数据加载中....");
        // The dialog cannot be cancelled, so Back is handled here: it closes the dialog and leaves
        // the screen as well.
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {			
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {                
					dialogInterface.dismiss();  
					finish();			
                }  
                
                return false;
			}
		};
		dialog.setOnKeyListener(keyListener);
		dialog.setCancelable(false);
		dialog.show();
		
		Drawable drawable = getResources().getDrawable(R.drawable.down_btn);
    	
		tv_place.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    	tv_time.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

		this.lineString=lineString;
		
		// TreeMap keeps the parameters in key order when CommonUtil.getUrl turns them into the
		// query string.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_swslist");
		params.put("v_mid", "10001");		
		
		// Example: tab "1" with area "X" and no time gives "btype:1|bloop:X".
		String vLData="btype:"+this.lineString;
		if(!"".equals(area)){
			vLData+="|bloop:"+area;
		}
		
		if(!"".equals(time)){
			vLData+="|btime:"+time;
		}
		params.put("v_ldata", vLData);		
		String uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String tel = (String) BjbusApplication.getUsermap().get("v_tel");		
		// User id and phone are sent only when both are non-empty.
		if(!"".equals(uid)&&!"".equals(tel)){
			params.put("v_uid", uid);
			params.put("v_tel", tel);
		}
		final String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		// The "|" separators in v_ldata are percent-encoded as %7c before the request is sent.
		String url2=url.replace("|", "%7c");
		
		HttpUtils.getClient()
        .url(url2)
        .onExecute(new StringCallBack(){
			@Override
			public void onFailed(Throwable throwable) {
				dialog.dismiss();
				HttpUtils.showToast(SWShuttleActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
	
			@Override
			public void onSucceed(String result) {
				dialog.dismiss();
				// Status "00" means success with the lines in v_data; any other status shows
				// v_scontent in a toast.
				Map<String,Object> resultMap = JSON.parseObject(result, new TypeReference<Map<String,Object>>() {});
				if ("00".equals(resultMap.get("v_status"))) {	
			        linemap = (List<Map<String, String>>)resultMap.get("v_data");
					
					List<Map<String,Object>> linemaptmp = new ArrayList<Map<String,Object>>();
					// Each server row is renamed for SWLineAdapter; for example bsn "A1" and
					// bprice "5" become info "(A1)" and desc "￥5".
					for(int j=0;j<linemap.size();j++){	
						Map<String,Object> linelist=new HashMap<String,Object>();
						Map<String,Object> linelistchild=(Map<String, Object>) (Map) linemap.get(j);
						linelist.put("id", linelistchild.get("bid"));
						linelist.put("sstation", linelistchild.get("bsloop"));
						linelist.put("estation",linelistchild.get("beloop"));
						linelist.put("info", "("+(String)linelistchild.get("bsn")+")");
						linelist.put("desc","￥"+(String)linelistchild.get("bprice"));
						linemaptmp.add(linelist);
					}
					// linemap is replaced with the remapped rows, so the click handler below reads
					// "id" rather than "bid".
					linemap=(List) linemaptmp;
					
					SWLineAdapter adapter = new SWLineAdapter(linemap,SWShuttleActivity.this);
				    lineView.setAdapter(adapter);
				    
					lineView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Reads the tab code at click time, so rows open the screen for
							// whichever tab is current.
							if(SWShuttleActivity.this.lineString.equals("2")){
								Intent intent = new Intent(SWShuttleActivity.this,EnrollLineActivity.class);
					            intent.putExtra("id", (String)linemap.get(position).get("id"));
					            startActivity(intent);
							}else{
								Intent intent = new Intent(SWShuttleActivity.this,SWInfoActivity.class);
					            intent.putExtra("id", (String)linemap.get(position).get("id"));
					            startActivity(intent);
							}				           
						}
					});
				} else {
					ToastUtils.makeText(SWShuttleActivity.this, resultMap.get("v_scontent").toString()+ ">>>" , Toast.LENGTH_SHORT).show();
				}
			}	
        });	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if("1".equals(index)){
			MobclickAgent.onPageEnd("ykxl");
		}
		else{
			MobclickAgent.onPageEnd("xxzm");
		}	
	}
	
	/**
	 * Reloads the list with the current tab and filters each time the screen returns, so changes
	 * made on the detail screens show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		line(lineString);
		if("1".equals(index)){
			MobclickAgent.onPageStart("ykxl");
		}
		else{
			MobclickAgent.onPageStart("xxzm");
		}			
	}

}
