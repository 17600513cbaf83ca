/*
 * Runs the sign-up form. Username and email are checked on the device, then with the server,
 * whenever their fields change focus. The phone number is checked when the captcha text is tapped,
 * and that check also starts the SMS request and a 60-second countdown. check() records each
 * server approval in isname, isphone or ismail, chosen by the shared index field. Registration is
 * sent only when both password fields match, an SMS code is entered and all three flags are true.
 * On success the returned user is stored in shared preferences, and both this screen and
 * LoginActivity close.
 */
package com.quadador.wangfei.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.introduce.AboutUsActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistActivity extends Activity {
    /**
     * Static handle to the latest instance; the register callback closes the screen through it.
     */
    public static RegistActivity instance;
    private ImageButton leftback;
    private TextView tv_title,intro,captcha;
    private EditText username,phone,code,email,password,pwdagain;
    private Button register;
    private ProgressDialog pDialog ;
    /**
     * Check type for the next check() call: 1 phone, 2 username, 3 email. It is set just before
     * each call and copied there, because another field can change it before the reply arrives.
     */
    private int index;
    /**
     * These flags are set only by a successful server check and cleared each time their field is
     * validated again, so any edit after approval must be rechecked before registering.
     */
    private boolean isname=false;
    private boolean isphone=false;
    private boolean ismail=false;
    private Runnable runnable;
    private Handler handler=new Handler();
    /**
     * Seconds left in the SMS countdown; zero or less means no countdown is running and a new code
     * may be requested.
     */
    private int timelong=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_register);
        instance = this;
        tv_title=(TextView) findViewById(R.id.tv_title);
        tv_title.setText("用户注册");

        leftback=(ImageButton) findViewById(R.id.leftback);
        leftback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        intro=(TextView) findViewById(R.id.tv_intro);
        intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistActivity.this,AboutUsActivity.class);
                intent.putExtra("type", "regist_intro");
                startActivity(intent);
            }
        });
        username=(EditText) findViewById(R.id.et_username);
        phone=(EditText) findViewById(R.id.et_phone);
        code=(EditText) findViewById(R.id.et_code);
        email=(EditText) findViewById(R.id.et_email);
        password=(EditText) findViewById(R.id.et_password);
        pwdagain=(EditText) findViewById(R.id.et_pwdagain);
        register=(Button) findViewById(R.id.bt_register);
        captcha=(TextView) findViewById(R.id.tv_captcha);

        // Fires on both gaining and losing focus, since hasFocus is ignored, so each focus change
        // starts a fresh check.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isname=false;
                String name1=username.getText().toString();

                // Matches any single CJK unified ideograph; find() rejects a name that contains
                // one anywhere.
                Pattern p=Pattern.compile("[\u4e00-\u9fa5]");
                Matcher m=p.matcher(name1.trim());
                // The empty test uses the raw text while later tests trim it, so a name made only
                // of spaces passes here and then fails the 6 to 20 character length rule.
                if (name1.equals("")){
                    ToastUtils.makeText(RegistActivity.this, "用户名不能为空", Toast.LENGTH_LONG).show();
                }
                else if(m.find()){
                    ToastUtils.makeText(RegistActivity.this, "用户名不能包含汉字", Toast.LENGTH_LONG).show();
                }

                else if (name1.trim().length()<6||name1.trim().length()>20){
                    ToastUtils.makeText(RegistActivity.this, "用户名长度不符合要求", Toast.LENGTH_LONG).show();
                }
                else{
                    index=2;
                    check(name1.trim());
                }
            }
        });

        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ismail=false;
                String email1=email.getText().toString();
                String regex="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
                if (email1.equals("")){
                    ToastUtils.makeText(RegistActivity.this, "邮箱不能为空", Toast.LENGTH_LONG).show();
                }
                else if(!email1.matches(regex)){
                    ToastUtils.makeText(RegistActivity.this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                }

                else{
                    index=3;
                    check(email1.trim());
                }
            }
        });

        captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone1=phone.getText().toString();
                isphone=false;
                // The phone must be exactly 11 characters after trimming and digits only, so
                // 12345678901 passes while a 10-digit number or one with a dash is rejected.
                Pattern p=Pattern.compile("[0-9]*");
                if (phone1.equals("")){
                    ToastUtils.makeText(RegistActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
                }
                else if(!(phone1.trim().length()==11&&p.matcher(phone1.trim()).matches())){
                    ToastUtils.makeText(RegistActivity.this, "手机格式不正确", Toast.LENGTH_LONG).show();
                }
                else{
                    index=1;
                    check(phone1.trim());
                }
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v) {

                // Only mismatched passwords and an empty code show a message; if any of the three
                // flags is still false, the click does nothing.
                if(password.getText().toString().equals(pwdagain.getText().toString())){
                    String code=RegistActivity.this.code.getText().toString();
                    if("".equals(code)){
                        ToastUtils.makeText(RegistActivity.this, "短信验证码不能为空！", Toast.LENGTH_LONG).show();
                    }else if(isname&&ismail&&isphone){
                        pDialog = ProgressDialog.show(RegistActivity.this, "请稍等", "正在请求数据");
                        // Cancelling only hides the dialog; the request still finishes, and its
                        // callback dismisses the dialog again.
                        pDialog.setCancelable(true);
                        Map<String, String> c_args = new TreeMap<String, String>();
                        c_args.put("v_act","v_reg");
                        c_args.put("v_mid","10001");
                        c_args.put("v_uname",username.getText().toString());
                        c_args.put("v_uemail",email.getText().toString());
                        c_args.put("v_upass",password.getText().toString());
                        c_args.put("v_utel",phone.getText().toString());
                        // The SMS code is upper-cased with the default locale before sending,
                        // hence the lint suppression, so lower-case input is sent the same as its
                        // upper-case form.
                        c_args.put("v_utelCap",code.toUpperCase());
                        String str = CommonUtil.iterserver + "?" + CommonUtil.getUrl(c_args);
                        HttpUtils.getClient().url(str).onExecute(new StringCallBack() {
                            @Override
                            public void onFailed(Throwable error) {
                                pDialog.dismiss();
                                HttpUtils.showToast(getApplicationContext(), HttpUtils.getErrMsgStr(error.getMessage()));
                            }

                            @SuppressWarnings("unchecked")
                            @Override
                            public void onSucceed(String response) {
                                pDialog.dismiss();
                                Map<String, Object> map= JSON.parseObject(response, new TypeReference<Map<String, Object>>() {});
                                if("00".equals(map.get("v_status"))){
                                    Map<String,Object> data=(Map<String, Object>) map.get("v_data");
                                    // commit() writes synchronously, so the preferences already
                                    // hold the new user when getUserInfoForLocal is called.
                                    SharedPreferences.Editor editor=CommonUtil.getSharedPreferences(RegistActivity.this).edit();
                                    editor.putString("v_uid", data.get("uid").toString());
                                    editor.putString("v_name", data.get("uname").toString());
                                    editor.putString("v_tel", data.get("phone").toString());
                                    editor.commit();
                                    CommonUtil.getUserInfoForLocal(getApplicationContext());
                                    // Closes both the registration screen and the login screen
                                    // behind it; LoginActivity.instance must be set for this line.
                                    RegistActivity.instance.finish();
                                    LoginActivity.instance.finish();
                                    ToastUtils.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                                }else{
                                    // Any status other than "00" shows the server's v_scontent
                                    // text as the error.
                                    ToastUtils.makeText(RegistActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_LONG).show();
                                }}
                        });
                    }}else{ToastUtils.makeText(RegistActivity.this, "两次密码错误！", Toast.LENGTH_LONG).show();};
            }
        });
    }
    /**
     * Starts the countdown and asks the server to send the SMS code to tel. The runnable is posted
     * at once, so the label reads 59s immediately and drops by one each second. The run after 0s
     * finds timelong at zero, restores the label and stops, for 61 runs in all.
     */
    public void code(String tel){
        timelong=60;
        runnable=new Runnable() {
            @Override
            public void run() {
                if(timelong<=0){
                    captcha.setText("验证码");
                } else{
                    timelong--;
                    captcha.setText(timelong+"s");
                    // keep ticking only while the countdown runs
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(runnable, 0);
        pDialog = ProgressDialog.show(RegistActivity.this, "请稍等", "正在请求数据");
        pDialog.setCancelable(true);
        Map<String, String> c_args = new TreeMap<String, String>();
        c_args.put("v_act","v_tcheck");
        c_args.put("v_mid","10001");
        c_args.put("v_type","1");
        c_args.put("v_tel",tel);
        String str = CommonUtil.iterserver + "?" + CommonUtil.getUrl(c_args);
        HttpUtils.getClient().url(str).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable error) {
                pDialog.dismiss();
                HttpUtils.showToast(getApplicationContext(), HttpUtils.getErrMsgStr(error.getMessage()));
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSucceed(String response) {
                pDialog.dismiss();
                Map<String, Object> map= JSON.parseObject(response, new TypeReference<Map<String, Object>>() {});
                if("00".equals(map.get("v_status"))){
                    Map<String,Object> data=(Map<String, Object>) map.get("v_data");
                    // A "00" reply shows the success toast only when isuse is "1"; otherwise
                    // nothing is shown, and the countdown keeps running either way.
                    if("1".equals(data.get("isuse").toString())){
                        ToastUtils.makeText(RegistActivity.this, "发送信息成功", Toast.LENGTH_LONG).show();
                    }}else{
                    ToastUtils.makeText(RegistActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    /**
     * Asks the server whether data is acceptable for the field that index names, and sets the
     * matching flag on approval. A phone approval also requests an SMS code, but only when no
     * countdown is running. Tapping the captcha again during the 60 seconds therefore just
     * rechecks the number.
     */
    public void check(String data){
        final int type=index;
        final String checked=data;
        Map<String, String> c_args = new TreeMap<String, String>();
        c_args.put("v_act","v_ucheck");
        c_args.put("v_mid","10001");
        c_args.put("v_type",""+index);
        c_args.put("v_data",data);
        String str = CommonUtil.iterserver + "?" + CommonUtil.getUrl(c_args);
        HttpUtils.getClient().url(str).onExecute(new StringCallBack() {

            @Override
            public void onFailed(Throwable error) {
                // A network failure leaves the flag false, so the field must be refocused or the
                // captcha tapped again to recheck.
                HttpUtils.showToast(getApplicationContext(), HttpUtils.getErrMsgStr(error.getMessage()));
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSucceed(String response) {
                // A response containing CommonUtil.webserver is not parsed; it is reported as
                // input with special characters.
                if(response.indexOf(CommonUtil.webserver)!=-1){
                    ToastUtils.makeText(RegistActivity.this, "输入信息包含特殊字符", Toast.LENGTH_LONG).show();
                }else{
                    Map<String, Object> map= JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
                    });
                    if("00".equals(map.get("v_status"))){
                        Map<String,Object> data=(Map<String, Object>) map.get("v_data");
                        // isuse "1" marks the value as available; any other value means it is
                        // already registered, and the user is pointed to password recovery.
                        if("1".equals(data.get("isuse").toString())){
                            if(type==2){
                                isname=true;
                            }else if(type==1){
                                isphone=true;
                                if(timelong<=0){
                                    code(checked);
                                }
                            }else if(type==3){
                                ismail=true;
                            }
                        } else{
                            ToastUtils.makeText(RegistActivity.this, "信息已存在，可以通过找回密码功能找回用户", Toast.LENGTH_LONG).show();
                        }
                    }
                }}
        });

    }
}
