/*
 * Shows two filterable lists of bus lines on one screen, switching between an "ykxl" tab and an
 * "xxzm" tab with two buttons. Each tab has its own ListView, ExpandTabView and pair of
 * ViewLeft/ViewRight menus. The menus are built only after two chained BQstate.php requests have
 * filled the location and time option lists. Picks in those menus rebuild a comma-joined title,
 * and the listeners parse that title into the area, loop and time parameters of a BQLine.php
 * search. queryopen and querynew fetch the lists from BLine.php without area or time parameters,
 * and each successful response replaces the adapter of the matching ListView. The counters
 * number1, open, number and newx start at 1 and are bumped on success, so the tab buttons skip
 * loads that have already succeeded.
 */
package com.dalmevo.bjbus.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bjbus.applog.MobclickAgent;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.widget.BaseActivity;
import com.dalmevo.bjbus.widget.viewLeft.ExpandTabView;
import com.dalmevo.bjbus.widget.viewLeft.ViewLeft;
import com.dalmevo.bjbus.widget.viewLeft.ViewRight;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 搜索线路
 */
public class BusLines extends BaseActivity {
	private ImageButton leftButton;
	private ListView listview;
	private ListView listviewxxzm;
	private ExpandTabView expandTabView;
	private ExpandTabView expandTabView1;	
	private ViewLeft viewLeft;
	private ViewRight viewRight;
	private ViewLeft viewLeft1;
	private ViewRight viewRight1;	
	private Button dryz;	
	/**
	 * Set to "ykxl" or "xxzm" by onCreate and by the two tab buttons to record which tab is shown.
	 */
	private String style="";
	int count=0;
	String code_area;
	String[] str_shangqu = {"全部商区"};
	int count1=0;
	int count2=0;
	private ProgressDialog Pdialog;
	 private ProgressDialog Pdialog1;
	 private ProgressDialog Pdialog2;
	 private ProgressDialog Pdialog3;
	
	/**
	 * Menu views of the first ExpandTabView in tab order, viewLeft then viewRight. getPositon maps
	 * a view back to its index here, which is also the title slot that view updates.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<View> mViewArray1 = new ArrayList<View>();
	/**
	 * Option trees for the first tab's menus. Each entry is a map with "name" (a group label) and
	 * "list" (its child labels). initDatacity and initData fill these before ViewLeft and
	 * ViewRight are built from them.
	 */
	List<Map<String, Object>>left_listmap=null;
	List<Map<String, Object>>right_listmap=null;
	/**
	 * Same option trees for the second tab, filled by initDatacity1 and initData1.
	 */
	List<Map<String, Object>>left_listmap1=null;
	List<Map<String, Object>>right_listmap1=null;
	/**
	 * Current selection path of each menu. Index 0 holds the level-one label, and index 1 holds
	 * the level-two label once one has been chosen. onRefresh joins these entries into the tab
	 * title.
	 */
	List<String>list_areas;
	List<String>list_times;
	List<String>list_areas1;
	List<String>list_times1;
	/**
	 * Rows of the first tab's ListView, replaced wholesale by queryopen and ykxl. The item click
	 * handler reads bgoodsId from this list by position.
	 */
	List<Map<String, String>>list_map;
	/**
	 * Rows of the second tab's ListView, replaced by querynew and xxzm and read by its click
	 * handler.
	 */
	List<Map<String, String>>list_mapxxzm;
	MyLvAdapter lvadapter;
	MyLvAdapter lvadapterxxzm;
	String index="";	
	private Button bt_ykxl=null;
	private Button bt_xxzm=null; 
	private LinearLayout layout_wait=null;
	private int pagenum=1;//页码
	/**
	 * These are load flags: number (second tab menus), number1 (first tab menus), open (first tab
	 * list) and newx (second tab list). Each starts at 1 and is incremented in the matching
	 * success handler, so a tab button repeats a load only while its flag is still 1.
	 */
	private int number=1;
	private int number1 = 1;
	private int open = 1;
	private int newx = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		
		setContentView(R.layout.spmd);
		// The launching Intent must carry an "index" extra. "1" opens the ykxl tab and "2" the
		// xxzm tab; any other value leaves both lists unloaded.
		index=getIntent().getExtras().getString("index");

