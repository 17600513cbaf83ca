/*
 * Edits or deletes one saved passenger contact. The record's id, name, phone and card number
 * arrive as intent extras and prefill the form. Submitting validates every field and then sends a
 * signed GET request to the update endpoint with v_type=2; the delete button sends a signed GET
 * request to the delete endpoint. On a "00" status either action sets result code 30 and finishes.
 * The two query helpers look rows up in the local "contact" table.
 */
package com.dalmevo.bjbus.business.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;
import android.net.Uri;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.DBManager;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XglxrActivity extends Activity{

	private EditText et_name=null;
	private EditText et_phone=null;
	private EditText et_no=null;
	private Button bt_submit=null;
	private ImageButton leftButton;
	private Button bt_sc;
	/**
	 * These fields are copied from the launching intent's extras; id identifies the passenger
	 * record on the server.
	 */
	String id = "";
	String name = "";
	String phone="";
	String no= "";
	String ind= "";
	/**
	 * Holds the outcome of the most recent Chinese-name check.
	 */
	private Boolean boo=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		setContentView(R.layout.tjlxr);
		leftButton=(ImageButton) findViewById(R.id.leftButton);
		// getExtras() must be non-null, so the launching intent must carry extras.
		id=getIntent().getExtras().getString("id");
		name=getIntent().getExtras().getString("name");
		phone=getIntent().getExtras().getString("phone");
		no=getIntent().getExtras().getString("no");
		et_name=(EditText) findViewById(R.id.et_name);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_no=(EditText) findViewById(R.id.et_no);
		bt_sc=(Button)findViewById(R.id.bt_sc);
		et_name.setText(name);
		et_phone.setText(phone);
		et_no.setText(no);		
		bt_submit=(Button) findViewById(R.id.bt_submit);
		bt_submit.setText("确认修改");
		
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Used with matches(), so the whole trimmed phone number must be digits.
		        Pattern pattern=Pattern.compile("[0-9]*");//手机号码校验
		        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");//中文校验  
					// All three fields must be non-empty after trimming before any format check
					// runs.
					if(!(et_name.getText().toString().trim().equals(""))&&(!(et_phone.getText().toString().trim().equals("")))
							&&(!(et_no.getText().toString().trim().equals("")))){	
						// For example, "13800000000" (11 digits) passes, while "138-0000-0000"
						// fails both on length and on the digit pattern.
						if((et_phone.getText().toString().trim().length()!=11)||(!(pattern.matcher(et_phone.getText().toString().trim())).matches())){
							 Toast.makeText(XglxrActivity.this, "手机格式不正确", Toast.LENGTH_LONG).show();
							}else{
							// The card number must be exactly 17 or 20 characters long.
							if((et_no.getText().toString().trim().length()!=17)&&(et_no.getText().toString().trim().length()!=20)){
								Toast.makeText(XglxrActivity.this, "一卡通格式不正确", Toast.LENGTH_LONG).show();
							}else{
								String name=et_name.getText().toString().trim();	
								// Taking the first 8 characters cannot go out of range, because
								// the length check has already guaranteed at least 17.
								if((et_no.getText().toString().trim().substring(0, 8).equals("10007510"))||(et_no.getText().toString().trim().substring(0, 8).equals("10007511"))){
									// Each character must lie in U+4E00 to U+9FA5. The first
									// character outside that range shows the toast and stops the
									// loop with boo set to false.
									char[] stringArr = name.toCharArray();
					                for (int i=0;i<stringArr.length;i++)
					                 {
					                 Matcher m = p.matcher(String.valueOf(stringArr[i]));
					                 if (!m.find())
					                 {
					                  Toast.makeText(XglxrActivity.this, "姓名必须为汉字", Toast.LENGTH_LONG).show();
					                  boo=false;
					                  break;
					                 }else{
					                  boo=true;
					                 }                  
					                }
									if(boo){
										// For example, "张三" (2 characters) is submitted, while "张"
										// alone is rejected.
										if((name.length()>=2)&&(name.length()<=4)){
											submit();}else{
											Toast.makeText(XglxrActivity.this, "姓名格式不正确", Toast.LENGTH_LONG).show();}
									}			
								}else{
					                Toast.makeText(XglxrActivity.this, "一卡通格式不正确", Toast.LENGTH_LONG).show();
								}
		                }
							}
				   }else{
					 Toast.makeText(XglxrActivity.this, "信息不完整", Toast.LENGTH_LONG).show();
				   }	
			 }		
		});
		bt_sc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delet();
			}		
		});
		leftButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
    private ProgressDialog Pdialog;
	public void submit(){
		// The dialog can be cancelled with the back button; both callbacks also dismiss it.
		Pdialog = ProgressDialog.show(this, "请稍等", "数据提交中");
    	Pdialog.setCancelable(true); 
    	String v_uid = Utils.getSharedPreferences(this).getString("v_uid", "");//共享参数读取v_uid,
		// Every query value is URI-encoded for the request URL.
		String urlString ="http://api.transit.example/MInterface/UEPasser.php?v_mid=10001&v_uid="+Uri.encode(v_uid)+"&v_type=2&v_upasserid="+Uri.encode(id)
				+"&v_pname="+Uri.encode(et_name.getText().toString())+"&v_ptel="+Uri.encode(et_phone.getText().toString())+"&v_pic="+Uri.encode(et_no.getText().toString());
		// The signed string uses the raw field values, in the same order as the query, with v_key
		// appended; v_key itself is never sent.
		String str_body_urlString="v_mid=10001&v_uid="+v_uid+"&v_type=2&v_upasserid="+id+"&v_pname="+et_name.getText().toString()
				+"&v_ptel="+et_phone.getText().toString()+"&v_pic="+et_no.getText().toString()+"&v_key=YOUR_SIGN_KEY";	
		// The MD5 of the body string is sent as v_signMsg.
		urlString+="&v_signMsg="+CommonUtil.getMd5Str(str_body_urlString);		
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Pdialog.dismiss();
	            Map<String, Object> retMap = HttpUtil.parseJsonStr(response);
	            Object ver = retMap.get("v_status");
				// Only a "00" v_status counts as success; result code 30 tells the caller to
				// refresh.
				if("00".equals(ver)){
					setResult(30,null);//修改成功
					finish();
				}else{
					Toast.makeText(XglxrActivity.this, "修改失败", Toast.LENGTH_LONG).show();	
				}				
			}
			@Override
			public void onFailure(Throwable throwable) {
				Toast.makeText(XglxrActivity.this, "提交失败", Toast.LENGTH_LONG).show();
			    Pdialog.dismiss();
			}		
			@Override
			public void onFinish() {	
			}		
		});	
	}	
	public void delet(){
		String v_uid = Utils.getSharedPreferences(this).getString("v_uid", "");//共享参数读取v_uid,
		// Unlike submit, these values are concatenated without encoding.
		String urlString="http://api.transit.example/MInterface/UDPasser.php?v_mid=10001&v_uid="+v_uid+"&v_upasserid="+id;
		String str_body_urlString="v_mid=10001&v_uid="+v_uid+"&v_upasserid="+id+"&v_key=YOUR_SIGN_KEY";	
		urlString+="&v_signMsg="+CommonUtil.getMd5Str(str_body_urlString);	
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				 Map<String, Object> retMap = HttpUtil.parseJsonStr(response);
					Object ver = retMap.get("v_status");
					// Any status other than "00" leaves the screen open and shows no message.
					if("00".equals(ver)){
						setResult(30,null);//删除成功
						finish();
					}			
			}	
			@Override
			public void onFailure(Throwable throwable) {
				Toast.makeText(XglxrActivity.this, "连接超时", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onFinish() {
		    }
	    });
	}
	/**
	 * Returns true when at least one row matches, closing the cursor on both paths.
	 */
	public boolean queryIdData(String data,String value) {
		SQLiteDatabase dbM = DBManager.getConnection(this);
		// The selection becomes, for example, "phone==?", which SQLite treats as equality.
		Cursor c = dbM.query("contact", null,data+"="+"=?",
				new String[] { value }, null, null, null);
		if (c.moveToNext()) {
			c.close();
			return true;
		}
		if (c != null) {
			c.close();
		}
		return false;
	} 
	
	/**
	 * Returns the "id" column of the first matching row, or -1 when no row matches.
	 */
	public int queryId(String data,String value) {
		int ind =-1;
		SQLiteDatabase dbM = DBManager.getConnection(this);
		Cursor c = dbM.query("contact", null,data+"="+"=?",
				new String[] { value }, null, null, null);
		if(c.moveToNext()) {	
			ind = c.getInt(c.getColumnIndex("id"));
		}
		if (c != null) {
			c.close();
		}
		return ind;
	} 
}
