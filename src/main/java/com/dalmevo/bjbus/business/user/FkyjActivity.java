/*
 * Lets the user type feedback and submits it to the feedback service in a GET request carrying the
 * device's Android ID, the platform name and the URL-encoded text. The submit button calls putdate
 * only for non-empty text; putdate shows a progress dialog, enforces the length limit and maps the
 * server's result code to a toast. Success and the rate-limit reply both close the screen; any
 * other reply leaves it open for another try.
 */
package com.dalmevo.bjbus.business.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.dalmevo.snail.AndroidUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class FkyjActivity extends BaseThemeActivity {
	private EditText et_yj;
	private Button bt_tj;
	private ProgressDialog pDialog1 ;
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xtsz_fkyj);
		et_yj=(EditText)this.findViewById(R.id.et_yj);
		bt_tj=(Button)this.findViewById(R.id.bt_tj);
		AndroidUtil.getAndroidID(this);
		bt_tj.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				String tj=et_yj.getText().toString();
				if(et_yj!=null&&!"".equals(tj)){
					putdate(tj);
				}
			}					
		});
	  
	}

	@Override
	public int setThemeType() {
		return 1;
	}

	@Override
	public String setTitle() {
		return "意见反馈";
	}
	
	public void putdate(String data){
		//过滤特殊字符
        String data_mew=data.replaceAll("\n", "...");
   	 	pDialog1 =  ProgressDialog.show(FkyjActivity.this,"请稍等","正在提交中"); 
        pDialog1.setCancelable(true);
        // Checked on the rewritten text, so 250 characters pass and 251 are rejected before any
        // request is sent.
        if(data_mew.length()>250){
        	Toast.makeText(context, "您超过了字数要求", Toast.LENGTH_LONG).show();
        	return;
        }
        // 反馈内容作为查询参数前先进行URL编码
        String content_param;
        try {
        	// UTF-8 is a charset every Java platform must support, so the fallback to the raw text
        	// is not expected to run.
        	content_param=URLEncoder.encode(data_mew, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	content_param=data_mew;
        }
        String url="http://ssgj.bjbus.com/busQIterface/ssgjFeedBack?mid="+AndroidUtil.getAndroidID(this)+"&ostype=android&content="+content_param+"&app="+"dingzhi";
 	     HttpUtil.getClient().get(url,new AsyncHttpResponseHandler() {
               @Override
               public void onSuccess(String content) {
            	//JSON解析
            	   pDialog1.dismiss();
          		Map<String,Object> mapjbxx = JSON.parseObject(content, new TypeReference<Map<String,Object>>() {});
          		// String.valueOf turns a missing result into "null", which falls through to the
          		// failure toast.
          		if("0".equals(String.valueOf(mapjbxx.get("result")))){
          			Toast.makeText(FkyjActivity.this, "提交成功！", Toast.LENGTH_LONG).show();
              	    finish();
          		}else if("2".equals(String.valueOf(mapjbxx.get("result")))){
          			// Result "2" means the server refused another submission within five minutes;
          			// the screen closes just as on success.
          			Toast.makeText(FkyjActivity.this, "5分钟内只能提交一次。请稍后再提交意见反馈。", Toast.LENGTH_LONG).show();
              	    finish();
          		}
          		
          		else{
          			Toast.makeText(FkyjActivity.this, "提交失败，请重试！", Toast.LENGTH_LONG).show();
          		}
              }

              @Override
              public void onFailure(Throwable error) {
              	pDialog1.dismiss();
              	Toast.makeText(FkyjActivity.this, "访问失败，请重试！", Toast.LENGTH_LONG).show();
              }

              @Override
              public void onFinish() {
              	pDialog1.dismiss();
              }    
          }); 
     }
}