		left_listmap=new ArrayList<Map<String,Object>>();
		right_listmap=new ArrayList<Map<String, Object>>();
		left_listmap1=new ArrayList<Map<String,Object>>();
		right_listmap1=new ArrayList<Map<String, Object>>();
		list_areas=new ArrayList<String>();
		list_times=new ArrayList<String>();
		list_areas1=new ArrayList<String>();
		list_times1=new ArrayList<String>();
		listview=(ListView) findViewById(R.id.tab_listview);
		listviewxxzm=(ListView) findViewById(R.id.tab_listviewxxzm);
		dryz=(Button) findViewById(R.id.dryz);
		bt_ykxl=(Button) findViewById(R.id.bt_ykxl);
		bt_xxzm=(Button) findViewById(R.id.bt_xxzm);
		expandTabView=(ExpandTabView) findViewById(R.id.expandtab_view);
		expandTabView1=(ExpandTabView) findViewById(R.id.expandtab_view1);
		// Both branches set the button backgrounds so the active tab's button uses the drawable
		// without the "2" suffix. Each branch shows one ListView/ExpandTabView pair and starts the
		// list and menu loads for that tab.
		if(index.equals("1")){
		bt_ykxl.setBackgroundResource(R.drawable.mykxl_icon);
		bt_xxzm.setBackgroundResource(R.drawable.mxxzm_icon2);
		style="ykxl";
		listview.setVisibility(View.VISIBLE);
		listviewxxzm.setVisibility(View.GONE);
		expandTabView.setVisibility(View.VISIBLE);
		expandTabView1.setVisibility(View.GONE);
		// queryopen fills the list straight away, while initDatacity starts the two-step menu
		// load; the two requests run independently.
		queryopen();
		initDatacity();
		}else if(index.equals("2")){
		bt_ykxl.setBackgroundResource(R.drawable.mykxl_icon2);
		bt_xxzm.setBackgroundResource(R.drawable.mxxzm_icon);
			style = "xxzm";
			listview.setVisibility(View.GONE);
			listviewxxzm.setVisibility(View.VISIBLE);
			expandTabView.setVisibility(View.GONE);
			expandTabView1.setVisibility(View.VISIBLE);
			querynew();
			initDatacity1();
		}

