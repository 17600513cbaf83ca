/*
 * Shows the signed-in user's saved riders in a list fetched from the server, and works in one of
 * two modes chosen by the "type" extra. onCreate wires the back and add buttons and calls qurey,
 * which loads the list asynchronously, builds a fresh adapter and installs the item click handler.
 * In mode "1" a tap opens the edit screen for that rider; in any other mode a tap hands the
 * rider's name, phone and card fields back to the caller and closes this screen. Child screens
 * trigger a reload by returning result code 30.
 */
package com.dalmevo.bjbus.business.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConetuserActivity extends  Activity{
	private ImageButton rightButton = null;  
	private ImageButton leftButton = null;  
	private ListView cy_listview = null;
	private ProgressDialog Pdialog;
	/**
	 * Replaced by a new adapter on every successful query.
	 */
	MyLvAdapter adapter;
	//查询结果返回
	List<Map<String,Object>> listmap=null;
	@Override  
    protected void onCreate( Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests once content
		// has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cylxr);
        rightButton = (ImageButton) findViewById(R.id.rightButton);  
        leftButton = (ImageButton) findViewById(R.id.leftButton);  
        cy_listview=(ListView)findViewById(R.id.cy_listview);
 
        // Expects the launching Intent to carry extras with a "type" entry; both branches below
        // are empty, so the mode only takes effect in the item click handler.
        String type = getIntent().getExtras().getString("type");
        
        //1:是常用乘车人调用本activity，0:是添订单页面调用的
        if("1".equals(type)){
        	
        }else{
        	
        }
        leftButton.setOnClickListener(new View.OnClickListener() {    	  
            public void onClick(View v) {
            	ConetuserActivity.this.finish();  
            }  
        });  
        rightButton.setOnClickListener(new View.OnClickListener() {    	  
            public void onClick(View v) {
            	Intent intent = new Intent(ConetuserActivity.this,TjlxrActivity.class); 
            	// Request code 100; onActivityResult ignores it and reacts only to result code 30.
            	startActivityForResult(intent,100);
            }  
        });
       qurey();
    } 
	
	/*
	 * 添加或者修改成功后，重新查询页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so either child (add screen 100 or edit screen
		// 200) returning 30 reloads the list; any other result, including a back press, changes
		// nothing.
		switch (resultCode){
		case 30:
			qurey();
			break;
		}
	}
	/*
	 * 查询乘车人信息
	 */
	protected void qurey() {
		// Cancelable, so the user can close the spinner while the request keeps running; the
		// callbacks still dismiss it.
		Pdialog = ProgressDialog.show(ConetuserActivity.this,"请稍等","数据加载中");   
        Pdialog.setCancelable(true);
        SharedPreferences settings = Utils.getSharedPreferences(ConetuserActivity.this);
        // The empty default means the request is still sent, with an empty uid, when nobody is
        // signed in.
        String v_uid = settings.getString("v_uid", "");//获取登录成功的uid
        String mid="10001";//应用标识
        String key="v_mid="+mid+"&v_uid="+v_uid+"&v_key="+"YOUR_SIGN_KEY";
        // The signature is the MD5 of the query text plus the key field, e.g.
        // v_mid=10001&v_uid=42&v_key=...; the server receives v_mid and v_uid in clear and only
        // the hash as v_signMsg.
        String v_signMsg=CommonUtil.getMd5Str(key);//sign 签名
        String urlString="http://dingzhi.bjbus.com/MInterface/UPasser.php?v_mid="+mid+"&v_uid="+v_uid+"&v_signMsg="+v_signMsg;
		HttpUtil.getClient().get(urlString , new AsyncHttpResponseHandler() { 
            @Override
            public void onSuccess(String content) {
        		Pdialog.dismiss();
        		Map<String,Object> map = JSON.parseObject(content, new TypeReference<Map<String,Object>>() {});
        		listmap=new ArrayList<Map<String,Object>>();
        		// The server sends an empty string instead of an array when there are no riders,
        		// so that case keeps the empty list; a missing key yields null and is handled
        		// below.
        		if(!"".equals(map.get("v_upass_list"))){
        			listmap=(List<Map<String, Object>>) map.get("v_upass_list");
        		}
        		if(listmap==null){
        			listmap=new ArrayList<Map<String,Object>>();
        		}
        		// An empty adapter is still installed after the toast, so rows from an earlier
        		// query are cleared.
        		if(listmap.size()==0){
        			Toast.makeText(ConetuserActivity.this, "无查询结果", Toast.LENGTH_SHORT).show(); 
        		}
        		adapter=new MyLvAdapter(listmap,ConetuserActivity.this);
        		cy_listview.setAdapter(adapter);
            } 

            @Override
            public void onFailure(Throwable error) { 
        		Pdialog.dismiss();
            }

            @Override
            public void onFinish() { 
            }
		}); 
		 
		// Registered again on every query, replacing the previous listener; it reads listmap when
		// clicked, so it always indexes the latest result.
		cy_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long id) {  
            	String type = getIntent().getExtras().getString("type");
            	if("1".equals(type)){
            		Intent intent = new Intent(ConetuserActivity.this,XglxrActivity.class);
        			// v_upasserid must be numeric text or parseInt throws; the number is turned
        			// back into a string for the extra.
        			int _id=Integer.parseInt(listmap.get(position).get("v_upasserid").toString());//id
        			String name= listmap.get(position).get("v_pname").toString();
        			String phone=listmap.get(position).get("v_ptel").toString();
        			String no=listmap.get(position).get("v_pic").toString();
        			intent.putExtra("id", _id+"");
        			intent.putExtra("name", name);
        			intent.putExtra("phone", phone);
        			intent.putExtra("no", no);
        			// Request code 200; the edit screen returning 30 triggers a reload.
        			startActivityForResult (intent,200);
            	}else{
            		Map map=listmap.get(position);
    			    Intent data = new Intent();
    			    // Echoes the caller's "index" extra unchanged alongside the rider fields;
    			    // result code 20 marks a completed selection.
    			    data.putExtra("index",getIntent().getExtras().getString("index"));
    			    data.putExtra("v_pname", map.get("v_pname").toString());
    				data.putExtra("v_ptel",  map.get("v_ptel").toString());
    				data.putExtra("v_pic",  map.get("v_pic").toString());
    			    setResult(20, data);
    			    finish();
            	}
            	}
                                           
        });  
	}
	/**
	 * Binds each rider map to a conet_item row, caching the row's three text views in a ViewHolder
	 * kept in the row's tag so recycled rows skip findViewById.
	 */
	class MyLvAdapter extends BaseAdapter {
	   private List<Map<String,Object>> list_map;
	   private Context context;
	   
	   public MyLvAdapter( List<Map<String,Object>> list_map,Context context){
		   this.context=context;
		   this.list_map=list_map;
	   }
	  
	   public int getCount() {
	    // Counts the activity's listmap; qurey always builds this adapter over that same list, so
	    // both sizes agree.
	    return listmap.size();
	   }

	   public Object getItem(int position) {
	    // Returns the position rather than the rider map; the click handler reads listmap
	    // directly.
	    return position;
	   }

	   public long getItemId(int position) {
	    return position;
	   }

	   public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    if (convertView == null) {
	     convertView = LayoutInflater.from(context).inflate(R.layout.conet_item, null);
	     holder=new ViewHolder();
	     holder.et_cname=((TextView) convertView.findViewById(R.id.et_cname));
	     holder.et_cphone=((TextView) convertView.findViewById(R.id.et_cphone));
	     holder.et_cno=((TextView) convertView.findViewById(R.id.et_cno));
	     convertView.setTag(holder);
	    }else{
	     holder = (ViewHolder)convertView.getTag();   
	    }
	    holder.et_cname.setText(Html.fromHtml(list_map.get(position).get("v_pname").toString()));
        holder.et_cphone.setText(Html.fromHtml(list_map.get(position).get("v_ptel").toString()));
        // The card field may be absent; a recycled row must then be blanked, or it would keep the
        // previous rider's card text.
        if(list_map.get(position).get("v_pic")!=null){
	    holder.et_cno.setText(Html.fromHtml(list_map.get(position).get("v_pic").toString()));
        }else{
        	holder.et_cno.setText("");
        }
	    return convertView;
	   }
	   private class ViewHolder {
		   TextView et_cname;
		   TextView et_cphone;
		   TextView et_cno;
	   }
	}
}
