/*
 * Hosts a QR-code scanner screen: a CaptureFragment fills the layout container and reports each
 * decode through analyzeCallback, which passes it to result and then control. control and login
 * both require a non-empty stored user id and phone, otherwise opening the login screen. They send
 * the scanned text to the server as a GET query built from sorted parameters. A static flag tracks
 * the torch, toggled by one button, and a second button rebuilds the scanner fragment.
 */
package com.quadador.wangfei.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CodeUtils;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

public class ScanActivity extends FragmentActivity {


    /**
     * Static, so the torch state is shared by every instance of this screen and survives leaving
     * and reopening it; the icon logic below reads it to choose on or off.
     */
    public static boolean isOpen = false;

    private ImageView im_light,im_refresh;

    /**
     * Replaced by a fresh instance each time initView runs.
     */
    private CaptureFragment captureFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_second);
        initView();

    }

    public void initView(){
        // analyzeCallback is an instance-field initializer, so it is already set when onCreate
        // reaches this line.
        captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.camera_my_camera);
        captureFragment.setAnalyzeCallback(analyzeCallback);
        // replace swaps out any fragment already in the container, so calling initView again
        // restarts scanning with a new fragment instead of stacking a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
        im_light= (ImageView) findViewById(R.id.im_light);
        im_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the torch: when it is off, turn it on and show the close icon;
                // when it is on, do the reverse.
                if(!isOpen){
                    CodeUtils.isLightEnable(true);
                    isOpen=true;
                    im_light.setImageDrawable(getResources().getDrawable(R.drawable.close_light));
                }else{
                    CodeUtils.isLightEnable(false);
                    isOpen=false;
                    im_light.setImageDrawable(getResources().getDrawable(R.drawable.open_light));
                }


            }
        });

        im_refresh= (ImageView) findViewById(R.id.im_refresh);
        im_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh rebuilds the fragment and reattaches both click listeners.
                initView();
            }
        });


    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {

            result(result,"1");
        }

        @Override
        public void onAnalyzeFailed() {
            result("","0");
        }
    };

    /**
     * status "1" means a decode succeeded and code holds the scanned text; any other status only
     * shows a failure toast.
     */
    public void result(String code,String status){

        if(status.equals("1")){//如果成功
             control(code);


        }else{//如果失败
            ToastUtils.makeText(this,"失败",Toast.LENGTH_LONG).show();
        }
    }

    public void control(String uuid){
        String v_uid=(String) BjbusApplication.getUsermap().get("v_uid");
        String v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
        // Only an empty id or phone sends the user to LoginActivity with type "finish"; the scan
        // is then dropped, not retried.
        if("".equals(v_uid)||"".equals(v_tel)){
            Intent intent=new Intent(this,LoginActivity.class);
            intent.putExtra("type","finish");
            startActivity(intent);
            return;
        }
        // A TreeMap iterates its entries in key order (v_act, v_code, v_mid, v_tel, v_uid), so the
        // query is always built in that fixed order.
        Map<String,Object> params = new TreeMap<String,Object>();
        params.put("v_act", "v_scancode");
        params.put("v_mid", "10001");
        params.put("v_uid", v_uid);
        params.put("v_tel", v_tel);
        params.put("v_code", uuid);
        // The request URL is the server base, a question mark, then the query string that
        // CommonUtil.getUrl builds from the sorted parameters.
        String url= CommonUtil.iterserver+"?"+ CommonUtil.getUrl(params);

        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable t) {
                // The throwable's message is mapped to user-facing text before the toast.
                String msg=t.getMessage();
                HttpUtils.showToast(ScanActivity.this, HttpUtils.getErrMsgStr(msg));
            }

            @Override
            public void onSucceed(String s) { //返回参数
                // The response body is parsed as a JSON object into a generic map; v_status "00"
                // marks success.
                Map<String, Object> result = JSON.parseObject(
                        s,
                        new TypeReference<Map<String, Object>>() {
                        });

                Object v_status = result.get("v_status");
                if ("00".equals(v_status)) {


                }
            }
        });
    }

    /**
     * Same guard and request as control, but with action v_slogin.
     */
    public void login(String uuid){
        String v_uid=(String) BjbusApplication.getUsermap().get("v_uid");
        String v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
        if("".equals(v_uid)||"".equals(v_tel)){
            Intent intent=new Intent(this,LoginActivity.class);
            intent.putExtra("type","finish");
            startActivity(intent);
            return;
        }
        Map<String,Object> params = new TreeMap<String,Object>();
        params.put("v_act", "v_slogin");
        params.put("v_mid", "10001");
        params.put("v_uid", v_uid);
        params.put("v_tel", v_tel);
        params.put("v_code", uuid);
        String url= CommonUtil.iterserver+"?"+ CommonUtil.getUrl(params);

        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable t) {
                String msg=t.getMessage();
                HttpUtils.showToast(ScanActivity.this, HttpUtils.getErrMsgStr(msg));
            }

            @Override
            public void onSucceed(String s) { //返回参数
                Map<String, Object> result = JSON.parseObject(
                        s,
                        new TypeReference<Map<String, Object>>() {
                        });

                Object v_status = result.get("v_status");
                // When v_status is not "00", no toast is shown.
                if ("00".equals(v_status)) {
                    Map<String, Object> v_data = (Map<String, Object>) result.get("v_data");
                    // ishave is compared through toString, so either the boolean true or the
                    // string "true" counts as a successful login.
                    if("true".equals(v_data.get("ishave").toString())){
                        ToastUtils.makeText(ScanActivity.this,"登陆成功",Toast.LENGTH_LONG).show();
                    }else{
                        ToastUtils.makeText(ScanActivity.this,"登陆失败",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
