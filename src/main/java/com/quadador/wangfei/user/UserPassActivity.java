/*
 * Changes the signed-in user's password. The save button reads the old, new and confirmation
 * fields. Each must pass NumberUtil.checklength with 6, and the new and confirmation values must
 * match, before a v_epawd request is sent, keyed by the stored phone number. A "00" status shows a
 * success toast and closes the screen, and other statuses show the server's v_scontent message.
 * Input that fails the checks shows a generic error toast and sends no request.
 */
package com.quadador.wangfei.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

public class UserPassActivity extends Activity {
    /**
     * Set in onCreate; the success callback closes the screen through it.
     */
    public static UserPassActivity instance;

    private ImageButton leftButton;

    private Button bt_save;

    private EditText et_old;
    private EditText et_now;
    private EditText et_comfir;

    /**
     * Hold the field text from the latest save tap; empty strings until then.
     */
    private String old = "";
    private String now = "";
    private String comfir = "";



    private String v_uid;
    private String v_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance = this;

        v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
        v_tel = (String) BjbusApplication.getUsermap().get("v_tel");

        // An empty uid or phone starts LoginActivity with type "finish".
        if(("").equals(v_uid) || ("").equals(v_tel)){
            Intent intent = new Intent(instance, LoginActivity.class);
            intent.putExtra("type", "finish");
            startActivity(intent);
        }

        setContentView(R.layout.user_pass);

        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPassActivity.this.finish();
            }
        });

        et_old = (EditText) findViewById(R.id.et_old);
        et_now = (EditText) findViewById(R.id.et_now);
        et_comfir = (EditText) findViewById(R.id.et_comfir);

        bt_save = (Button) findViewById(R.id.bt_save);
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                old = et_old.getText().toString();
                now = et_now.getText().toString();
                comfir = et_comfir.getText().toString();

                // The confirmation must equal the new password exactly, including case; the old
                // password is only length-checked here.
                if (NumberUtil.checklength(now,6) && NumberUtil.checklength(old,6) && NumberUtil.checklength(comfir,6) && now.equals(comfir)) {
                    Map<String, String> map = new TreeMap<String, String>();
                    map.put("v_act", "v_epawd");
                    map.put("v_mid", "10001");
                    // The account is identified by the phone from the user map, sent as v_name
                    // with v_type "3"; the old password goes as v_data and the new one as v_pass.
                    map.put("v_name", v_tel);
                    map.put("v_type", "3");
                    map.put("v_data", old);
                    map.put("v_pass", now);

                    String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);

                    HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
                        @Override
                        public void onFailed(Throwable e) {
                            HttpUtils.showToast(UserPassActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
                        }

                        @Override
                        public void onSucceed(String responseBody) {
                            // The body is parsed as a JSON object, and only v_status "00" counts
                            // as success.
                            Map<String,Object> resultmap = JSON.parseObject(responseBody, new TypeReference<Map<String, Object>>() { });
                            if ("00".equals(resultmap.get("v_status"))) {
                                ToastUtils.makeText(UserPassActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                                // Only this screen closes; unlike a profile save, nothing is
                                // written to preferences.
                                instance.finish();
                            } else {
                                ToastUtils.makeText(UserPassActivity.this, resultmap.get("v_scontent").toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    ToastUtils.makeText(UserPassActivity.this, "信息输入有误", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
