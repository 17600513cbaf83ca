/*
 * Shows the signed-in user's profile. onCreate reads uid and phone from the application's user
 * map, binds the read-only views and calls query. query sends a v_uinfo request and fills the
 * views from the returned v_data when the status is "00". The edit button passes that same map to
 * UserEditActivity, and the password button opens UserPassActivity.
 */
package com.quadador.wangfei.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class UserInfoActivity extends Activity {
    /**
     * Holds the most recently created screen; UserEditActivity finishes it after a successful save
     * and then starts a replacement.
     */
    public static UserInfoActivity instance;

    private ImageButton leftButton;

    private Button bt_edit;
    private Button bt_pass;

    private TextView et_name;
    private TextView et_sex;
    private TextView et_tel;
    private TextView et_pid;
    private TextView et_email;

    /**
     * Null until query's callback succeeds; tapping edit before that passes null, and
     * UserEditActivity then preselects male with empty fields.
     */
    private Map<String, Object> mapInfo;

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

        setContentView(R.layout.user_info);

        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
            }
        });

        et_name = (TextView) findViewById(R.id.et_name);
        et_sex = (TextView) findViewById(R.id.et_sex);
        et_tel = (TextView) findViewById(R.id.et_tel);
        et_pid = (TextView) findViewById(R.id.et_pid);
        et_email = (TextView) findViewById(R.id.et_email);

        bt_edit = (Button) findViewById(R.id.bt_edit);
        bt_pass = (Button) findViewById(R.id.bt_pass);

        // query runs once per onCreate, so the shown data refreshes only when a new instance is
        // created, as UserEditActivity does after saving.
        query();

        bt_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, UserEditActivity.class);
                intent.putExtra("map", (Serializable) mapInfo);
                startActivity(intent);
            }
        });

        bt_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, UserPassActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Needs v_uid and v_tel, which onCreate sets before calling it; the action and module values
     * are fixed.
     */
    public void query() {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("v_act", "v_uinfo");
        map.put("v_mid", "10001");
        map.put("v_uid", v_uid);
        map.put("v_tel", v_tel);
        String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);

        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                HttpUtils.showToast(UserInfoActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }

            @Override
            public void onSucceed(String responseBody) {
                Map<String,Object> resultmap = JSON.parseObject(responseBody, new TypeReference<Map<String, Object>>() { });
                // Any status other than "00" leaves the views unchanged and shows nothing; network
                // failures show a toast through HttpUtils.
                if ("00".equals(resultmap.get("v_status"))) {
                    mapInfo = (Map<String, Object>) resultmap.get("v_data");
                    et_name.setText(mapInfo.get("uname").toString());

                    // Codes 1, 2 and 0 map to the male, female and unknown labels; any other code
                    // leaves the field as the layout set it.
                    if (mapInfo.containsKey("sex")) {
                        if ("1".equals(mapInfo.get("sex").toString())) {
                            et_sex.setText("男");
                        } else if ("2".equals(mapInfo.get("sex").toString())) {
                            et_sex.setText("女");
                        } else if ("0".equals(mapInfo.get("sex").toString())) {
                            et_sex.setText("未知");
                        }
                    }

                    if (mapInfo.containsKey("pID") && mapInfo.get("pID") != null) {
                        // Only the shown text goes through NumberUtil's hiding helpers; mapInfo
                        // keeps the raw ID and phone that the edit screen receives.
                        et_pid.setText(NumberUtil.IDHidden(mapInfo.get("pID").toString()));
                    }

                    if (mapInfo.containsKey("email") && mapInfo.get("email") != null) {
                        et_email.setText(mapInfo.get("email").toString());
                    }

                    // phone is read with no presence check, so a missing key throws here.
                    et_tel.setText(NumberUtil.phoneHidden(mapInfo.get("phone").toString()));

                }
            }
        });
    }
}
