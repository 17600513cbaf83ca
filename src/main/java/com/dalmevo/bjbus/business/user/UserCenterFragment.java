/*
 * Renders the personal-centre screen and sends the user to account, order, ticket, contact,
 * article and version screens. onCreateView inflates the layout and looks up every row;
 * onActivityCreated then registers this fragment as the one click listener for all of them.
 * onClick dispatches on the view id. Most rows first re-read the stored "v_uid" from shared
 * preferences and open LoginActivity instead when it is empty. The logout button clears the stored
 * identity. The version row asks the server for its current version and either opens the update
 * screen or reports that the app is current.
 */
package com.dalmevo.bjbus.business.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.bjtravel.TravelOListActivity;
import com.dalmevo.bjbus.business.entrance.LoginActivity;
import com.dalmevo.bjbus.business.tour.RefundActivity;
import com.dalmevo.bjbus.business.tour.TourOrderListActivity;
import com.dalmevo.bjbus.ticket.LTTicketActivity;
import com.dalmevo.bjbus.util.Type;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.util.VolleyTool;
import com.dalmevo.snail.AndroidUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * One onClick handles every row because the fragment registers itself as the listener for each of
 * them.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener{
	private RelativeLayout rl_yhxx;
	private RelativeLayout rl_xgmm;
	private RelativeLayout rl_myorder;
	private RelativeLayout rl_cylxr;
	private RelativeLayout rl_msg_center;
	private RelativeLayout rl_feedback;
	private RelativeLayout rl_jcgx;
	private RelativeLayout rl_gywm;
	private RelativeLayout rl_gjzx;
	private RelativeLayout rl_jjrzx;
	private RelativeLayout rl_refund;
	private RelativeLayout rl_lyorderlist;
	private Button bt_booking2 = null;
	/**
	 * Filled from shared preferences when the view is created; the rl_jjrzx branch of onClick
	 * later overwrites it.
	 */
	private String v_uid="";
	private TextView tv_ticket;
	private TextView tv_title;
	private RelativeLayout rl_myticket;
	private TextView tv_bbh;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		View view = inflater.inflate(R.layout.fragment_user, container, false);
		tv_bbh=(TextView)view.findViewById(R.id.tv_bbh);
		tv_title=(TextView)view.findViewById(R.id.tv_title);
		tv_ticket=(TextView)view.findViewById(R.id.tv_ticket);
		tv_title.setText("个人中心");
		// Type.islog is a static flag that chooses the filled ticket icon. setBounds is required
		// because setCompoundDrawables draws using the drawable's existing bounds.
		if(Type.islog){
			Drawable drawable= getResources().getDrawable(R.drawable.myticket_full);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_ticket.setCompoundDrawables(drawable, null, null, null);
		}
		rl_yhxx=(RelativeLayout) view.findViewById(R.id.rl_yhxx);
	    rl_myorder=(RelativeLayout) view.findViewById(R.id.rl_myorder);
		rl_xgmm=(RelativeLayout) view.findViewById(R.id.rl_xgmm);
		rl_msg_center=(RelativeLayout)view.findViewById(R.id.rl_msg_center);
		rl_cylxr=(RelativeLayout)view.findViewById(R.id.rl_cylxr);
		rl_gywm=(RelativeLayout)view.findViewById(R.id.rl_gywm);
		rl_refund=(RelativeLayout)view.findViewById(R.id.rl_refund);
		rl_jjrzx=(RelativeLayout)view.findViewById(R.id.rl_jjrzx);
		rl_lyorderlist=(RelativeLayout)view.findViewById(R.id.rl_lyorderlist);
		rl_feedback=(RelativeLayout)view.findViewById(R.id.rl_feedback);
		rl_jcgx=(RelativeLayout)view.findViewById(R.id.rl_jcgx);
		rl_myticket=(RelativeLayout)view.findViewById(R.id.rl_myticket);
		rl_gjzx=(RelativeLayout)view.findViewById(R.id.rl_gjzx);
		bt_booking2=(Button)view.findViewById(R.id.bt_booking2);
		// The expression "".endsWith(x) is true only when x is empty, so an empty stored uid
		// counts as logged out. In that case the login screen opens with type "sy" at once, and
		// this view is still returned.
		v_uid=Utils.getSharedPreferences(getActivity()).getString("v_uid", "");//共享参数读取v_uid
		 if(("".endsWith(v_uid))||(v_uid==null)){
			 Intent intent=new Intent(getActivity(),LoginActivity.class);
			 intent.putExtra("type", "sy");
			 startActivity(intent);
		 }
		// Type.ver is compared with the installed versionName using plain string equality, so any
		// difference shows the "latest version" label.
		if(!Type.ver.equals(AndroidUtil.getVersionName(getActivity()))){
			tv_bbh.setText("最新版本V"+Type.ver);
		}
		
	return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here rather than in onCreateView because the row fields are only
		// assigned once onCreateView has run.
		rl_yhxx.setOnClickListener(this);
		rl_xgmm.setOnClickListener(this);
		rl_msg_center.setOnClickListener(this);
		rl_cylxr.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_myorder.setOnClickListener(this);
		rl_msg_center.setOnClickListener(this);
		bt_booking2.setOnClickListener(this);
		rl_jcgx.setOnClickListener(this);
		rl_gywm.setOnClickListener(this);
		rl_gjzx.setOnClickListener(this);
		rl_myticket.setOnClickListener(this);
		rl_refund.setOnClickListener(this);
		rl_lyorderlist.setOnClickListener(this);
		rl_jjrzx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each protected branch reads "v_uid" again at click time, so a login or logout made after
		// the view was built still takes effect.
		switch(v.getId()){
		case R.id.rl_yhxx:
			 String v_uid1=Utils.getSharedPreferences(getActivity()).getString("v_uid", "");//共享参数读取v_uid
			 if(("".endsWith(v_uid1))||(v_uid1==null)){
				 intent=new Intent(getActivity(),LoginActivity.class);
				 intent.putExtra("type", "sy");
				 startActivity(intent);
			 }else{
				 intent=new Intent(getActivity(),YhxxActivity.class);
				 startActivity(intent);
			 }
		break;
		case R.id.rl_xgmm:
			 String v_uid2=Utils.getSharedPreferences(getActivity()).getString("v_uid", "");//共享参数读取v_uid
			 if(("".endsWith(v_uid2))||(v_uid2==null)){
				 intent=new Intent(getActivity(),LoginActivity.class);
				 intent.putExtra("type", "sy");
				 startActivity(intent);
			 }else{
				 intent=new Intent(getActivity(),XgmmActivity.class);
				 startActivity(intent);
			 }
		break;
		case R.id.rl_myorder:
			 String v_uid3=Utils.getSharedPreferences(getActivity()).getString("v_uid", "");//共享参数读取v_uid
			 if(("".endsWith(v_uid3))||(v_uid3==null)){
				 intent=new Intent(getActivity(),LoginActivity.class);
				 intent.putExtra("type", "sy");
				 startActivity(intent);
			 }else{
				 intent=new Intent(getActivity(),MyOrderActivity.class);
				 startActivity(intent);
			 }
		break;
		case R.id.rl_jjrzx:
			// Unlike the other branches, this one stores the uid in the field v_uid rather than in
			// a local variable.
			v_uid=Utils.getSharedPreferences(getActivity()).getString("v_uid", "");//共享参数读取v_uid
			 if(("".endsWith(v_uid))||(v_uid==null)){
				 intent=new Intent(getActivity(),LoginActivity.class);
				 intent.putExtra("type", "sy");
				 startActivity(intent);
			 }else{
				 intent=new Intent(getActivity(),TravelOListActivity.class);
				 startActivity(intent);
			 }
			break;
		case R.id.rl_lyorderlist:
			String v_uid5=Utils.getSharedPreferences(getActivity()).getString("v_uid", "");//共享参数读取v_uid
			 if(("".endsWith(v_uid5))||(v_uid5==null)){
				 intent=new Intent(getActivity(),LoginActivity.class);
				 intent.putExtra("type", "sy");
				 startActivity(intent);
			 }else{
				 intent=new Intent(getActivity(),TourOrderListActivity.class);
				 startActivity(intent);
			 }
		break;	 
		case R.id.rl_refund:
			String v_uid2_5=Utils.getSharedPreferences(getActivity()).getString("v_uid", "");//共享参数读取v_uid
			 if(("".endsWith(v_uid2_5))||(v_uid2_5==null)){
				 intent=new Intent(getActivity(),LoginActivity.class);
				 intent.putExtra("type", "sy");
				 startActivity(intent);
			 }else{
				 intent=new Intent(getActivity(),RefundActivity.class);
				 startActivity(intent);
			 }
		break;
		case R.id.rl_cylxr:
			 String v_uid4=Utils.getSharedPreferences(getActivity()).getString("v_uid", "");//共享参数读取v_uid
			 if(("".endsWith(v_uid4))||(v_uid4==null)){
				 intent=new Intent(getActivity(),LoginActivity.class);
				 intent.putExtra("type", "sy");
				 startActivity(intent);
			 }else{
				 intent=new Intent(getActivity(),ConetuserActivity.class);
				 // ConetuserActivity is given type "1"; XglxrActivity's result code 30 comes back
				 // to whichever screen started it.
				 intent.putExtra("type", "1");
				 startActivity(intent);
			 }
			 break;
		case R.id.rl_myticket:
			 String v_uid6=Utils.getSharedPreferences(getActivity()).getString("v_uid", "");//共享参数读取v_uid
			 if(("".endsWith(v_uid6))||(v_uid6==null)){
				 intent=new Intent(getActivity(),LoginActivity.class);
				 intent.putExtra("type", "sy");
				 startActivity(intent);
			 }else{
				 intent=new Intent(getActivity(),LTTicketActivity.class);
				 startActivity(intent);
			 }
			break;
		case R.id.rl_gjzx:
			 // Despite its name, initPopWindow only starts ArticleActivity.
			 initPopWindow();
			break;
		case R.id.rl_gywm:
			intent=new Intent(getActivity(),GywmActivity.class);
		    startActivity(intent);
			break;
		case R.id.rl_jcgx:
			// The label is hidden before the request because the server reply now decides what is
			// shown.
			tv_bbh.setVisibility(View.GONE);
			checkServerVersion(getActivity());
		break;
		case R.id.rl_msg_center:
			 intent=new Intent(getActivity(),FkyjActivity.class);
			 startActivity(intent);
		break;
		case R.id.bt_booking2:		 
			 // Logout blanks the four identity keys. commit writes synchronously, so LoginActivity
			 // and every later uid check see the cleared values.
			 SharedPreferences.Editor editor=Utils.getSharedPreferences(getActivity()).edit();
			 editor.putString("v_mid", "");	
			 editor.putString("v_uid", "");
			 editor.putString("v_uname","");
			 editor.putString("v_utel", "");
			 editor.commit();
			 intent=new Intent(getActivity(),LoginActivity.class);
			 intent.putExtra("type", "sy");
			 startActivity(intent);
		break;
		}
	}
	private void initPopWindow() {

		Intent intent=new Intent(getActivity(),ArticleActivity.class);
		 startActivity(intent);
	}
	//检查服务器版本是否升级
	private void checkServerVersion(final Context context){
		  String Url = "http://api.transit.example/apk/getApk.php";
		  try {   
			  // A GET request with no body; Volley delivers both listeners on the main thread.
			  JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,Url,
			    null, new Response.Listener<JSONObject>() {
			     public void onResponse(JSONObject response) {              
			      String retJsonStr = response.toString();
			      // The JSONObject is turned back into text and reparsed by fastjson into a
			      // generic map.
			      Map<String, Object> retMap = (JSON.parseObject(retJsonStr,new TypeReference<Map<String, Object>>(){}));
			      // The server's key is "verson", spelled that way. Any inequality opens
			      // BbgxActivity: a server "2.1" against an installed "2.0" does, and so would an
			      // older server version.
			      String ser_version=(String) retMap.get("verson");
			      if(!ser_version.equals(AndroidUtil.getVersionName(getActivity()))){
			    	  Intent intent=new Intent(getActivity(),BbgxActivity.class);
					  startActivity(intent);
			      }else{
			    	  AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle("提示语")
						.setMessage("定制公交"+"  "+ AndroidUtil.getVersionName(getActivity())+" ，您的软件是最新版本")
						.setNegativeButton("确定",new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();		
							}
				 		   
				 }).create();
				   dialog.show();
			      }
			     }
			    }, new Response.ErrorListener() {
			     public void onErrorResponse(VolleyError error) {
			    	 // The same toast covers both network and server errors.
			    	 Toast.makeText(getActivity(), "服务器或网络异常", Toast.LENGTH_LONG).show();
			    }
			   });
			  	// The request goes onto the VolleyTool singleton's queue, which the whole app
			  	// shares.
			  	VolleyTool.getInstance(getActivity()).addToRequestQueue(req);
		  }catch (Exception e1) {
			   e1.printStackTrace();
		}	
	}

	


	
}