		leftButton=(ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				BusLines.this.finish();
			}
			
		});
		// Switching to the ykxl tab requests the menu data and the full list again only if their
		// earlier loads have not yet succeeded, that is, while the flags are still 1.
		bt_ykxl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				bt_ykxl.setBackgroundResource(R.drawable.mykxl_icon);
				bt_xxzm.setBackgroundResource(R.drawable.mxxzm_icon2);
				style="ykxl";
				if (number1 == 1) {
					initDatacity();
				}
				if (open == 1) {
					queryopen();
				}
				expandTabView.setVisibility(View.VISIBLE);
				expandTabView1.setVisibility(View.GONE);
				expandTabView1.onPressBack();
				listview.setVisibility(View.VISIBLE);
				listviewxxzm.setVisibility(View.GONE);
			}
			
		});
		// Mirror of the ykxl button for the xxzm tab, gated by number and newx.
		bt_xxzm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bt_ykxl.setBackgroundResource(R.drawable.mykxl_icon2);
				bt_xxzm.setBackgroundResource(R.drawable.mxxzm_icon);
				style = "xxzm";
				expandTabView.setVisibility(View.GONE);
				expandTabView1.setVisibility(View.VISIBLE);
				expandTabView.onPressBack();
				if (number == 1) {
					initDatacity1();
				}
				if (newx == 1) {
					querynew();
				}
				listview.setVisibility(View.GONE);
				listviewxxzm.setVisibility(View.VISIBLE);
			}
			
		});
		
		List<String>  list_pinglun=new ArrayList<String>();
		list_pinglun.add("政府评价");
		list_pinglun.add("网友推荐");	
		// Opens BusLinesJssc, always passing index "1".
		dryz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,BusLinesJssc.class);
				intent.putExtra("index", "1");
				startActivity(intent);
			}
			
		});
	}
	@Override
	protected void onPause() {
		super.onPause();	
		// The page name comes from the launch extra, not from style, so it names the tab the
		// screen opened on even after the user switches tabs.
		if("1".equals(getIntent().getExtras().getString("index"))){
			MobclickAgent.onPageEnd("ykxl");
		}else{
		MobclickAgent.onPageEnd("xxzm");
		}
    }
	@Override
	protected void onResume() {
		super.onResume();	
		// Same launch-extra test as onPause, so the start and end names pair up.
		if("1".equals(getIntent().getExtras().getString("index"))){
			MobclickAgent.onPageStart("ykxl");
		}else{
		MobclickAgent.onPageStart("xxzm");
		}	
    }
	
    /**
     * 初始化控件
     */
    private void initView() {
        	// Called only from initData's success handler, after both option lists for the first
        	// tab are filled.
        	viewLeft = new ViewLeft(this,left_listmap);
        	layout_wait=(LinearLayout) findViewById(R.id.layout_wait);   	

        	viewRight = new ViewRight(this,right_listmap);
       	
            initVaule();
    }
    /**
     * 初始化变量
     */
    private void initVaule() {
        	// viewLeft goes in slot 0 and viewRight in slot 1. These slots are the title indices
        	// used by setTitle and getTitle, so this order must match the "选择地点" and "选择时间" titles
        	// set below.
        	mViewArray.add(viewLeft);        
            mViewArray.add(viewRight);
            ArrayList<String> mTextArray = new ArrayList<String>();
            mTextArray.add("距离");
            mTextArray.add("区域");
            mTextArray.add("距离");
            expandTabView.setValue(mTextArray, mViewArray);
            expandTabView.setTitle("选择地点", 0);
            expandTabView.setTitle("选择时间", 1);	
            initListener();
    }
    /**
     * 初始化监听器。
     */
    private void initListener() {	
    	// Runs after each pick in the location menu. onRefresh first updates list_areas and the
    	// title, and then both titles are read back as the query.
    	viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                onRefresh(viewLeft, showText);
                String address = expandTabView.getTitle(0);
                String time = expandTabView.getTitle(1);
                // A placeholder time title ("选择时间" or "全部") is sent as an empty time. Any other
                // title was joined by onRefresh from two labels, such as "A,B", and its second
                // part, B, is sent.
                if ("选择时间".equals(time)||"全部".equals(time)) {
                	time="";
				}else {
					String[] times=time.split(",");
					time=times[1];
				}
                // A two-entry location path is searched directly.
                if (list_areas.size()>1) {	
                	ykxl(address, time);	
				}
                // Picking the top-level "全部" leaves list_areas as ["全部"], so the size check above
                // skips the search. This branch pads the path to ["全部","全部"] and runs ykxl("",
                // time) with no area.
                if ("全部".equals(address)&&"全部".equals(list_areas.get(0))) {	
                	expandTabView.onPressBack();
                	list_areas.add(1, "全部");   	                	
                	ykxl("", time);	
				}
            }
        });
        viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

                	@Override
                    public void getValue(String showText) {
                        onRefresh(viewRight, showText);
                        String address = expandTabView.getTitle(0);
                        String time = expandTabView.getTitle(1);
                        
                	 // For a placeholder time, the menu is closed only when the time path already
                	 // contains "全部"; in either case the time sent is empty.
                	 if ("选择时间".equals(time)||"全部".equals(time)) {
                		 if (list_times.toString().contains("全部")) {
                 			expandTabView.onPressBack();                 			
                 		} 
                     	 time="";                 		
       				}else{
       					 String[] times=time.split(",");
                     	 time=times[1];
       				}
                	 // With no location chosen, the search covers every area. Otherwise it
                	 // searches once list_times holds two entries, or it pads a lone "全部" to two
                	 // entries and then searches, mirroring the location listener.
                	 if ("选择地点".equals(address)||"全部".equals(address)) {                		 	
                		ykxl("", time);	
       				}else {    					
                       	if (list_times.size()>1) {                       		 
                       		ykxl(address, time);	
                       	}                       	
                       	if (list_times.size()==1&&list_times.toString().contains("全部")) {	
                       		list_times.add(1, "全部");                		
                       		ykxl(address, time);	
                       	}
       				}
               }
        });
    }
    /**
     * Updates the selection path of the menu that fired and, when the path qualifies, the matching
     * tab title. showText must hold a label and a level separated by "@". Level "1" is a
     * first-level pick and keeps the dropdown open; any other level calls onPressBack first.
     * Example on the location menu starting at ["X"]: "Y@1" gives ["Y"] and ",Y", which has no
     * "全部" and one entry, so the title stays. "Z@2" then gives ["Y","Z"], and the title becomes
     * "Y,Z".
     */
    private void onRefresh(View view, String showText) {
        if (!showText.split("@")[1].equals("1")) {
            expandTabView.onPressBack();        	
		}
        int position = getPositon(view);
        if (view==viewLeft) {
 			// Nothing changes when the title already equals showText or when the view is not in
 			// mViewArray.
 			if (position>=0&&!expandTabView.getTitle(position).equals(showText)) {
 				if (showText.split("@")[1].equals("1")) {
 					// A first-level pick drops any second-level entry and replaces index 0.
 					if (list_areas.size()==2) {
 						list_areas.remove(1);
					}
 					if(list_areas.size()!=0)
 		          	list_areas.remove(0);
 					 list_areas.add(0, showText.split("@")[0]); 
	 			}else{	 			
	 				// A later pick fills index 1. An empty path gets an empty first entry, a
	 				// two-entry path has its second entry replaced, and a one-entry path gets one
	 				// appended.
	 				if (list_areas.size()==0) {
	 					list_areas.add(0, "");
						list_areas.add(1, showText.split("@")[0]); 	
					}else if (list_areas.size()==2) {
						list_areas.remove(1);
					 list_areas.add(1, showText.split("@")[0]);    
					}
					else {					
					list_areas.add(1, showText.split("@")[0]);     
					}
	 			}
 				// The joined string starts with a comma that substring(1) removes; for example,
 				// ["Y","Z"] gives ",Y,Z" and then "Y,Z".
 				String newstr = "";
 				for (int j = 0; j < list_areas.size(); j++) {
 					newstr+=","+list_areas.get(j);
 				}
 				// A path containing "全部" becomes the title even with one entry, so choosing "全部"
 				// shows at once. Other single-entry paths leave the title unchanged.
 				if(newstr.contains("全部")){
					newstr = newstr.substring(1,newstr.length());
					expandTabView.setTitle(newstr, position);
				}	
				else if(list_areas.size()>1)
				{
					newstr = newstr.substring(1,newstr.length());
					expandTabView.setTitle(newstr, position);
				}
			}
         } else if(view==viewRight){
         	// Same steps for the time menu, using list_times and writing the title slot of
         	// viewRight.
         	if (position>=0&&!expandTabView.getTitle(position).equals(showText)) {         	
         		if (showText.split("@")[1].equals("1")) {
         			if (list_times.size()==2) {
         				list_times.remove(1);
					}
         			if(list_times.size()!=0)
            		list_times.remove(0);
           			 list_times.add(0, showText.split("@")[0]);
				}else{
					if (list_times.size()==0) {
						list_times.add(0, "");
						list_times.add(1, showText.split("@")[0]); 
					}
						else if (list_times.size()==2) {
							list_times.remove(1);
							list_times.add(1, showText.split("@")[0]);    
						}else {
							list_times.add(1, showText.split("@")[0]);     
						}             		 
				}            	
         		String newstr = "";
 				for (int j = 0; j < list_times.size(); j++) {
 					newstr+=","+list_times.get(j);
 				}
 				if(newstr.contains("全部")){
					newstr = newstr.substring(1,newstr.length());
					expandTabView.setTitle(newstr, position);
				}	
				else if(list_times.size()>1)
				{
					newstr = newstr.substring(1,newstr.length());
					expandTabView.setTitle(newstr, position);
				}               	
 			}        	
         }
    }

    /**
     * Linear scan by identity. It returns -1 for a view not added by initVaule, which makes
     * onRefresh skip that view.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }	


    /**
     * 初始化控件
     */
    private void initView1() {
        	// Second-tab counterpart of initView, called only from initData1 once left_listmap1
        	// and right_listmap1 are filled.
        	viewLeft1 = new ViewLeft(this,left_listmap1);
        	layout_wait=(LinearLayout) findViewById(R.id.layout_wait);   	

        	viewRight1 = new ViewRight(this,right_listmap1);
       	
            initVaule1();
    }
    /**
     * 初始化变量
     */
    private void initVaule1() {
    	// Same slot order as initVaule: location at 0, time at 1.
    	mViewArray1.add(viewLeft1);
    	mViewArray1.add(viewRight1);
            ArrayList<String> mTextArray1 = new ArrayList<String>();
            mTextArray1.add("距离");
            mTextArray1.add("区域");
            mTextArray1.add("距离");
            expandTabView1.setValue(mTextArray1, mViewArray1);
            expandTabView1.setTitle("选择地点", 0);
            expandTabView1.setTitle("选择时间", 1);	
            initListener1();
    }
    /**
     * 初始化监听器。
     */
    private void initListener1() {	
    	// Same flow as the first tab's location listener, working on list_areas1 and
    	// expandTabView1 and searching through xxzm.
    	viewLeft1.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                onRefresh1(viewLeft1, showText);
                String address = expandTabView1.getTitle(0);
                String time = expandTabView1.getTitle(1);
                if ("选择时间".equals(time)||"全部".equals(time)) {
                	time="";
				}else {
					String[] times=time.split(",");
					time=times[1];
				}
                if (list_areas1.size()>1) {	
                	xxzm(address, time);	
				}
                if ("全部".equals(address)&&"全部".equals(list_areas1.get(0))) {	
                	expandTabView1.onPressBack();
                	list_areas1.add(1, "全部");   	                	
                	xxzm("", time);	
				}
            }
        });
        // Same flow as the first tab's time listener, working on list_times1 and searching through
        // xxzm.
        viewRight1.setOnSelectListener(new ViewRight.OnSelectListener() {

                	@Override
                    public void getValue(String showText) {
                        onRefresh1(viewRight1, showText);
                        String address = expandTabView1.getTitle(0);
                        String time = expandTabView1.getTitle(1);
                        
                	 if ("选择时间".equals(time)||"全部".equals(time)) {
                		 if (list_times1.toString().contains("全部")) {
                			 expandTabView1.onPressBack();                 			
                 		} 
                     	 time="";                 		
       				}else{
       					 String[] times=time.split(",");
                     	 time=times[1];
       				}
                	 if ("选择地点".equals(address)||"全部".equals(address)) {                		 	
                		 xxzm("", time);	
       				}else {    					
                       	if (list_times1.size()>1) {                       		 
                       		xxzm(address, time);	
                       	}                       	
                       	if (list_times1.size()==1&&list_times1.toString().contains("全部")) {	
                       		list_times1.add(1, "全部");                		
                       		xxzm(address, time);	
                       	}
       				}
               }
        });
    }
    /**
     * Same path bookkeeping as onRefresh, applied to the second tab's lists and expandTabView1.
     */
    private void onRefresh1(View view, String showText) {
        if (!showText.split("@")[1].equals("1")) {
        	expandTabView1.onPressBack();        	
		}
        int position = getPositon1(view);
        if (view==viewLeft1) {
 			if (position>=0&&!expandTabView1.getTitle(position).equals(showText)) {
 				if (showText.split("@")[1].equals("1")) {
 					if (list_areas1.size()==2) {
 						list_areas1.remove(1);
					}
 					if(list_areas1.size()!=0)
 						list_areas1.remove(0);
 					list_areas1.add(0, showText.split("@")[0]); 
	 			}else{	 			
	 				if (list_areas1.size()==0) {
	 					list_areas1.add(0, "");
						list_areas1.add(1, showText.split("@")[0]); 	
					}else if (list_areas1.size()==2) {
						list_areas1.remove(1);
						list_areas1.add(1, showText.split("@")[0]);    
					}
					else {					
						list_areas1.add(1, showText.split("@")[0]);     
					}
	 			}
 				String newstr = "";
 				for (int j = 0; j < list_areas1.size(); j++) {
 					newstr+=","+list_areas1.get(j);
 				}
 				if(newstr.contains("全部")){
					newstr = newstr.substring(1,newstr.length());
					expandTabView1.setTitle(newstr, position);
				}	
				else if(list_areas1.size()>1)
				{
					newstr = newstr.substring(1,newstr.length());
					expandTabView1.setTitle(newstr, position);
				}
			}
         } else if(view==viewRight1){
         	if (position>=0&&!expandTabView1.getTitle(position).equals(showText)) {         	
         		if (showText.split("@")[1].equals("1")) {
         			if (list_times1.size()==2) {
         				list_times1.remove(1);
					}
         			if(list_times1.size()!=0)
            		list_times1.remove(0);
           			 list_times1.add(0, showText.split("@")[0]);
				}else{
					if (list_times1.size()==0) {
						list_times1.add(0, "");
						list_times1.add(1, showText.split("@")[0]); 
					}
						else if (list_times1.size()==2) {
							list_times1.remove(1);
							list_times1.add(1, showText.split("@")[0]);    
						}else {
							list_times1.add(1, showText.split("@")[0]);     
						}             		 
				}            	
         		String newstr = "";
 				for (int j = 0; j < list_times1.size(); j++) {
 					newstr+=","+list_times1.get(j);
 				}
 				if(newstr.contains("全部")){
					newstr = newstr.substring(1,newstr.length());
					expandTabView1.setTitle(newstr, position);
				}	
				else if(list_times1.size()>1)
				{
					newstr = newstr.substring(1,newstr.length());
					expandTabView1.setTitle(newstr, position);
				}               	
 			}        	
         }
    }

    /**
     * Returns the index of a view in mViewArray1, or -1 if it is not there.
     */
    private int getPositon1(View tView) {
        for (int i = 0; i < mViewArray1.size(); i++) {
            if (mViewArray1.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    
/**
 * Searches v_btype=0 lines for an area/loop and a time, and shows the rows in listview. v_signMsg
 * is CommonUtil.getMd5Str over the same parameter string used in the URL, with a v_key term
 * appended.
 */
public void ykxl(String address,String times) {
	    Pdialog = ProgressDialog.show(context, "请稍等", "数据加载中");
		// The dialog is cancelable, so the user can dismiss it while the request is still pending.
		Pdialog.setCancelable(true);
        String urlString=null;
        // An empty address searches every area, leaving v_area and v_loop blank.
        if ("".equals(address)) {
        	urlString = "http://api.buslines.example/MInterface/BQLine.php?v_mid=10001&v_btype=0&v_area=&v_loop=&v_time=" + times+ "&v_signMsg="
        			+ CommonUtil
					.getMd5Str("v_mid=10001&v_btype=0&v_area=&v_loop=&v_time="+times
							+ "&v_key=YOUR_API_KEY");
		} else {
			// A non-empty address must be a two-part title "area,loop"; for example, "Y,Z" sends
			// v_area=Y and v_loop=Z.
			String[] addresses=address.split(",");
			urlString = "http://api.buslines.example/MInterface/BQLine.php?v_mid=10001&v_btype=0&v_area="+addresses[0]+"&v_loop="+addresses[1]+"&v_time=" + times+ "&v_signMsg="
					+ CommonUtil
							.getMd5Str("v_mid=10001&v_btype=0&v_area="+addresses[0]+"&v_loop="+addresses[1]+"&v_time="+times
									+ "&v_key=YOUR_API_KEY");
		}
		
		HttpUtil.getClient().get(urlString,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						Pdialog.dismiss();
						 Map<String, Object> map = JSON.parseObject(arg0, new TypeReference<Map<String,Object>>(){});					
						// "v_llist" in the JSON response holds the row maps. A missing or empty
						// list is swapped for an empty one so the adapter still has rows to count,
						// and a no-results toast is shown.
						list_map=(List<Map<String, String>>) map.get("v_llist");
						if (list_map==null|| list_map.size()==0) {
							list_map=new ArrayList<Map<String, String>>();
							Toast.makeText(context, "无查询结果", Toast.LENGTH_SHORT).show();
						}
						// Replacing list_map along with the adapter keeps queryopen's click
						// handler, which reads list_map by position, in step with the rows on
						// screen.
						lvadapter =new MyLvAdapter(list_map,BusLines.this);
						listview.setAdapter(lvadapter);
					}

					@Override
					public void onFailure(Throwable arg0) {
						Pdialog.dismiss();
					}

					@Override
					public void onFinish() {
					}
				});
}
/**
 * Same search for v_btype=1, filling list_mapxxzm and listviewxxzm.
 */
public void xxzm(String address,String times) {
	    Pdialog1 = ProgressDialog.show(context, "请稍等", "数据加载中");
		Pdialog1.setCancelable(true);
        String urlString=null;
        // "".endsWith(address) is true only for an empty address, so this matches the check in
        // ykxl.
        if ("".endsWith(address)) {
        	urlString = "http://api.buslines.example/MInterface/BQLine.php?v_mid=10001&v_btype=1&v_area=&v_loop=&v_time=" + times+ "&v_signMsg="
        			+ CommonUtil
					.getMd5Str("v_mid=10001&v_btype=1&v_area=&v_loop=&v_time="+times
							+ "&v_key=YOUR_API_KEY");
		} else {
			String[] addresses=address.split(",");
			urlString = "http://api.buslines.example/MInterface/BQLine.php?v_mid=10001&v_btype=1&v_area="+addresses[0]+"&v_loop="+addresses[1]+"&v_time=" + times+ "&v_signMsg="
					+ CommonUtil
							.getMd5Str("v_mid=10001&v_btype=1&v_area="+addresses[0]+"&v_loop="+addresses[1]+"&v_time="+times
									+ "&v_key=YOUR_API_KEY");
		}
		
		HttpUtil.getClient().get(urlString,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						Pdialog1.dismiss();
						 Map<String, Object> map = JSON.parseObject(arg0, new TypeReference<Map<String,Object>>(){});					
						list_mapxxzm=(List<Map<String, String>>) map.get("v_llist");
						if (list_mapxxzm==null|| list_mapxxzm.size()==0) {
							list_mapxxzm=new ArrayList<Map<String, String>>();
							Toast.makeText(context, "无查询结果", Toast.LENGTH_SHORT).show();
						}
						lvadapterxxzm =new MyLvAdapter(list_mapxxzm,BusLines.this);
						listviewxxzm.setAdapter(lvadapterxxzm);
					}

					@Override
					public void onFailure(Throwable arg0) {
						Pdialog1.dismiss();
					}

					@Override
					public void onFinish() {
					}
				});
}
	/**
	 * Renders line rows. Each row map must carry "bsloop", "beloop" and "bsn", whose values are
	 * parsed as HTML, plus "price", shown after a ￥ sign.
	 */
	class MyLvAdapter extends BaseAdapter {
		private List<Map<String, String>> listmap;
		private Context context;

		public MyLvAdapter(List<Map<String, String>> listmap,
				Context context) {
			this.context = context;
			this.listmap = listmap;
		}
		
		@Override
		public int getCount() {
			// getCount reads listmap directly, so the list passed in must not be null.
			return listmap.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem returns the position, not the row; the click handlers look rows up in
			// list_map or list_mapxxzm themselves.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int index, View view, ViewGroup arg2) {
			final ViewHolder holder;
			// View holder pattern: a recycled row keeps its TextViews in its tag, so findViewById
			// runs once per inflated row.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.search_item_new,
						null);
				holder = new ViewHolder();
				holder.tv_lineto = (TextView) view.findViewById(R.id.tv_lineto);
				holder.tv_linefrom = (TextView) view
						.findViewById(R.id.tv_linefrom);
				holder.tv_xlh = (TextView) view.findViewById(R.id.tv_xlh);				
				holder.imageViewicyd=(TextView) view.findViewById(R.id.imageViewicyd);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_linefrom.setText(Html.fromHtml(listmap.get(index).get("bsloop").toString()));
			holder.tv_lineto.setText(Html.fromHtml(listmap.get(index).get("beloop").toString()));
			// The bsn value is wrapped in parentheses, so "12" shows as "(12)".
			holder.tv_xlh.setText("("+Html.fromHtml(listmap
					.get(index).get("bsn").toString())+")");
			holder.imageViewicyd.setText("￥"+listmap.get(index).get("price"));
			return view;
		}	

		private class ViewHolder {
			TextView tv_lineto;
			TextView tv_linefrom;
			TextView tv_xlh;			
			TextView imageViewicyd;
		}		
	}
	   /**
	    * Loads the v_ltype=1 list with empty v_lpage and v_lnum into listviewxxzm and sets that
	    * list's click handler.
	    */
	   public void querynew(){
	    	Pdialog3 = ProgressDialog.show(context, "请稍等", "新线招募数据加载中");
    		Pdialog3.setCancelable(true);
            String urlString=null;
            
            urlString = "http://api.buslines.example/MInterface/BLine.php?v_mid=10001&v_ltype=1&v_lpage=&v_lnum=&"
            		+ "v_signMsg="
					+ CommonUtil.getMd5Str(
							"v_mid=10001&v_ltype=1&v_lpage=&v_lnum="
									+ "&v_key=YOUR_API_KEY");
    		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(String arg0) {
					Pdialog3.dismiss();
					// Only success bumps newx, so a failed load is requested again the next time
					// the xxzm button is pressed.
					newx++;
					 Map<String, Object> map = JSON.parseObject(arg0, new TypeReference<Map<String,Object>>(){});
					 list_mapxxzm=(List<Map<String, String>>) map.get("v_llist");
					 // Only a missing list triggers the fallback here; an empty list is shown as
					 // it is, without a toast.
					 if (list_mapxxzm==null) {
						 list_mapxxzm=new ArrayList<Map<String, String>>();
						 Toast.makeText(context, "无查询结果", Toast.LENGTH_SHORT).show();
					 }
					 lvadapterxxzm=new MyLvAdapter(list_mapxxzm,BusLines.this);
					 listviewxxzm.setAdapter(lvadapterxxzm);
				}
				
				@Override
				public void onFinish() {					
						
				}
				
				@Override
				public void onFailure(Throwable arg0) {
					Toast.makeText(context, "新线招募数据加载失败", Toast.LENGTH_LONG).show();
					Pdialog3.dismiss();
				}
			});
    		// The listener reads list_mapxxzm at click time, so it also serves rows loaded later
    		// by xxzm. The clicked row's bgoodsId is passed to OpenLineInfo as "id".
    		listviewxxzm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					Intent intent = new Intent(BusLines.this,
							OpenLineInfo.class);
					intent.putExtra("type", "xxzm");
					intent.putExtra("id",list_mapxxzm.get(arg2).get("bgoodsId"));				
					startActivity(intent);
				}
			});
	    }
	    /**
	     * Loads the v_ltype=0 list into listview and sets its click handler. Success bumps open so
	     * the ykxl button does not reload it.
	     */
	    public void queryopen() {
	    	Pdialog2 = ProgressDialog.show(context, "请稍等", "已开线路数据加载中");
    		Pdialog2.setCancelable(true);
            String urlString=null;
            urlString = "http://api.buslines.example/MInterface/BLine.php?v_mid=10001&v_ltype=0&"
        			+ "v_lpage=&v_lnum=&"
            		+ "v_signMsg="
					+ CommonUtil.getMd5Str(
							"v_mid=10001&v_ltype=0&"
        					+"v_lpage=&v_lnum="
									+ "&v_key=YOUR_API_KEY");

    		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(String arg0) {
					Pdialog2.dismiss();
					open++;
					 Map<String, Object> map = JSON.parseObject(arg0, new TypeReference<Map<String,Object>>(){});
					 // v_llist is used as returned here, without the empty-list fallback that ykxl
					 // applies.
					 list_map=(List<Map<String, String>>) map.get("v_llist");
					 lvadapter=new MyLvAdapter(list_map,BusLines.this);
					 listview.setAdapter(lvadapter);
				}
				
				@Override
				public void onFinish() {					
						
				}
				
				@Override
				public void onFailure(Throwable arg0) {
					Toast.makeText(context, "已开线路数据加载失败", Toast.LENGTH_LONG).show();
					Pdialog2.dismiss();
				}
			});
    		// Opens MarkerActivitys with type "ykxl" and the clicked row's bgoodsId taken from
    		// list_map.
    		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					Intent intent = new Intent(BusLines.this,
							MarkerActivitys.class);
					intent.putExtra("type", "ykxl");
					intent.putExtra("id",list_map.get(arg2).get("bgoodsId"));	
					startActivity(intent);
				}
			});
	    }	
	/**
	 * First step of the first tab's menu load. It fetches the v_state=0 options, which feed
	 * viewLeft (titled "选择地点"), and then calls initData for the time options.
	 */
	public void initDatacity(){
		String urlString = "http://api.buslines.example/MInterface/BQstate.php?v_mid=10001&v_ltype=0&"
    			+ "v_state=0&"
        		+ "v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=10001&v_ltype=0&"
						+"v_state=0"
								+ "&v_key=YOUR_API_KEY");
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0) {

			}

			@Override
			public void onSuccess(String arg0) {
				 Map<String, Object> map = JSON.parseObject(arg0, new TypeReference<Map<String,Object>>(){});
					
				 // v_llist maps each group label to its child labels. Every group except a
				 // server-sent "全部" becomes one {name, list} entry, with its children copied into
				 // a new LinkedList.
				 Map<String, Object> mapcity=(Map<String, Object>) map.get("v_llist");
				 
				 Set<Map.Entry<String, Object>> entries = mapcity.entrySet();
				 for (Iterator<Map.Entry<String, Object>> iterator = entries.iterator(); iterator.hasNext();) {
					  Map.Entry entry = (Map.Entry) iterator.next();
					  Map<String, Object> map1 = new HashMap<String, Object>();
					  List<String> liststr = (List<String>) entry.getValue();
					  List<String> list_child= new LinkedList<String>();
					  if(!"全部".equals((String) entry.getKey())){
							for (int i = 0; i < liststr.size(); i++) {
								list_child.add(liststr.get(i));
							}
					  map1.put("name", (String) entry.getKey());
					  map1.put("list", list_child);
					  left_listmap.add(map1);
					  }
				 }
					  // A "全部" group with no children is appended last, whether or not the server
					  // sent one.
					  Map<String, Object> map1 = new HashMap<String, Object>();
					  List<String> list_child= new LinkedList<String>();
					  map1.put("name", "全部");
					  map1.put("list", list_child);
					  left_listmap.add(map1);
					  // The first entry's name seeds list_areas as the initial level-one entry;
					  // with an empty v_llist, that name is "全部".
					  list_areas.add(0, left_listmap.get(0).get("name").toString());	
				 // initView runs only at the end of initData's success handler, so the menus
				 // appear only after both requests succeed.
				 initData();
			}

			@Override
			public void onFinish() {

			}
		});
	}
	/**
	 * Second step: fetches the v_state=1 options for viewRight ("选择时间") into right_listmap, using
	 * the same group conversion.
	 */
	public void initData() {
		String urlString = "http://api.buslines.example/MInterface/BQstate.php?v_mid=10001&v_ltype=0&"
				+ "v_state=1&" + "v_signMsg="
				+ CommonUtil
						.getMd5Str("v_mid=10001&v_ltype=0&"
								+ "v_state=1"
								+ "&v_key=YOUR_API_KEY");
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0) {

			}

		@Override
			public void onSuccess(String arg0) {
				Map<String, Object> map = JSON.parseObject(arg0, new TypeReference<Map<String,Object>>(){});
				
				 Map<String, Object> maptime=(Map<String, Object>) map.get("v_llist");
				 Set<Map.Entry<String, Object>> entries = maptime.entrySet();
				 for (Iterator<Map.Entry<String, Object>> iterator = entries.iterator(); iterator.hasNext();) {
				  Map.Entry entry = (Map.Entry) iterator.next();
				  Map<String, Object> map1 = new HashMap<String, Object>();
				  List<String> liststr = (List<String>) entry.getValue();
				  List<String> list_child= new LinkedList<String>();
				  if(!"全部".equals((String) entry.getKey())){
						for (int i = 0; i < liststr.size(); i++) {
							list_child.add(liststr.get(i));
						}
				  map1.put("name", (String) entry.getKey());
				  map1.put("list", list_child);
				  right_listmap.add(map1);
				  }
			 }
				 Map<String, Object> map1 = new HashMap<String, Object>();
				  List<String> list_child= new LinkedList<String>();
				  map1.put("name", "全部");
				  map1.put("list", list_child);
				  right_listmap.add(map1);
				  // Seeds list_times with the first entry's name, as initDatacity does for
				  // list_areas.
				  list_times.add(0, right_listmap.get(0).get("name").toString());						
					// number1 is bumped before the views are built, so the ykxl button will not
					// start this chain again.
					number1++;
				  initView();					

			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * Second-tab counterpart of initDatacity with v_ltype=1. It fills left_listmap1 and
	 * list_areas1 and then chains to initData1.
	 */
	public void initDatacity1() {
		String urlString = "http://api.buslines.example/MInterface/BQstate.php?v_mid=10001&v_ltype=1&"
				+ "v_state=0&"
				+ "v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=10001&v_ltype=1&"
						+ "v_state=0" + "&v_key=YOUR_API_KEY");
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0) {

			}

			@Override
			public void onSuccess(String arg0) {
				Map<String, Object> map = JSON.parseObject(arg0,
						new TypeReference<Map<String, Object>>() {
						});

				Map<String, Object> mapcity = (Map<String, Object>) map
						.get("v_llist");

				Set<Map.Entry<String, Object>> entries = mapcity.entrySet();
				for (Iterator<Map.Entry<String, Object>> iterator = entries.iterator(); iterator.hasNext();) {
					  Map.Entry entry = (Map.Entry) iterator.next();
					  Map<String, Object> map1 = new HashMap<String, Object>();
					  List<String> liststr = (List<String>) entry.getValue();
					  List<String> list_child= new LinkedList<String>();
					  if(!"全部".equals((String) entry.getKey())){
							for (int i = 0; i < liststr.size(); i++) {
								list_child.add(liststr.get(i));
							}
					  map1.put("name", (String) entry.getKey());
					  map1.put("list", list_child);
					  left_listmap1.add(map1);
					  }
				 }
				Map<String, Object> map2 = new HashMap<String, Object>();
				List<String> list_child1= new LinkedList<String>();
				map2.put("name", "全部");
				map2.put("list", list_child1);
				left_listmap1.add(map2);
				// With an empty v_llist, this seeds list_areas1 with "全部", the only entry added.
				list_areas1.add(0, left_listmap1.get(0).get("name").toString());
				initData1();

			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * 初始化时间列表
	 */
	public void initData1() {
		// Fetches the second tab's time options (v_ltype=1, v_state=1) into right_listmap1.
		String urlString = "http://api.buslines.example/MInterface/BQstate.php?v_mid=10001&v_ltype=1&"
				+ "v_state=1&"
				+ "v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=10001&v_ltype=1&"
						+ "v_state=1"
						+ "&v_key=YOUR_API_KEY");
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0) {

			}

			@Override
			public void onSuccess(String arg0) {
				Map<String, Object> map = JSON.parseObject(arg0,
						new TypeReference<Map<String, Object>>() {
						});

				Map<String, Object> maptime = (Map<String, Object>) map
						.get("v_llist");
				Set<Map.Entry<String, Object>> entries = maptime.entrySet();
				for (Iterator<Map.Entry<String, Object>> iterator = entries.iterator(); iterator.hasNext();) {
					  Map.Entry entry = (Map.Entry) iterator.next();
					  Map<String, Object> map1 = new HashMap<String, Object>();
					  List<String> liststr = (List<String>) entry.getValue();
					  List<String> list_child= new LinkedList<String>();
					  if(!"全部".equals((String) entry.getKey())){
							for (int i = 0; i < liststr.size(); i++) {
								list_child.add(liststr.get(i));
							}
					  map1.put("name", (String) entry.getKey());
					  map1.put("list", list_child);
					  right_listmap1.add(map1);
					  }
				 }
				Map<String, Object> map1 = new HashMap<String, Object>();
				List<String> list_child= new LinkedList<String>();
				map1.put("name", "全部");
				map1.put("list", list_child);
				right_listmap1.add(map1);
				list_times1.add(0, right_listmap1.get(0).get("name")
						.toString());
        // Marks the second tab's menu data as loaded before initView1 builds the menus, so the
        // xxzm button skips this chain afterwards.
        number++;
				initView1();

			}

			@Override
			public void onFinish() {

			}
		});
	}
}
